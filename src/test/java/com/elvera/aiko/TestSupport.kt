package com.elvera.aiko

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.elvera.aiko.stubs.FleetServer
import com.elvera.aiko.ws.RetrofitBuilder
import java.nio.file.Paths
import okhttp3.OkHttpClient
import org.junit.After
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

/** Base of the app's tests: no test ends with a request of the app in flight, as a reply that came
 *  later would land in whichever test runs next. */
abstract class AppTest {
    /** Runs the main looper until RetrofitBuilder's client has no call left and their callbacks have run.
     *  (LoginActivity's Volley request is awaited by each test that signs in.) */
    @After
    fun letRepliesLand() {
        TestServer.server // the settings first: RetrofitBuilder reads them once
        val client = RetrofitBuilder::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.get(null) as OkHttpClient
        var quiet = 0
        // a reply is posted before its call counts as done: one more idle after the count drops runs it
        idleUntil(15000) { if (client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0) ++quiet > 1 else { quiet = 0; false } }
    }
}

/** Waits for the next activity the app starts and starts it as the system would. */
fun <T : Activity> nextActivity(type: Class<T>): T {
    var intent: Intent? = null
    idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    check(intent!!.component!!.className == type.name) { "started ${intent!!.component}" }
    // Replies wait until the screen is laid out, as they would behind a phone's network.
    TestServer.server.hold()
    try {
        return Robolectric.buildActivity(type, intent).setup().get()
    } finally {
        TestServer.server.release()
    }
}

/** Signs in through LoginActivity as a person would and returns the home screen it opens. */
fun logIn(user: String = "demo", password: String = "demo1234"): com.elvera.aiko.navigation.NavHomeActivity {
    TestServer.server
    val login = Robolectric.buildActivity(com.elvera.aiko.login.LoginActivity::class.java).setup().get()
    login.findViewById<android.widget.EditText>(R.id.txtUser).setText(user)
    login.findViewById<android.widget.EditText>(R.id.txtPass).setText(password)
    login.findViewById<android.view.View>(R.id.btnNext).performClick()
    return nextActivity(com.elvera.aiko.navigation.NavHomeActivity::class.java)
}

private fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog?

/** The message of the newest dialog, once one with a message is showing. */
fun latestDialogMessage(): String {
    idleUntil { latestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.isNotEmpty() == true }
    return latestDialog()!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
}

/** Presses a button ([android.content.DialogInterface.BUTTON_POSITIVE] …) of the newest dialog. */
fun clickDialogButton(which: Int) {
    latestDialog()!!.getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
