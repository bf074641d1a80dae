/*
 * Holds only the new text, which has no getter, so it is read by reflection.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

/**
 * Comment edit body: only the text can change.
 */
public class EditComment {

    private final String text;

    public EditComment(String text) {
        this.text = text;
    }

}
