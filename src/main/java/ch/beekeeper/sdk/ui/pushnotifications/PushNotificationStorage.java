/*
 * Persists one channel's pending push notifications as a JSON list in a preference file named from
 * the prefix plus the channel type. Each call rereads or rewrites the whole list through
 * PreferenceEditor, so separate instances for the same type work on the same stored data.
 * PushNotificationHandler creates a fresh instance for every add, remove and redraw.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.content.Context;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.preferences.PreferenceEditor;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushNotificationStorage extends PreferenceEditor {

    private static final String PREF_NAME_PREFIX = "io.beekeeper.push_notifications.";
    private static final String PREF_KEY_NOTIFICATIONS = "notifications";

    private final Gson gson;
    private final int type;

    public PushNotificationStorage(Context context, int type) {
        super(context);
        this.gson = GsonUtil.createDefaultSerializer();
        this.type = type;
    }

    @Override
    protected String getSettingsName() {
        return PREF_NAME_PREFIX + type;
    }

    /**
     * Sums the per-entry counts; an empty store gives 0.
     */
    public int getCount() {
        int count = 0;
        List<PushNotification> notifications = getNotifications();
        for (PushNotification notification : notifications) {
            count += notification.getCount();
        }
        return count;
    }

    /**
     * Any earlier entry with the same itemId is dropped and its count carried over, so the list
     * holds at most one entry per item, with the newest at the end. Adding item "5" twice leaves
     * one entry with count 2. TextUtils.equals also treats two null ids as equal.
     */
    public void addNotification(PushNotification notification) {
        List<PushNotification> oldNotifications = getNotifications();
        List<PushNotification> newNotifications = new ArrayList<>();
        int count = 0;
        for (PushNotification oldNotification : oldNotifications) {
            if (!TextUtils.equals(oldNotification.getItemId(), notification.getItemId())) {
                newNotifications.add(oldNotification);
            } else {
                count = oldNotification.getCount();
            }
        }
        notification.setCount(count + 1);
        newNotifications.add(notification);

        setNotifications(newNotifications);
    }

    public List<PushNotification> getNotifications() {
        // A missing key yields "[]", so the result is an empty list rather than null.
        String notifications = getString(PREF_KEY_NOTIFICATIONS, "[]");
        Type listType = new TypeToken<ArrayList<PushNotification>>() {
        }.getType();
        return gson.fromJson(notifications, listType);
    }

    private void setNotifications(List<PushNotification> notifications) {
        setStringSync(PREF_KEY_NOTIFICATIONS, gson.toJson(notifications));
    }

    public void removeAllNotifications() {
        clear();
    }

    public void removeNotifications(String itemId) {
        List<PushNotification> oldNotifications = getNotifications();
        List<PushNotification> newNotifications = new ArrayList<>();
        for (PushNotification oldNotification : oldNotifications) {
            if (!TextUtils.equals(oldNotification.getItemId(), itemId)) {
                newNotifications.add(oldNotification);
            }
        }
        setNotifications(newNotifications);
    }

    public boolean isSingleItem() {
        // Because addNotification merges entries by itemId, a single entry means a single item.
        return getNotifications().size() == 1;
    }

}
