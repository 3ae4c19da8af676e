/*
 * Checks where the splash screen leads. With no stored login it starts LoginActivity; with
 * userLogged set it starts NavHomeActivity. Home opens on nav_home and shows the token-expired
 * alert, because the stored login has no token the server accepts. In both cases the splash
 * finishes itself.
 */
package com.elvera.aiko

import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.navigation.NavHomeActivity
import com.elvera.aiko.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test
    fun splashOpensLoginWithoutStoredLogin() {
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextActivity waits for the started intent and fails if the intent names another class.
        nextActivity(LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOpensHomeWhenLoggedIn() {
        // Reading the server first starts it and points the app's URL properties at it before home
        // sends any request.
        TestServer.server
        Prefs(RuntimeEnvironment.getApplication()).setBoolPref(true, "userLogged")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = nextActivity(NavHomeActivity::class.java)
        assertTrue(splash.isFinishing)
        assertTrue(home.findViewById<DrawerLayout>(R.id.drawer_layout) != null)
        assertTrue(home.supportActionBar != null)
        // The navigation graph must start home on nav_home.
        assertEquals(R.id.nav_home, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        // a stored login without a live token: the groups call and its refresh get 401
        assertEquals(home.getString(R.string.token_expired), latestDialogMessage())
    }
}
