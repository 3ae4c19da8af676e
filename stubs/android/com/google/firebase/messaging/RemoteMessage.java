// Plain stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real
// library: the real one needs a Firebase project and Google's push servers. Written from the
// app's calls only (LoginActivity, MyFirebaseInstanceIdService).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/** A received push message: sender, data payload and, if it has one, the notification. */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** notificationBody null means a data-only message (getNotification() returns null). */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
