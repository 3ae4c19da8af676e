// Plain stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not the real
// library: the real one needs a Firebase project and Google's crash-report servers. Written from
// the app's calls only (LoginActivity, NavHomeActivity); it writes to the Android log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash-report calls, written to the log under the tag "FirebaseCrashlytics". */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
