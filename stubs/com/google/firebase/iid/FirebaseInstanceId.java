// Stands in for the push service's instance id (com.google.firebase.iid.FirebaseInstanceId of
// firebase-iid, which is not on the class path; firebase-messaging 20.0.1 has no token call of its
// own). No push service is contacted: the token is made here on first use and kept until
// deleteInstanceId(), after which the next getToken() makes a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Never null here, unlike the real getToken(), which may return null until a token is
            // fetched.
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
