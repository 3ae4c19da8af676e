/*
 * Tests how home loads groups into HomeViewModel. The first load shows and saves every group and
 * clears showAllGroups, and a refresh then follows the saved selection. An expired access token is
 * refreshed and the load retried. A refused refresh shows the session-expired alert, whose OK
 * opens LoginActivity with userLogged cleared.
 */
package com.elvera.aiko.navigation.ui.home

import android.content.DialogInterface
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.elvera.aiko.AppTest
import java.time.Duration
import com.elvera.aiko.R
import com.elvera.aiko.TestServer
import com.elvera.aiko.clickDialogButton
import com.elvera.aiko.idleUntil
import com.elvera.aiko.latestDialogMessage
import com.elvera.aiko.logIn
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.navigation.NavHomeActivity
import com.elvera.aiko.nextActivity
import com.elvera.aiko.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {
    private val prefs get() = Prefs(RuntimeEnvironment.getApplication())

    /**
     * Looks up the HomeViewModel scoped to the home activity; every check reads groups from it.
     */
    private fun model(home: NavHomeActivity) = ViewModelProvider(home)[HomeViewModel::class.java]

    /**
     * Null until groups has a value. Sorting as strings makes the check independent of load order:
     * 1, 11, 111, 2, 21, 3.
     */
    private fun visibleGids(home: NavHomeActivity) =
        model(home).groups.value?.filter { it.visible }?.map { it.gid }?.sorted()

    /** Waits out the one-second debounce of HomeFragment, then presses the toolbar's refresh. */
    private fun refresh(home: NavHomeActivity) {
        // Moves the looper clock one second ahead, so the refresh is not dropped by the debounce
        // after the previous load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(home).clickMenuItem(R.id.action_refresh)
    }

    @Test
    fun firstLoadShowsEveryGroupThenRefreshRestoresSavedSelection() {
        val home = logIn()
        val all = listOf("1", "11", "111", "2", "21", "3")
        idleUntil { visibleGids(home) == all }
        // The first load saves every gid to visible_groups and turns showAllGroups off, so later
        // loads follow the saved list.
        assertEquals(all, prefs.getVisibleGroups("visible_groups")!!.sorted())
        assertFalse(prefs.getBoolPref("showAllGroups"))

        // Written straight to the prefs; the refresh must then show only group 3.
        prefs.setVisibleGroups("visible_groups", listOf("3"))
        refresh(home)
        idleUntil { visibleGids(home) == listOf("3") }
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheLoadRetried() {
        val home = logIn()
        idleUntil { model(home).groups.value != null }
        val oldToken = prefs.getStringPref("userToken")
        // The server now rejects the current access token, so the reload must go through a token
        // refresh.
        TestServer.server.expireAccessTokens()
        prefs.setVisibleGroups("visible_groups", listOf("2"))
        refresh(home)
        idleUntil { visibleGids(home) == listOf("2") }
        // A changed userToken shows that the refresh stored its new token before the load was
        // retried.
        assertNotEquals(oldToken, prefs.getStringPref("userToken"))
    }

    @Test
    fun refusedRefreshShowsSessionExpiredAndOkOpensLogin() {
        val home = logIn()
        idleUntil { model(home).groups.value != null }
        TestServer.server.expireAccessTokens()
        // With the refresh token refused as well, the refresh call fails and leads to the
        // token_expired alert.
        TestServer.server.expireRefreshTokens()
        refresh(home)
        assertEquals(home.getString(R.string.token_expired), latestDialogMessage())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        nextActivity(LoginActivity::class.java)
        assertTrue(home.isFinishing)
        // OK signs the user out, not only closing the dialog.
        assertFalse(prefs.getBoolPref("userLogged"))
    }
}
