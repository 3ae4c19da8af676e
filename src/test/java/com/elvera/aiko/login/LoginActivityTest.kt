/*
 * Drives LoginActivity through its form. The right password stores both tokens, the account and
 * the logged-in and show-all-groups flags. A wrong password and an unreachable server each close
 * the loading dialog, leave userLogged false and show their own alert. Back never finishes the
 * screen.
 */
package com.elvera.aiko.login

import android.app.Dialog
import android.widget.EditText
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.TestServer
import com.elvera.aiko.idleUntil
import com.elvera.aiko.latestDialogMessage
import com.elvera.aiko.logIn
import com.elvera.aiko.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {
    /**
     * A getter, so each read builds a new Prefs on the current application.
     */
    private val prefs get() = Prefs(RuntimeEnvironment.getApplication())

    @Test
    fun rightPasswordStoresTokensAndOpensHome() {
        logIn()
        assertTrue(prefs.getStringPref("userToken").isNotEmpty())
        assertTrue(prefs.getStringPref("refreshToken").isNotEmpty())
        assertEquals("demo", prefs.getStringPref("userAccount"))
        assertTrue(prefs.getBoolPref("userLogged"))
        // showAllGroups starts true at login; HomeFragmentTest shows the first load turning it
        // off.
        assertTrue(prefs.getBoolPref("showAllGroups"))
    }

    /** Signs in with [password] and returns the alert shown, checking the loading dialog went away. */
    private fun failedLogin(password: String): String {
        // Starts the server and sets the URL properties first, so noServerShowsConnectionAlert's
        // override of the login URL is not overwritten afterwards.
        TestServer.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.txtUser).setText("demo")
        login.findViewById<EditText>(R.id.txtPass).setText(password)
        login.findViewById<android.view.View>(R.id.btnNext).performClick()
        // Right after the click the newest dialog is the loading one; keeping it tells it apart
        // from the alert that follows.
        val loading: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // Waits for a newer dialog, the alert, rather than for a fixed time.
        idleUntil { ShadowDialog.getLatestDialog() !== loading }
        assertFalse(loading.isShowing)
        assertFalse(prefs.getBoolPref("userLogged"))
        return latestDialogMessage()
    }

    @Test
    fun wrongPasswordShowsWrongDataAlert() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_data), failedLogin("nope"))
    }

    @Test
    fun noServerShowsConnectionAlert() {
        TestServer.server
        val url = System.getProperty("aiko.login.url")
        // Nothing is expected to listen on port 1 of loopback, so the request fails to connect.
        System.setProperty("aiko.login.url", "http://127.0.0.1:1/appv2/auth/login")
        try {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_conexion), failedLogin("demo1234"))
        } finally {
            // Restored in finally, so a failed assertion can't leave later tests pointed at the
            // dead address.
            System.setProperty("aiko.login.url", url)
        }
    }

    @Test
    fun backDoesNotLeaveLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.onBackPressed()
        assertFalse(login.isFinishing)
    }
}
