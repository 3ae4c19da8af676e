/*
 * Drives the home screen's vehicles page under Robolectric and polls with frames until the UI
 * matches, so asynchronous loads need no fixed delays. The first test checks the list order, the
 * search filter, a reload seen through HomeViewModel's vehicles LiveData, opening the detail
 * screen, and a rebuilt view of the same fragment. The second test hides every group on the groups
 * page and expects the vehicles page to show only its empty state.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.navigation.ui.home.pager.vehicle.VehicleDetailActivity
import com.elvera.aiko.utils.Vehicle
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * With a 1000dp-tall screen, the RecyclerView can lay out all six rows at once, and getChildAt(1)
 * only returns rows that are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class VehiclesFragmentTest : AppTest() {
    @Test
    fun listsVisibleVehiclesSearchesRefreshesAndOpensDetail() {
        val home = openHome(1)
        val v = home.page(VehiclesFragment::class.java).requireView()
        val list = v.findViewById<RecyclerView>(R.id.vehicles_view)
        // 101 is in two groups and shows once; moving ones first, each part by name
        val all = listOf("Camión 05 (7890 MNP)", "Furgoneta 01 (1234 KLM)", "Moto 03 (9012 FGH)",
            "2468 RST", "Camión 02 (5678 BCD)", "Furgoneta 04 (3456 JKL)")
        frames { texts(list, R.id.vehicle_name) == all }
        val search = v.findViewById<SearchView>(R.id.vehicles_search_view)
        // Each query leaves one row. The first query's text appears in no shown label, so the
        // filter also matches some other field of the vehicle; "klm" shows that matching ignores
        // case.
        for ((query, hit) in listOf("RUIZ" to "Camión 02 (5678 BCD)", "klm" to "Furgoneta 01 (1234 KLM)", "Moto" to "Moto 03 (9012 FGH)")) {
            search.setQuery(query, false)
            frames { texts(list, R.id.vehicle_name) == listOf(hit) }
        }
        // Clearing the query must bring back the full list in its original order, not just the
        // last filtered result.
        search.setQuery("", false)
        frames { texts(list, R.id.vehicle_name) == all }

        var loads = 0
        // observeForever also counts the emission delivered at once for the current value, so
        // loads > 1 means at least one reload happened after subscribing.
        ViewModelProvider(home)[HomeViewModel::class.java].vehicles.observeForever { loads++ }
        // Advancing the main looper's clock by 10 s runs any refresh scheduled there without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        frames { loads > 1 }

        // Child 1 is the second row, "Furgoneta 01 (1234 KLM)", whose vid the next lines expect to
        // be 101.
        list.getChildAt(1).performClick()
        // nextStartedActivity pops the oldest started activity that has not been read yet from the
        // application shadow.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VehicleDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(101, (intent.getSerializableExtra("vehicle") as Vehicle).vid)

        // a new view of the same fragment gets the list and the search again
        val f = home.page(VehiclesFragment::class.java)
        remakeView(f)
        // requireView() is called again here and inside the wait because v and list above belong
        // to the view that existed before remakeView.
        f.requireView().findViewById<SearchView>(R.id.vehicles_search_view).setQuery("Moto", false)
        // An item count of 1 shows that the new view received both the vehicle list and a working
        // search for "Moto".
        frames { f.requireView().findViewById<RecyclerView>(R.id.vehicles_view).adapter?.itemCount == 1 }
    }

    @Test
    fun noVisibleVehicleShowsNoVehicles() {
        val home = openHome(2)
        val groups = home.page(GroupsFragment::class.java).requireView()
        // Waiting for three group rows ensures the groups have loaded before btnNothing is
        // clicked.
        frames { groups.findViewById<RecyclerView>(R.id.groups_view).childCount == 3 }
        groups.findViewById<Button>(R.id.btnNothing).performClick()
        // After the click on the groups page, tab(1) switches to the vehicles page, which must
        // show no_vehicles and hide both the list and the search.
        home.tab(1)
        val v = home.page(VehiclesFragment::class.java).requireView()
        frames { v.findViewById<View>(R.id.no_vehicles).isShown }
        assertEquals(View.GONE, v.findViewById<View>(R.id.vehicles_view).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.vehicles_search_view).visibility)
    }
}
