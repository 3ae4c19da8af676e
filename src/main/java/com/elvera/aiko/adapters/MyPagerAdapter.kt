/*
 * Supplies the three pages of a ViewPager2: the map at position 0, vehicles at 1, and groups after
 * that. FragmentStateAdapter creates each page's fragment on demand.
 */
package com.elvera.aiko.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elvera.aiko.navigation.ui.home.pager.GroupsFragment
import com.elvera.aiko.navigation.ui.home.pager.MapFragment
import com.elvera.aiko.navigation.ui.home.pager.VehiclesFragment

class MyPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return 3 /*number of tabs*/
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 or 1 gets GroupsFragment, which with a count of 3 means
        // position 2.
        return when (position) {
            0 -> MapFragment()
            1 -> VehiclesFragment()
            else -> GroupsFragment()
        }
    }
}
