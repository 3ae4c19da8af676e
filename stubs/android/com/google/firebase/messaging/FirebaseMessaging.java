// Plain stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real
// library: the real one needs a Firebase project and Google's push servers. Written from the
// app's calls only (LoginActivity, MyFirebaseInstanceIdService).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Hands out the push token; there is no push server here, so the token task always fails. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new Exception("no push server: the Firebase Messaging stand-in has no token"));
    }
}
