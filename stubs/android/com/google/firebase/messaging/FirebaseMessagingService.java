// Plain stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real
// library: the real one needs a Firebase project and Google's push servers. Written from the
// app's calls only (LoginActivity, MyFirebaseInstanceIdService).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain Service whose two hooks an app overrides; nothing calls them but the app or a test. */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
