/*
 * Value holder for one received push: the item it refers to, an optional secondary id, the sender,
 * the text and its creation time in milliseconds. PushNotificationStorage serializes instances to
 * JSON and sets their count.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class PushNotification {

    /**
     * How many pushes for the same itemId this entry stands for; storage sets it, the constructors
     * never do.
     */
    private int count;
    private final String sender;
    private final String itemId;
    /**
     * 0 means no secondary id, which is what hasSecondaryItemId tests, so a real id of 0 looks the
     * same as none.
     */
    private final int secondaryItemId;
    private final String message;
    private final long timestamp;

    public PushNotification(String itemId, @Nullable String sender, @NonNull String message) {
        this(itemId, 0, sender, message);
    }

    public PushNotification(String itemId, int secondaryItemId, @Nullable String sender, @NonNull String message) {
        this.itemId = itemId;
        this.secondaryItemId = secondaryItemId;
        this.sender = sender;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
    }

    @Nullable
    public String getSender() {
        return sender;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean hasSecondaryItemId() {
        return secondaryItemId != 0;
    }

    public int getSecondaryItemId() {
        return secondaryItemId;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    protected int getCount() {
        return count;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
