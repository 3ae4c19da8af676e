/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is handed to Prefs
 * under the "pushToken" key, which is the key LoginActivity reads and later sends as pushId.
 * Incoming messages are only logged: the sender, any data payload and any notification body.
 */
package com.elvera.aiko.entity

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elvera.aiko.utils.Prefs

class MyFirebaseInstanceIdService: FirebaseMessagingService() {
    private val tagName = "FirebaseMessaging"
    private lateinit var prefs: Prefs

    override fun onNewToken(token: String) {
        Log.d(tagName, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(pushid: String) {
        // Prefs is built on each call with the service itself as context, and the lateinit field
        // is read only right after this assignment.
        prefs = Prefs(this)
        prefs.setStringPref(pushid, "pushToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(tagName, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(tagName, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(tagName, "Message Notification Body: ${it.body}")
        }
    }
}
