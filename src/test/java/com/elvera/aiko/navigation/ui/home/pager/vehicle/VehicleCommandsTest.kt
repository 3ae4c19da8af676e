/*
 * Tests the three speed-dial items of VehicleDetailActivity against TestServer: the fuel cut
 * toggles the ignition lock after a confirmation, route sharing posts or deletes a share with a
 * chosen duration and passes a link to a chooser, and routes opens VehicleRoutesActivity. Each
 * test opens the screen through Detail.open, presses items with Detail.dial, then checks both the
 * icon on screen and the server's own state. That way a UI change with no server change, or the
 * reverse, fails. Sessions are killed with Detail.expire, and they must end at login with the
 * state unchanged.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface
import android.content.Intent
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.TestServer
import com.elvera.aiko.idleUntil
import com.elvera.aiko.utils.Vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The speed-dial items of the vehicle detail: fuel cut, route sharing, routes. */
@RunWith(RobolectricTestRunner::class)
class VehicleCommandsTest : AppTest() {
    /**
     * The TestServer object is queried directly for the lock and share state of a vehicle.
     */
    private val server = TestServer.server

    /**
     * The latest dialog's message is checked before its button is clicked, so the wrong dialog
     * (for example the unlock prompt when a lock prompt is expected) fails instead of being
     * accepted.
     */
    private fun answer(a: VehicleDetailActivity, msg: Int, button: Int) {
        assertEquals(a.getString(msg), Detail.message())
        Detail.dialog().getButton(button).performClick()
    }

    @Test
    fun fuelCutLocksThenUnlocks() {
        val a = Detail.open(103)
        Detail.dial(a, R.id.fuel_cut)
        // Vehicle 103 starts unlocked, so the first press asks with ignition_dialog_message1; once
        // it is locked, the second press asks with ignition_dialog_message2.
        answer(a, R.string.ignition_dialog_message1, DialogInterface.BUTTON_POSITIVE)
        // The wait is needed because the request to the server is asynchronous, and the icon
        // changes only when its answer arrives.
        idleUntil { Detail.icon(a, R.id.block_ind) == R.drawable.ic_baseline_lock_24 }
        assertTrue(server.ignitionLock(103) && a.isIgnitionLock)
        Detail.dial(a, R.id.fuel_cut)
        answer(a, R.string.ignition_dialog_message2, DialogInterface.BUTTON_POSITIVE)
        idleUntil { Detail.icon(a, R.id.block_ind) == R.drawable.ic_baseline_lock_open_24 }
        assertTrue(!server.ignitionLock(103) && !a.isIgnitionLock)
    }

    @Test
    fun fuelCutWithExpiredSessionKeepsTheStateAndLeadsToLogin() {
        val a = Detail.open(103)
        // Both tokens expire after the screen has opened, so a token refresh cannot save the call
        // and the lock request must end in the session-expired dialog.
        Detail.expire()
        Detail.dial(a, R.id.fuel_cut)
        answer(a, R.string.ignition_dialog_message1, DialogInterface.BUTTON_POSITIVE)
        Detail.expiredLeadsToLogin(a)
        // After the failed call, neither the server, nor the activity's flag, nor the icon may
        // show a lock.
        assertTrue(!server.ignitionLock(103) && !a.isIgnitionLock)
        assertEquals(R.drawable.ic_baseline_lock_open_24, Detail.icon(a, R.id.block_ind))
    }

    @Test
    fun sharesTheRouteThenStopsSharing() {
        val a = Detail.open(105)
        assertEquals(R.drawable.ic_share_light, Detail.icon(a, R.id.share_ind))
        Detail.dial(a, R.id.share_route)
        val list = Detail.dialog().listView
        // These are the durations in dialog order. Position 3 is "24 hours", which the request
        // body below shows as 86400 seconds (24 × 3600).
        assertEquals(listOf("1 hour", "4 hours", "8 hours", "24 hours", "7 days"), (0 until list.count).map { list.getItemAtPosition(it) })
        // performItemClick(null, position, id) ticks the item, and the dialog stays open until its
        // positive button is pressed.
        list.performItemClick(null, 3, 3)
        Detail.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { Detail.icon(a, R.id.share_ind) == R.drawable.ic_share }
        assertEquals(1, server.shares(105))
        // the body the app sent, as its HTTP log shows it
        assertTrue(ShadowLog.getLogs().any { it.msg == """{"duration":86400,"productId":"Aiko"}""" })
        val chooser = shadowOf(Detail.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link must start with the server's base URL followed by share/105/; the rest after
        // the vid is not checked.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(server.baseUrl() + "share/105/"))
        // already sharing: Share or Stop sharing
        Detail.dial(a, R.id.share_route)
        // When a share already exists, the positive button reads Share and the negative button
        // stops sharing, which the answer below uses.
        assertEquals(a.getString(R.string.share), Detail.dialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        answer(a, R.string.sure_sharing, DialogInterface.BUTTON_NEGATIVE)
        idleUntil { Detail.icon(a, R.id.share_ind) == R.drawable.ic_share_light }
        assertEquals(0, server.shares(105))
        // a new opening sends what it shows ticked, 1 hour, not the 24 hours picked before
        Detail.dial(a, R.id.share_route)
        // The dialog is confirmed without ticking anything, and the body must carry 3600, the
        // first item, so the choice was reset when the dialog opened again.
        Detail.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { Detail.icon(a, R.id.share_ind) == R.drawable.ic_share }
        assertTrue(ShadowLog.getLogs().any { it.msg == """{"duration":3600,"productId":"Aiko"}""" })
        // refused (another user's vehicle: 404): the loading dialog goes away
        Detail.login("bilbao", "bilbao1234")
        // The login as bilbao has replaced the stored token, so this share call for 105 is
        // refused.
        Detail.dial(a, R.id.share_route)
        answer(a, R.string.sure_sharing, DialogInterface.BUTTON_POSITIVE)
        // idleFor(0) runs the main-looper work that is due now, so the error dialog is showing
        // before its button is clicked.
        Detail.idleFor(0)
        Detail.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends only when the latest dialog is no longer showing, so a loading dialog left
        // open would keep it from ending.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Logs in again as demo to get a token that owns the share made earlier, and deletes that
        // share on the server.
        Detail.http("DELETE", "appv2/vehicles/105/shareroute", Detail.login())
    }

    @Test
    fun expiredSessionOnEachShareCallLeadsToLogin() {
        // GET shareroute and both trackrealtime calls when opening: three dialogs
        val opened = Detail.open(105, expired = true)
        // With expired tokens from the start, each of the three calls made on opening fails and
        // raises its own dialog; waiting for all three makes sure none is still pending when the
        // first one is dismissed.
        idleUntil { ShadowDialog.getShownDialogs().size == 3 }
        Detail.expiredLeadsToLogin(opened)
        // POST shareroute
        val a = Detail.open(105)
        Detail.expire()
        Detail.dial(a, R.id.share_route)
        Detail.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Detail.expiredLeadsToLogin(a)
        // DELETE shareroute, on a route shared before opening
        val token = Detail.login()
        // Creating the share over HTTP before opening means the screen reads it on start, so the
        // app reaches the DELETE call without posting a share first.
        Detail.http("POST", "appv2/vehicles/105/shareroute", token, """{"duration":3600,"productId":"Aiko"}""")
        val b = Detail.open(105, token)
        assertEquals(R.drawable.ic_share, Detail.icon(b, R.id.share_ind))
        Detail.expire()
        Detail.dial(b, R.id.share_route)
        answer(b, R.string.sure_sharing, DialogInterface.BUTTON_NEGATIVE)
        Detail.expiredLeadsToLogin(b)
        // After the failed DELETE, the icon must still show sharing, and the share is then removed
        // with a fresh login.
        assertEquals(R.drawable.ic_share, Detail.icon(b, R.id.share_ind))
        Detail.http("DELETE", "appv2/vehicles/105/shareroute", Detail.login())
    }

    @Test
    fun routesItemOpensTheRoutesOfTheVehicle() {
        // Only the tapped item and the vid in the intent are checked; nothing on
        // VehicleRoutesActivity itself is checked here.
        val a = Detail.open(106)
        Detail.dial(a, R.id.routes)
        val next = shadowOf(Detail.app).nextStartedActivity
        assertEquals(VehicleRoutesActivity::class.java.name, next.component!!.className)
        assertEquals(106, (next.getSerializableExtra("vehicle") as Vehicle).vid)
    }
}
