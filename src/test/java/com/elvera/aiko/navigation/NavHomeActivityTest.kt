/*
 * Checks the home drawer after a real sign-in. The header shows the account, and the about entry
 * opens a page with the version. Log-out shows a shade and a dialog: cancel hides the shade and
 * keeps home, while accept opens LoginActivity, finishes home and clears userLogged and userToken.
 */
package com.elvera.aiko.navigation

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.clickDialogButton
import com.elvera.aiko.idleUntil
import com.elvera.aiko.logIn
import com.elvera.aiko.nextActivity
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.utils.Prefs
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavHomeActivityTest : AppTest() {
    @Test
    fun headerShowsAccountAndAboutShowsVersion() {
        val home = logIn()
        val navView = home.findViewById<NavigationView>(R.id.nav_view)
        // The header's userEmail field shows the signed-in account, here demo.
        assertEquals("demo", navView.getHeaderView(0).findViewById<TextView>(R.id.userEmail).text.toString())
        // Runs the menu item as a tap would; the about page's view may not exist yet, so the test
        // waits for txt_version.
        navView.menu.performIdentifierAction(R.id.nav_about, 0)
        idleUntil { home.findViewById<TextView>(R.id.txt_version) != null }
        assertEquals("Version 1.0", home.findViewById<TextView>(R.id.txt_version).text.toString())
    }

    @Test
    fun logOutCancelHidesShadeAndAcceptClearsPreferences() {
        val home = logIn()
        val shadow = home.findViewById<View>(R.id.log_out_shadow)
        assertEquals(View.GONE, shadow.visibility)
        home.findViewById<View>(R.id.log_out_layout).performClick()
        assertEquals(View.VISIBLE, shadow.visibility)
        // clickDialogButton idles the main looper after the click, so the shade's visibility is
        // already updated when it is read.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.GONE, shadow.visibility)
        assertFalse(home.isFinishing)

        // A second tap opens a new dialog, and clickDialogButton acts on the newest one.
        home.findViewById<View>(R.id.log_out_layout).performClick()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        nextActivity(LoginActivity::class.java)
        assertTrue(home.isFinishing)
        val prefs = Prefs(RuntimeEnvironment.getApplication())
        assertFalse(prefs.getBoolPref("userLogged"))
        // After accept the stored token reads back as the empty string.
        assertEquals("", prefs.getStringPref("userToken"))
    }
}
