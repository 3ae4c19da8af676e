/*
 * Shows the vehicles held by the activity-scoped HomeViewModel as a searchable list with dividers,
 * or a "no vehicles" message when that list is empty. Group updates from the model are passed back
 * through setVehicles. Each vehicle list that comes back is deduplicated by vid and then either
 * builds the RecyclerView and adapter or updates the existing adapter, reapplying any typed query.
 * While the fragment is resumed, a main-thread runnable asks the model to refresh every 10
 * seconds. setUpRecyclerView reads c, which only the context observer assigns, so a context must
 * arrive before the first vehicle list.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.adapters.VehiclesAdapter
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Vehicle

class VehiclesFragment : Fragment() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    internal lateinit var viewAdapter: VehiclesAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Scoped to the host activity, so sibling fragments that use activityViewModels get this same
     * model instance.
     */
    private val model: HomeViewModel by activityViewModels()
    internal lateinit var vehicleList: MutableList<Vehicle>
    private val tagName = "VehiclesFragment: "
    /**
     * Set to true only in the update branch, so the first build leaves it false and the next list
     * attaches the listener once more.
     */
    private var searchInit = false
    lateinit var prefs: Prefs
    private lateinit var groups: MutableList<Group>
    private lateinit var c: Context
    private lateinit var mainHandler: Handler

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefs = Prefs(requireContext())
        mainHandler = Handler(Looper.getMainLooper())
        // A new view needs the search listener again, also when this fragment outlived the old view.
        searchInit = false

        // Keeps the last non-null context; later nulls leave the previous value in place.
        model.context.observe(viewLifecycleOwner, Observer {
            if (it != null) c = it
        })

        model.groups.observe(viewLifecycleOwner, Observer { groups ->
            // Update the list to display
            if (groups != null) {
                this.groups = groups as MutableList<Group>
                // The model derives vehicles from these groups, and the result arrives in the
                // vehicles observer below.
                model.setVehicles(this.groups)
            }
        })

        model.vehicles.observe(viewLifecycleOwner, Observer { vehicles ->
            if (vehicles != null) {
                vehicleList = vehicles as MutableList<Vehicle>
                // Runs before the adapter sees the list, so the adapter and the empty check both
                // use the deduplicated copy.
                filterRepeatedVehicles()

                if (!searchInit) {
                    initSearchBar()
                }

                // The adapter is built only on the first non-null list for this view. Later lists
                // update it in place and reapply any typed query so the filtered view matches the
                // new data.
                if (this::viewAdapter.isInitialized && recyclerView == requireView().findViewById<RecyclerView>(R.id.vehicles_view)) {
                    viewAdapter.updateData(vehicleList)
                    if (requireView().findViewById<SearchView>(R.id.vehicles_search_view).query != null && requireView().findViewById<SearchView>(
                            R.id.vehicles_search_view
                        ).query != ""
                    ) {
                        viewAdapter.filter.filter(requireView().findViewById<SearchView>(R.id.vehicles_search_view).query)
                    }
                    viewAdapter.notifyDataSetChanged()
                    searchInit = true
                } else {
                    setUpRecyclerView()
                }
                showNoGroups()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vehicles, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Hides the toolbar's filter and refresh controls while this page is shown, then requests
        // an immediate refresh.
        model.setToolbarFilter(false)
        model.setToolbarRefresh(false)
        model.setRefresh(true)
        // run() fires right away and requests another refresh, so resuming asks for two refreshes
        // before the 10000 ms cycle starts.
        mainHandler.post(updateVehicleList)
        // Does nothing until a vehicle list has arrived. Each new list recomputes it too.
        showNoGroups()
    }

    override fun onPause() {
        super.onPause()
        // Removes the pending run, which ends the self-rescheduling chain until the next onResume.
        mainHandler.removeCallbacks(updateVehicleList)
    }

    // Requests a refresh every 10 seconds while the fragment is resumed
    private val updateVehicleList: Runnable = object : Runnable {
        override fun run() {
            model.setRefresh(true)
            mainHandler.postDelayed(this, 10000)
        }
    }

    private fun initSearchBar() {
        requireView().findViewById<SearchView>(R.id.vehicles_search_view)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Filters on every keystroke. Clearing the field filters with an empty string.
                    if (newText != null) viewAdapter.getFilter().filter(newText)
                    return false
                }

            })
    }

    private fun showNoGroups() {
        // Skips the visibility toggle until the first vehicle list has been received.
        if (this::vehicleList.isInitialized) {
            if (vehicleList.isEmpty()) {
                requireView().findViewById<SearchView>(R.id.vehicles_search_view).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.vehicles_view).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.no_vehicles).visibility = View.VISIBLE
            } else {
                requireView().findViewById<SearchView>(R.id.vehicles_search_view).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.vehicles_view).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.no_vehicles).visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the first vehicle for each vid and preserves order, so vids [3, 5, 3] become [3, 5]. A
     * null vid counts as one key.
     */
    private fun filterRepeatedVehicles() {
        val seen = HashSet<Any?>()
        val unique = ArrayList<Vehicle>()
        for (vehicle in vehicleList) {
            if (seen.add(vehicle.vid)) {
                unique.add(vehicle)
            }
        }
        // Replaces the list the model delivered with a new one, so the adapter never holds the
        // model's own list object.
        vehicleList = unique.toMutableList()
    }

    private fun setUpRecyclerView() {
        recyclerView = requireView().findViewById(R.id.vehicles_view)
        viewManager = LinearLayoutManager(c)
        viewAdapter = VehiclesAdapter(requireActivity(), c, vehicleList)
        recyclerView.apply {
            layoutManager = viewManager
            setHasFixedSize(true)
            // Keeps up to 20 off-screen item views before recycling them.
            setItemViewCacheSize(20)
            val itemDecoration = DividerItemDecoration(c, DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(AppCompatResources.getDrawable(c, R.drawable.divider_gray)!!)
            addItemDecoration(itemDecoration)
            // Padding values are raw pixels, so the visible inset varies with screen density.
            setPadding(40, 0, 40, 0)
            adapter = viewAdapter
        }
    }
}
