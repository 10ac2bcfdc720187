// Stand-in for Firebase's FirebaseInstanceId (push service, not rebuilt): getInstance() gives the
// one instance of the process, and getToken() its token, a random UUID made on first use and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // A random UUID made on the device here, whereas Firebase fetches the token from its
            // servers.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
