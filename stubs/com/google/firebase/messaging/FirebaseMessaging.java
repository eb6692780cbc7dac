// Stand-in for Firebase Cloud Messaging (not served): the FCM client of the app. There is no FCM
// server: the token is made on first request and kept for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    /**
     * Unlike the real FCM client, this needs no initialized FirebaseApp.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm:" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }
}
