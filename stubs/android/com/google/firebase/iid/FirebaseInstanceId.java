/*
 * Stand-in for Firebase's FirebaseInstanceId (the push service can't be had here): getToken makes a
 * random token on the device and keeps it, in memory, until deleteInstanceId; the next getToken makes
 * a new one.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // The library's may give null while fetching a token; this never does.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
