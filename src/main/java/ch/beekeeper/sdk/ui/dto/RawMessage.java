/*
 * Holds what is to be sent. Exactly one of text or file is set by the chosen constructor, and the
 * other is null; neither can change afterwards. The message type and addons start as "regular" and
 * an empty list and can be replaced. getAddons returns the stored list itself, so changing that
 * list changes the message.
 */
package ch.beekeeper.sdk.ui.dto;

import android.net.Uri;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user (or an input-option action) wants to send: either a text or a file, plus the
 * message type and addons. A new one is a "regular" message without addons.
 */
public class RawMessage {

    private final String text;
    private final Uri file;
    private String messageType = "regular";
    private List<AddonWrapper> addons = new ArrayList<>();

    public RawMessage(String text) {
        this.text = text;
        this.file = null;
    }

    public RawMessage(Uri file) {
        this.text = null;
        this.file = file;
    }

    public String getText() {
        return text;
    }

    public Uri getFile() {
        return file;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public List<AddonWrapper> getAddons() {
        return addons;
    }

    public void setAddons(List<AddonWrapper> addons) {
        this.addons = addons;
    }
}
