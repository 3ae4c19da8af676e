/*
 * Exercises the messaging service. A token given to onNewToken is sent as the push id when demo
 * signs in. A message with data and a notification body is logged under the FirebaseMessaging tag
 * as sender, data and body lines.
 */
package com.elvera.aiko.entity

import com.elvera.aiko.AppTest
import com.elvera.aiko.TestServer
import com.elvera.aiko.logIn
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyFirebaseInstanceIdServiceTest : AppTest() {
    @Test
    fun newTokenIsSentAsPushIdAtLogin() {
        // The token must arrive before logIn, since the check reads the push id the server holds
        // for demo after sign-in.
        Robolectric.setupService(MyFirebaseInstanceIdService::class.java).onNewToken("push-42")
        logIn()
        assertEquals("push-42", TestServer.server.pushId("demo"))
    }

    @Test
    fun messageWithDataAndNotificationIsLogged() {
        Robolectric.setupService(MyFirebaseInstanceIdService::class.java)
            .onMessageReceived(RemoteMessage("fleet", mapOf("vid" to "101"), "Vehicle stopped"))
        // Logs are read by tag, so other services' output does not matter.
        val logs = ShadowLog.getLogsForTag("FirebaseMessaging").map { it.msg }
        assertTrue(logs.contains("From: fleet"))
        // A contains match, so any formatting of the map around vid=101 passes.
        assertTrue(logs.any { it.contains("vid=101") })
        assertTrue(logs.contains("Message Notification Body: Vehicle stopped"))
    }
}
