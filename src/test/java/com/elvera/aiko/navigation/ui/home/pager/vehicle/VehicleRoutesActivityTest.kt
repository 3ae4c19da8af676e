/*
 * Tests VehicleRoutesActivity and the RouteMapActivity it opens, logged in as bilbao. openRoutes
 * builds the activity from the server's own Vehicle, loaded waits for the loading dialog to close,
 * and rows reads the laid-out list rows as text. The tests step days back and forward, pick a date
 * in a zone twelve hours behind UTC, follow an expired session to login, and open one route. For
 * that route they check its polyline, markers, summary and two-series chart. A tap on the chart
 * must add a marker, and a track emitted again must not be drawn twice.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.idleUntil
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.nextActivity
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.Prefs
import com.github.mikephil.charting.charts.LineChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.time.LocalDate
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Fleet "Bilbao Ría" (user bilbao): 107 has tracks today 00:00:00 and yesterday 14:00:00 and 23:59:59; 108 has none. */
@RunWith(RobolectricTestRunner::class)
class VehicleRoutesActivityTest : AppTest() {
    /**
     * A getter, so each test reads its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Stores the login as LoginActivity does and opens the vehicle's routes as the detail does. */
    private fun openRoutes(vid: Int, expired: Boolean = false): VehicleRoutesActivity {
        // The login is always bilbao, whose fleet holds vehicles 107 and 108.
        val token = Detail.login("bilbao", "bilbao1234")
        val vehicle = Gson().fromJson(Detail.http("GET", "appv2/groups", token), Array<Group>::class.java)
            .flatMap { it.vehicles }.first { it.vid == vid }
        // Expiring after the vehicle is fetched makes the activity's first load fail.
        if (expired) Detail.expire()
        val intent = Intent(app, VehicleRoutesActivity::class.java).putExtra("vehicle", vehicle)
        // Only a live session waits for the load; an expired one leaves the screen on the
        // session-expired dialog.
        return Robolectric.buildActivity(VehicleRoutesActivity::class.java, intent).setup().get().also { if (!expired) loaded() }
    }

    /**
     * A dialog must already have been shown, since getLatestDialog() is dereferenced without a
     * null check.
     */
    private fun loaded() = idleUntil { !ShadowDialog.getLatestDialog().isShowing }

    /** Each row as "start | km | duration | driver", top first. */
    private fun VehicleRoutesActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.routes_recycler)
        // Waits until the RecyclerView has laid out one child per adapter item, so rows are read
        // from current views.
        idleUntil { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(R.id.route_date, R.id.route_distance, R.id.route_time, R.id.route_driver)
                .joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /**
     * The button shows the day in the same form as LocalDate.toString(), which the tests compare
     * against.
     */
    private fun VehicleRoutesActivity.day() = findViewById<Button>(R.id.day_selected).text.toString()

    /**
     * Yesterday's two routes, newest first: 23:59:59 comes before 14:00:00.
     */
    private val yesterdayRows = listOf(
        "23:59:59 | 11.0 km | 15 min | Iñaki Etxeberria",
        "14:00:00 | 9.9 km | 1 h 15 min | Ane Zubiri"
    )

    @Test
    fun opensTodayAndPreviousDayListsNewestFirst() {
        val routes = openRoutes(107)
        // Only one dialog has been shown so far: the loading dialog of the first load.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(LocalDate.now().toString(), routes.day())
        // The route starting at 00:00:00 today is the only one for today.
        assertEquals(listOf("00:00:00 | 1.1 km | 25 min | Iñaki Etxeberria"), routes.rows())

        // day_back moves one day earlier and loads again, so a new loading dialog is awaited.
        routes.findViewById<View>(R.id.day_back).performClick()
        loaded()
        assertEquals(LocalDate.now().minusDays(1).toString(), routes.day())
        assertEquals(yesterdayRows, routes.rows())
        assertEquals(View.GONE, routes.findViewById<View>(R.id.no_routes_found).visibility)
        // refused (another user's vehicle: 404): the loading dialog goes away
        Detail.login()
        routes.findViewById<View>(R.id.day_forward).performClick()
        loaded()
    }

    @Test
    fun datePickerAndNextDayAskAgain() {
        // West of UTC the picked day must still be the one shown (and asked for).
        val zone = TimeZone.getDefault()
        // In Etc zone names the sign is inverted, so Etc/GMT+12 is twelve hours behind UTC; a day
        // turned into UTC and back can land a day off here.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        try {
            val routes = openRoutes(107)
            val picked = LocalDate.now().minusDays(2)
            routes.findViewById<View>(R.id.day_selected).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePickerDialog counts months from 0, hence monthValue - 1.
            picker.updateDate(picked.year, picked.monthValue - 1, picked.dayOfMonth)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            loaded()
            assertEquals(picked.toString(), routes.day())
            // a day without routes
            assertEquals(emptyList<String>(), routes.rows())
            // Two days back, vehicle 107 has no routes, so the list is empty and no_routes_found
            // is shown.
            assertEquals(View.VISIBLE, routes.findViewById<View>(R.id.no_routes_found).visibility)

            // One day forward from two days back is yesterday, with the same two rows as before.
            routes.findViewById<View>(R.id.day_forward).performClick()
            loaded()
            assertEquals(picked.plusDays(1).toString(), routes.day())
            assertEquals(yesterdayRows, routes.rows())
        } finally {
            // Restored in finally, so a failed assertion does not leave the changed default zone
            // for the tests that follow.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun expiredSessionLeadsToLogin() {
        val routes = openRoutes(107, expired = true)
        val expired = app.getString(R.string.token_expired)
        // Polls until the latest dialog carries token_expired; the message view can still be
        // missing at first, hence the safe call.
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text == expired }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first dialog shown, the loading one, must already be closed by the time the
        // expired-session dialog appears.
        assertFalse(ShadowDialog.getShownDialogs().first().isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        nextActivity(LoginActivity::class.java)
        assertTrue(routes.isFinishing)
        assertFalse(Prefs(app).getBoolPref("userLogged"))
        assertEquals("", Prefs(app).getStringPref("userToken"))
    }

    @Test
    fun routeMapDrawsTrackInfoAndChart() {
        val routes = openRoutes(107)
        routes.findViewById<View>(R.id.day_back).performClick()
        loaded()
        // rows() is called only for its wait, so the rows are laid out; child 1 is then the
        // 14:00:00 route.
        routes.rows()
        routes.findViewById<RecyclerView>(R.id.routes_recycler).getChildAt(1).performClick()
        val map = nextActivity(RouteMapActivity::class.java)
        var google: GoogleMap? = null
        // getMapAsync hands over the GoogleMap once it is ready, and the wait then holds until
        // both start and end markers are present.
        map.findViewById<MapView>(R.id.route_map).getMapAsync { google = it }
        idleUntil { google?.markers?.size == 2 }
        val route = listOf(43.263 to -2.935, 43.27 to -2.94, 43.285 to -2.96, 43.3 to -2.98, 43.315 to -3.0, 43.33 to -3.015)
            .map { LatLng(it.first, it.second) }
        assertEquals(route, google!!.polylines.single().points)
        // Each marker carries a title, an HH:mm time as its snippet, and a position: the start at
        // the first point at 14:00 and the end at the last point at 15:15, matching the 1 h 15 min
        // duration.
        assertEquals(
            listOf("Start 14:00 ${route.first()}", "End 15:15 ${route.last()}"),
            google!!.markers.map { "${it.title} ${it.snippet} ${it.position}" }
        )

        val info = map.findViewById<View>(R.id.info_route)
        // info_route starts visible, so the first click hides it and the second shows it again.
        map.findViewById<View>(R.id.fabInfo).performClick()
        assertEquals(View.GONE, info.visibility)
        map.findViewById<View>(R.id.fabInfo).performClick()
        assertEquals(View.VISIBLE, info.visibility)
        // The average speed follows from the other values: 9.9 km over 1.25 h is 7.92, shown as
        // 7.9 Km/h; the 52.0 maximum equals the highest y of data set 0.
        assertEquals(
            listOf("1357 BXZ", "9.9 km", "1 h 15 min", "7.9 Km/h", "52.0 Km/h", "Ane Zubiri"),
            listOf(R.id.plate, R.id.distance, R.id.total_time, R.id.average_speed, R.id.max_speed, R.id.driver_name)
                .map { map.findViewById<TextView>(it).text.toString() }
        )

        val chart = map.findViewById<LineChart>(R.id.lineChart)
        // The x values are seconds from the route start: 600 s is 14:10 and 4500 s is 15:15, as
        // the formatter's labels show.
        val xs = listOf(0f, 600f, 1500f, 2400f, 3300f, 4500f)
        assertEquals(xs, chart.data.getDataSetByIndex(0).values.map { it.x })
        assertEquals(listOf(20f, 35f, 44f, 52f, 38f, 0f), chart.data.getDataSetByIndex(0).values.map { it.y })
        assertEquals(listOf(19f, 25f, 40f, 62f, 48f, 30f), chart.data.getDataSetByIndex(1).values.map { it.y })
        assertEquals(
            listOf("14:00", "14:10", "14:25", "14:40", "14:55", "15:15"),
            xs.map { chart.xAxis.valueFormatter.getFormattedValue(it) }
        )

        // A tap at the middle of the chart picks x = 2400 s, the 4th route point.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Press and lift at the same point with one timestamp make a tap, which the chart
            // turns into a highlight.
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t, action, chart.width / 2f, chart.height / 2f, 0))
        }
        // The highlight adds a third marker at the picked point, titled with that point's speed:
        // 52 km/h at route[3].
        val picked = google!!.markers.last()
        assertEquals(3, google!!.markers.size)
        assertEquals("52 km/h ${route[3]}", "${picked.title} ${picked.position}")
        // the track emitted again is drawn once, not joined to itself
        ViewModelProvider(map)[RouteMapViewModel::class.java].setTrack(map.track)
        idleUntil { google!!.markers.size == 2 }
        assertEquals(route, google!!.polylines.single().points)
        assertEquals(listOf(xs, xs), (0..1).map { i -> chart.data.getDataSetByIndex(i).values.map { it.x } })
    }
}
