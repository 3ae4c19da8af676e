/*
 * Holds Detail, the helper shared by the vehicle detail and routes tests, and the tests of
 * VehicleDetailActivity itself. Detail calls TestServer over HttpURLConnection and stores a login
 * in Prefs under the keys the app reads. It builds the activity from an Intent carrying the
 * server's own Vehicle, then waits on log lines and drawable ids rather than fixed delays. The
 * tests check the data fields, the elapsed-time counter, the map's track and markers, the polling
 * that picks up a lock set from outside, and the map modes with their follow timeout. All timing
 * comes from advancing the main looper with idleFor.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.TestServer
import com.elvera.aiko.idleUntil
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.Prefs
import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Shared driving for the vehicle detail tests: a logged-in user and the screen as the app opens it. */
object Detail {
    /**
     * A getter, so each use reads the current test's application instead of one kept from an
     * earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sends a request with a bearer token and returns the body even when the request fails.
     */
    fun http(method: String, path: String, token: String, body: String? = null): String {
        val c = URL(TestServer.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer $token")
        // A body, when given, is sent as JSON; doOutput has to be set before outputStream is
        // requested.
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Codes of 400 and above are read from errorStream, because HttpURLConnection's
        // inputStream throws for them.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()
    }

    /** Logs in at the stand-in and stores the answer as LoginActivity does; returns the access token. */
    fun login(user: String = "demo", password: String = "demo1234"): String {
        // The password goes to the login endpoint Base64-encoded, in the field named pass.
        val pass = java.util.Base64.getEncoder().encodeToString(password.toByteArray())
        val o = JsonParser.parseString(http("POST", "appv2/auth/login", "", """{"login":"$user","pass":"$pass"}""")).asJsonObject
        val prefs = Prefs(app)
        prefs.setStringPref(o["accessToken"].asString, "userToken")
        prefs.setStringPref(o["refreshToken"].asString, "refreshToken")
        prefs.setStringPref(user, "userAccount")
        prefs.setBoolPref(true, "userLogged")
        prefs.setBoolPref(true, "showAllGroups")
        // The access token is returned so callers can make direct HTTP calls with the same session
        // the app uses.
        return o["accessToken"].asString
    }

    /**
     * Expires both the access and refresh tokens, so the app gets the expired-session path even if
     * it tries to refresh.
     */
    fun expire() = TestServer.server.run { expireAccessTokens(); expireRefreshTokens() }

    /** Opens the detail of [vid] with the Vehicle of the groups answer, and waits for its live data;
     *  [expired]: with a session that died meanwhile. */
    fun open(vid: Int, token: String = login(), expired: Boolean = false): VehicleDetailActivity {
        // The Vehicle is taken from the groups answer so the intent carries the same object the
        // app receives from the server; first throws if no group holds the vid.
        val groups = Gson().fromJson(http("GET", "appv2/groups", token), Array<Group>::class.java)
        val vehicle = groups.flatMap { it.vehicles }.first { it.vid == vid }
        val intent = Intent(app, VehicleDetailActivity::class.java).putExtra("vehicle", vehicle)
        // Clearing the log before the build means the wait below counts only this activity's
        // lines, and callers searching the log for request bodies see only this screen's requests.
        ShadowLog.clear()
        // Expiring after the groups fetch but before the build makes the calls made on opening
        // fail.
        if (expired) expire()
        val a = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        // An expired session returns at once, because the live data never arrives and the caller
        // waits for the expired-session dialogs instead.
        if (expired) return a
        // both track answers (onResume and the first poll) and the share state's icon (grey until it answers)
        idleUntil { ShadowLog.getLogsForTag(a.tagName).count { it.msg.startsWith("GetIgnition") } >= 2 && icon(a, R.id.share_ind) in listOf(R.drawable.ic_share, R.drawable.ic_share_light) }
        // The wait counts at least two GetIgnition lines under a.tagName, so extra polls that run
        // before the check do not break it.
        return a
    }

    /**
     * Returns the resource id the view's background drawable was created from, which is how every
     * icon check in these tests compares states.
     */
    fun icon(a: VehicleDetailActivity, id: Int) = shadowOf(a.findViewById<View>(id).background).createdFromResId

    fun text(a: VehicleDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Advances the main looper's clock by s seconds and runs everything scheduled up to that
     * point; idleFor(0) runs only what is due now.
     */
    fun idleFor(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /** Touches the map view at ([x0], [y]) and lifts at ([x1], [y]): a tap, or a drag when they differ. */
    fun touchMap(a: VehicleDetailActivity, x0: Float, x1: Float, y: Float = 100f) {
        val map = a.findViewById<View>(R.id.vehicle_map)
        val t = SystemClock.uptimeMillis()
        // DOWN at x0, MOVE to x1 and UP at x1, all with one event time. With x0 equal to x1, the
        // move has zero length and the gesture reads as a tap.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1)) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    /** A tap at the centre of the info window shown over the map. */
    fun tapInfoWindow(a: VehicleDetailActivity) {
        // Idling first lets the info window be laid out, so its bounds are set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val map = a.findViewById<ViewGroup>(R.id.vehicle_map)
        // The info window is taken to be the map view's last child, so it has to be the most
        // recently added view.
        val w = map.getChildAt(map.childCount - 1)
        // The same x for press and lift makes this a tap at the centre of the window.
        touchMap(a, (w.left + w.right) / 2f, (w.left + w.right) / 2f, (w.top + w.bottom) / 2f)
    }

    /**
     * The cast fails when the latest dialog is not an androidx AlertDialog, such as a
     * DatePickerDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Returns null instead of throwing when there is no dialog or it is of another type, so it can
     * be polled inside idleUntil while dialogs are still arriving.
     */
    fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The session-expired dialog shows; OK clears the preferences and opens login. */
    fun expiredLeadsToLogin(a: VehicleDetailActivity) {
        // After OK, these checks follow: LoginActivity must be the next started activity, this
        // activity must be finishing, userToken must be empty and userLogged must be false.
        idleUntil { message() == a.getString(R.string.token_expired) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        assertEquals("", Prefs(app).getStringPref("userToken"))
        assertTrue(!Prefs(app).getBoolPref("userLogged"))
    }

    /** Opens the speed dial and clicks its mini button for [item], as a person would. */
    fun dial(a: VehicleDetailActivity, item: Int) {
        // The main button, tagged fab_main, opens the speed dial. The mini buttons are tagged with
        // the item's id, so findViewWithTag(item) finds, for example, the R.id.fuel_cut button.
        a.findViewById<View>(R.id.fab).findViewWithTag<View>("fab_main").performClick()
        a.findViewById<View>(R.id.fab).findViewWithTag<View>(item).performClick()
        // Running the click's posted work ensures any dialog it opens is already showing when dial
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class VehicleDetailActivityTest : AppTest() {

    @Test
    fun showsVehicleAndFollowsLiveData() {
        val token = Detail.login()
        val a = Detail.open(101, token)
        fun t(id: Int) = Detail.text(a, id)
        assertEquals("Furgoneta 01", t(R.id.valueName))
        assertEquals("Lucía Fernández", t(R.id.valueDriver))
        assertEquals("13.8 V", t(R.id.valueBattery))
        assertEquals("47 km/h", t(R.id.valueSpeed))
        assertEquals("84523.4 km", t(R.id.valueOdo))
        assertEquals("1234 KLM", t(R.id.valueMatricula))
        assertEquals("Renault", t(R.id.valueBrand))
        assertEquals("Master", t(R.id.valueModel))
        assertEquals("40.455,-3.688", t(R.id.valuePos))
        // vehicleRealTrack holds the same position as the valuePos text, but as numbers.
        assertEquals(40.455 to -3.688, a.vehicleRealTrack.lat to a.vehicleRealTrack.lng)
        assertEquals("668 m", t(R.id.valueAltitude))
        // The timestamp depends on the current clock, so only its shape is checked: date, two
        // spaces, time.
        assertTrue(t(R.id.txtDataTime).matches(Regex("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d")))
        assertEquals(R.drawable.ic_play_arrow, Detail.icon(a, R.id.state))
        assertEquals(R.drawable.ic_person, Detail.icon(a, R.id.driver))
        assertEquals(R.drawable.ic_baseline_lock_open_24, Detail.icon(a, R.id.block_ind))
        // under a minute: a counter that goes up each second
        val secs = Regex("(\\d+) s ago").matchEntire(t(R.id.valueLastDataTime))!!.groupValues[1].toInt()
        // The counter is read from the screen first; three one-second steps must then add exactly
        // 3, so "12 s ago" would become "15 s ago".
        repeat(3) { Detail.idleFor(1) }
        assertEquals("${secs + 3} s ago", t(R.id.valueLastDataTime))
        // Recent data is shown in colorGreenAiko; the next test expects colorAccent for data two
        // days old.
        assertEquals(a.getColor(R.color.colorGreenAiko), a.findViewById<TextView>(R.id.valueLastDataTime).currentTextColor)
        // the live track: polyline with its start and end markers
        val map = a.googleMap
        // The live track is one polyline of 10 points; its end marker's title gives the time in
        // route.
        assertEquals(10, map.polylines.single().points.size)
        assertEquals(listOf("Start", "In route 11 min"), map.markers.map { it.title })
        // The end marker sits at the current position, at the same latitude as valuePos.
        assertEquals(40.455, map.markers[1].position.latitude, 1e-9)
        // the next poll, 10 s on, brings a lock set meanwhile
        Detail.http("PUT", "appv2/vehicles/101/ignitionlock", token, """{"ignitionLock":true}""")
        // The lock was set directly on the server with the same token, so the app only learns of
        // it from its next poll, 10 s of looper time later.
        Detail.idleFor(10)
        idleUntil { Detail.icon(a, R.id.block_ind) == R.drawable.ic_baseline_lock_24 }
        assertTrue(a.isIgnitionLock)
        // Unlocks vehicle 101 on the server again, so the lock set by this test is not left
        // behind.
        Detail.http("PUT", "appv2/vehicles/101/ignitionlock", token, """{"ignitionLock":false}""")
    }

    @Test
    fun oldDataShowsElapsedTextInAccentAndStoppedMarker() {
        val a = Detail.open(104)
        // Data more than a day old is shown as days, hours and minutes instead of a seconds
        // counter, and in colorAccent.
        assertEquals("2 d 4 h 46 min ago", Detail.text(a, R.id.valueLastDataTime))
        assertEquals(a.getColor(R.color.colorAccent), a.findViewById<TextView>(R.id.valueLastDataTime).currentTextColor)
        assertEquals(R.drawable.ic_stop, Detail.icon(a, R.id.state))
        assertEquals(R.drawable.ic_person_light, Detail.icon(a, R.id.driver))
        assertEquals(R.drawable.ic_baseline_lock_24, Detail.icon(a, R.id.block_ind))
        // Without a live track there is no polyline, only one marker whose title says how long the
        // vehicle has been stopped.
        assertTrue(a.googleMap.polylines.isEmpty())
        assertEquals("Stopped for : 2 d 4 h 56 min", a.googleMap.markers.single().title)
        // a stopped vehicle's info window neither expands the map nor follows a track
        Detail.tapInfoWindow(a)
        // After the tap, data_section must stay visible, and a drag must not show btn_center_map;
        // for a moving vehicle, the next test expects the opposite of both.
        Detail.idleFor(1)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.data_section).visibility)
        Detail.touchMap(a, 50f, 150f)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_center_map).visibility)
    }

    @Test
    fun mapModesAndFollowingTheTrack() {
        val a = Detail.open(101)
        fun vis(id: Int) = a.findViewById<View>(id).visibility
        // Each click is followed by one second of idling, so posted work and animations finish
        // before a visibility or icon is read.
        fun click(id: Int) { a.findViewById<View>(id).performClick(); Detail.idleFor(1) }
        // btn_expand_map toggles: expanded, it hides data_section and shows the compress icon;
        // pressed again, it restores both.
        click(R.id.btn_expand_map)
        assertEquals(View.GONE, vis(R.id.data_section))
        assertEquals(R.drawable.ic_compress_solid, Detail.icon(a, R.id.btn_expand_map))
        click(R.id.btn_expand_map)
        assertEquals(View.VISIBLE, vis(R.id.data_section))
        assertEquals(R.drawable.ic_expand_solid, Detail.icon(a, R.id.btn_expand_map))
        // layoutData toggles expandableLayout, with the arrow pointing up while it is open.
        click(R.id.layoutData)
        assertEquals(View.VISIBLE, vis(R.id.expandableLayout))
        assertEquals(R.drawable.ic_arrow_up, Detail.icon(a, R.id.imgDataArrow))
        click(R.id.layoutData)
        assertEquals(View.GONE, vis(R.id.expandableLayout))
        assertEquals(R.drawable.ic_arrow_down, Detail.icon(a, R.id.imgDataArrow))
        // the map-type menu, picked from its popup
        click(R.id.fabMap)
        // The popup is its own window, so it is taken as the last view ShadowWindowManagerImpl
        // holds, and list searches it depth-first for its ListView.
        val popup = Shadow.extract<ShadowWindowManagerImpl>(a.getSystemService(WindowManager::class.java)).views.last()
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        // Item position 1 in the popup selects MAP_TYPE_HYBRID.
        list(popup)!!.performItemClick(null, 1, 0)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, a.googleMap.mapType)
        // the moving vehicle's info window: the map expands and follows the track
        Detail.tapInfoWindow(a)
        Detail.idleFor(1)
        assertEquals(View.GONE, vis(R.id.data_section))
        // A drag while following the track sets mapTouched and shows btn_center_map.
        Detail.touchMap(a, 50f, 150f)
        assertEquals(View.VISIBLE, vis(R.id.btn_center_map))
        assertTrue(a.mapTouched)
        // The centring button is still visible after 59 s and gone at 60 s, when mapTouched is
        // also cleared, so the timeout falls within that last second of looper time.
        Detail.idleFor(59)
        assertEquals(View.VISIBLE, vis(R.id.btn_center_map))
        Detail.idleFor(1)
        assertEquals(View.GONE, vis(R.id.btn_center_map))
        assertTrue(!a.mapTouched)
        Detail.touchMap(a, 50f, 150f)
        // After a new drag, pressing btn_center_map ends the wait at once instead of after the
        // timeout.
        click(R.id.btn_center_map)
        assertEquals(View.GONE, vis(R.id.btn_center_map))
        assertTrue(!a.mapTouched)
        // A further tap on the info window, with the map already expanded, shows a custom toast
        // carrying the moving and engine-on times.
        Detail.tapInfoWindow(a)
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals("Moving for 12 min", toast.findViewById<TextView>(R.id.custom_toast_message).text)
        assertEquals("Engine on for 13 min", toast.findViewById<TextView>(R.id.custom_toast_message_ign).text)
    }
}
