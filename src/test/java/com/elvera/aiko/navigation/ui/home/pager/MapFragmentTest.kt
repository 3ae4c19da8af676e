/*
 * Tests the map tab. After the camera fits all vehicles, MyClusterRenderer groups the markers, and
 * the pie counts in-route and stopped vehicles. The speed-dial menu switches map types. The
 * cluster panel lists a cluster's vehicles and opens VehicleDetailActivity on a tap, a touch on
 * the map closes the panel, and a lone marker opens its vehicle. The flota account checks that a
 * zero count gets no slice.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.adapters.MyClusterRenderer
import com.elvera.aiko.navigation.ui.home.pager.vehicle.VehicleDetailActivity
import com.elvera.aiko.utils.Vehicle
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MapFragmentTest : AppTest() {
    private fun opened(): Int {
        // nextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VehicleDetailActivity::class.java.name, intent.component!!.className)
        // Returns the vid of the Vehicle passed under the vehicle extra.
        return (intent.getSerializableExtra("vehicle") as Vehicle).vid
    }

    /**
     * Pairs each slice's data, a string resource id, with its count; null until the chart has
     * data.
     */
    private fun pie(f: MapFragment) = f.requireView().findViewById<PieChart>(R.id.pieChart).data?.getDataSetByIndex(0)?.values
        ?.map { it.data to it.value.toInt() }

    @Test
    fun clustersVehiclesWithPieMenuPanelAndTaps() {
        val f = openHome(0).page(MapFragment::class.java)
        val view = f.requireView()
        // Once the camera fits all six, Valencia's and the four Madrid vehicles make one cluster; Seville stands alone
        frames { f.fab.isShown && f.googleMap.markers.size == 2 }
        val map = f.googleMap
        assertTrue(f.clusterManager.renderer is MyClusterRenderer)
        // single fails unless exactly one marker is a lone item.
        val item = map.markers.single { f.myClusterRenderer.getClusterItem(it) != null }
        // The title is the plate, a line break and the speed in km/h.
        assertEquals("2468 RST\n0 km/h", item.title)
        assertEquals(LatLng(37.3891, -5.9845), item.position)
        assertNotNull(item.icon)
        // fitted to the six vehicles: the middle of their bounds
        assertEquals(38.962, map.cameraPosition.target.latitude, 0.001)
        assertEquals(-3.127, map.cameraPosition.target.longitude, 0.001)
        // Six vehicles: three in route and three stopped.
        assertEquals(listOf(R.string.in_route to 3, R.string.stopped to 3), pie(f))

        for ((id, type) in listOf(R.id.hybrid to GoogleMap.MAP_TYPE_HYBRID, R.id.satelite to GoogleMap.MAP_TYPE_SATELLITE, R.id.normal to GoogleMap.MAP_TYPE_NORMAL)) {
            f.fab.performClick()
            // The speed dial shows its menu as a popup ListView; the row is found by menu item id,
            // not by position.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
            menu.performItemClick(null, (0 until menu.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }, 0)
            assertEquals(type, map.mapType)
        }

        val cluster = map.markers.first { f.myClusterRenderer.getCluster(it) != null }
        // Tapping the cluster marker opens layout_cluster, which lists the five clustered
        // vehicles.
        f.clusterManager.onMarkerClick(cluster)
        val panel = view.findViewById<View>(R.id.layout_cluster)
        val list = view.findViewById<RecyclerView>(R.id.rv_cluster_info_vehicles)
        frames { panel.isShown && list.childCount == 5 }
        assertEquals(listOf("Camión 05 (7890 MNP)", "Furgoneta 01 (1234 KLM)", "Moto 03 (9012 FGH)", "Camión 02 (5678 BCD)",
            "Furgoneta 04 (3456 JKL)"), texts(list, R.id.vehicle_name))
        // Row 2 is Moto 03, whose vid is 103.
        list.getChildAt(2).performClick()
        assertEquals(103, opened())

        val mapView = view.findViewById<MapView>(R.id.map)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point form a tap on the map, which hides the panel.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(View.GONE, panel.visibility)

        f.clusterManager.onMarkerClick(item)
        // The lone Seville marker opens vid 106.
        assertEquals(106, opened())
    }

    @Test
    fun pieHasNoSliceForAZeroCount() {
        val f = openHome(0, "flota", "flota1234").page(MapFragment::class.java)
        frames { pie(f) != null }
        // flota has three vehicles in route and none stopped, so the pie has a single slice.
        assertEquals(listOf(R.string.in_route to 3), pie(f))
    }
}
