// Stands in for the push service's messaging service base class (com.google.firebase.messaging.
// FirebaseMessagingService of firebase-messaging 20.0.1, whose class can't be loaded here: it is
// built on firebase-iid internals, and firebase-iid is not on the class path). Nothing connects to
// the push service: whoever delivers a push calls onMessageReceived with the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push message delivered; the app's subclass reads its data. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
