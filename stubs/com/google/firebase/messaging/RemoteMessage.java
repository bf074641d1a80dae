// Stands in for the push message (com.google.firebase.messaging.RemoteMessage of
// firebase-messaging 20.0.1, whose getData() needs androidx.collection, which is not on the class
// path). It holds the message as the push service delivers it: a Bundle whose string entries,
// apart from the push service's own keys, are the sender's data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender's key/value payload, without the push service's own entries. */
    public Map<String, String> getData() {
        // A new map on every call; the real getData() builds its map once and returns that same
        // map.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isServiceKey(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    private static boolean isServiceKey(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.")
                || key.equals("from") || key.equals("message_type") || key.equals("collapse_key");
    }
}
