package com.elvera.aiko

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.elvera.aiko.stubs.FleetServer
import java.nio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** One fleet-server stand-in for the whole run; the app's settings point at it. */
object TestServer {
    val server: FleetServer = FleetServer.start(0, Paths.get("stubs/server/fleet-data.json")).also {
        System.setProperty("aiko.login.url", it.baseUrl() + "appv2/auth/login")
        System.setProperty("aiko.api.url", it.baseUrl())
    }
}

/** Runs the main looper, as a phone would, until [done] holds. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Waits for the next activity the app starts and starts it as the system would. */
fun <T : Activity> nextActivity(type: Class<T>): T {
    var intent: Intent? = null
    idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    check(intent!!.component!!.className == type.name) { "started ${intent!!.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}
