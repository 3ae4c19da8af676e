/*
 * Tests the groups tab on a tall screen (h1000dp) so every row is laid out. It checks rows sorted
 * ignoring accents, vehicle counts that include descendants, per-group colour dots, and two levels
 * of expand and collapse. It also checks check boxes that cascade to descendants and save
 * visible_groups, the all and none buttons, and the saved choice reaching the vehicles tab. The
 * flota account checks that a group whose parent names no group becomes a root.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.AppTest
import com.elvera.aiko.R
import com.elvera.aiko.adapters.GroupsAdapter
import com.elvera.aiko.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class GroupsFragmentTest : AppTest() {
    /**
     * distinct and sorted, so duplicates and order in the saved list don't affect the comparison.
     */
    private fun saved() = Prefs(RuntimeEnvironment.getApplication()).getVisibleGroups("visible_groups")!!.distinct().sorted()
    /**
     * Reads only rows currently laid out, which the tall screen makes all of them.
     */
    private fun checks(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.checkbox).isChecked }

    /** Taps the title of row [i] of [list], checks its arrow and returns its nested list. */
    private fun expand(list: RecyclerView, i: Int, nested: Int, title: Int, arrowUp: Boolean): RecyclerView {
        val row = list.getChildAt(i)
        row.findViewById<View>(title).performClick()
        val sub = row.findViewById<RecyclerView>(nested)
        // Waits until the nested list is shown or hidden as wanted and, when opening, has rows.
        frames { sub.isShown == arrowUp && (!arrowUp || sub.childCount > 0) }
        // The arrow's background must come from ic_arrow_up when open and ic_arrow_down when
        // closed.
        assertEquals(if (arrowUp) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down,
            shadowOf(row.findViewById<View>(R.id.imgDataArrow).background).createdFromResId)
        return sub
    }

    @Test
    fun treeSortedIgnoringAccentsWithCountsExpandsAndCollapses() {
        val home = openHome(2)
        val list = home.page(GroupsFragment::class.java).requireView().findViewById<RecyclerView>(R.id.groups_view)
        // Ébano falls between Andalucía and Madrid, so É sorts as E.
        frames { texts(list, R.id.group_name) == listOf("Andalucía Sur", "Ébano Logística", "Madrid Centro") }
        // Madrid: its 101, 102, child's 103, grandchild's 104; Ébano: 101 and child's 105
        assertEquals(listOf("1 Vehicles", "2 Vehicles", "4 Vehicles"), texts(list, R.id.group_did))
        // red, orange, blue: each row's dot has its own group's colour
        assertEquals(listOf(0xFFFF0000.toInt(), 0xFFFFA500.toInt(), 0xFF0000FF.toInt()),
            (0 until list.childCount).map { tint(list.getChildAt(it).findViewById<View>(R.id.group_color).background) })
        // Madrid is row 2 after sorting and has one child, which has one child.
        val children = expand(list, 2, R.id.group_vehicles_view, R.id.title_layout, true)
        assertEquals(listOf("Reparto Norte"), texts(children, R.id.vehicle_name))
        assertEquals(listOf("2 Vehicles"), texts(children, R.id.driver_name))
        val grandchildren = expand(children, 0, R.id.group_vehicles_view2, R.id.title_layout2, true)
        assertEquals(listOf("Turno de noche"), texts(grandchildren, R.id.vehicle_name))
        assertEquals(listOf("1 Vehicles"), texts(grandchildren, R.id.driver_name))
        // A second tap on the title collapses the group again and turns the arrow down.
        expand(list, 2, R.id.group_vehicles_view, R.id.title_layout, false)

        // Madrid's row bound again to the leaf Andalucía, as the list does when it reuses a row
        val row = list.findViewHolderForAdapterPosition(2) as GroupsAdapter.GroupHolder
        (list.adapter as GroupsAdapter).bindViewHolder(row, 0)
        // A leaf hides its arrow but keeps its space.
        assertEquals(View.INVISIBLE, row.imgArrow.visibility)
        row.touchLayout.performClick()
        // Tapping a leaf must not open the expandable area, even on a row bound before to a group
        // with children.
        assertEquals(View.GONE, row.expandableLayout.visibility)

        // a new view of the same fragment gets the tree again
        val f = home.page(GroupsFragment::class.java)
        // Detach then attach keeps the fragment but builds a new view, whose adapter must be
        // filled again.
        remakeView(f)
        frames { f.requireView().findViewById<RecyclerView>(R.id.groups_view).adapter?.itemCount == 3 }
    }

    @Test
    fun checksCascadeAreSavedAndReachTheVehicles() {
        val home = openHome(2)
        val v = home.page(GroupsFragment::class.java).requireView()
        val list = v.findViewById<RecyclerView>(R.id.groups_view)
        frames { list.childCount == 3 }
        val children = expand(list, 2, R.id.group_vehicles_view, R.id.title_layout, true)
        val grandchildren = expand(children, 0, R.id.group_vehicles_view2, R.id.title_layout2, true)
        // All six gids are saved from the first load, before any tap.
        assertEquals(listOf("1", "11", "111", "2", "21", "3"), saved())

        // Unchecking Madrid (gid 1) also unchecks 11 and 111 and drops all three: 1, 11, 111, 2,
        // 21, 3 becomes 2, 21, 3.
        list.getChildAt(2).findViewById<CheckBox>(R.id.checkbox).performClick()
        frames { checks(children) == listOf(false) && checks(grandchildren) == listOf(false) }
        assertEquals(listOf("2", "21", "3"), saved())
        list.getChildAt(2).findViewById<CheckBox>(R.id.checkbox).performClick()
        frames { checks(children) == listOf(true) && checks(grandchildren) == listOf(true) }
        assertEquals(listOf("1", "11", "111", "2", "21", "3"), saved())
        // Unchecking child 11 drops 11 and its child 111 but leaves parent 1 saved: 1, 2, 21, 3.
        children.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        frames { checks(grandchildren) == listOf(false) }
        assertEquals(listOf("1", "2", "21", "3"), saved())

        v.findViewById<Button>(R.id.btnNothing).performClick()
        frames { checks(list) == listOf(false, false, false) }
        assertEquals(listOf<String>(), saved())
        v.findViewById<Button>(R.id.btnAll).performClick()
        frames { checks(list) == listOf(true, true, true) }
        assertEquals(listOf("1", "11", "111", "2", "21", "3"), saved())
        // Rebinding through all and none must not add item decorations; there is still one.
        assertEquals(1, list.itemDecorationCount)

        // Andalucía off: leaving the tab restores the saved choice into the model
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        // Switching to tab 1 loads the saved choice into the model. Five vehicles remain, and only
        // the one held by Andalucía alone is gone.
        home.tab(1)
        val vehicles = home.page(VehiclesFragment::class.java).requireView().findViewById<RecyclerView>(R.id.vehicles_view)
        frames { texts(vehicles, R.id.vehicle_name) == listOf("Camión 05 (7890 MNP)", "Furgoneta 01 (1234 KLM)",
            "Moto 03 (9012 FGH)", "Camión 02 (5678 BCD)", "Furgoneta 04 (3456 JKL)") }
    }

    @Test
    fun parentNamingNoGroupMakesARoot() {
        // The flota account's data holds a group whose parent names no group; that group must
        // still appear among the roots.
        val home = openHome(2, "flota", "flota1234")
        val list = home.page(GroupsFragment::class.java).requireView().findViewById<RecyclerView>(R.id.groups_view)
        frames { texts(list, R.id.group_name) == listOf("Dos", "Ébano", "Faro") }
    }
}
