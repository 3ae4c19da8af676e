/*
 * Holds the home screen's shared UI state as LiveData, each private mutable holder paired with a
 * read-only getter and a setter that replaces its value. Most setters store their argument
 * unchanged; setVehicles instead builds the vehicle list from the groups it is given. The setters
 * assign LiveData's value, so they must be called on the main thread, and observers get each new
 * value.
 */
package com.elvera.aiko.navigation.ui.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.GroupComplete
import com.elvera.aiko.utils.Vehicle

class HomeViewModel : ViewModel() {

    private val _groups = MutableLiveData<List<Group>>()
    val groups: LiveData<List<Group>> get() = _groups
    fun setGroups(new: List<Group>) { _groups.value = new }

    private val _groupsComplete = MutableLiveData<List<GroupComplete>>()
    val groupsComplete: LiveData<List<GroupComplete>> get() = _groupsComplete
    fun setGroupsComplete(new: List<GroupComplete>) { _groupsComplete.value = new }

    private val _vehicles = MutableLiveData<List<Vehicle>>()
    val vehicles: LiveData<List<Vehicle>> get() = _vehicles
    /**
     * Builds one flat vehicle list from the groups passed in, not from the stored groups value.
     */
    fun setVehicles(groups: List<Group>) {
        val aux = mutableListOf<Vehicle>()
        groups.forEach { group ->
            if (group.visible && group.vehicles != null)
                group.vehicles!!.forEach {v ->
                    v.color = group.color
                    aux.add(v)
                }
        }
        // stable sorts: in-track vehicles first, each part ordered by name
        val aux2 = if (aux.size > 0) { aux.sortedBy{ it.name.toLowerCase() }.sortedBy{ !it.intrack } } else aux
        _vehicles.value = aux2
    }

    private val _refresh = MutableLiveData<Boolean>()
    val refresh: LiveData<Boolean> get() = _refresh
    fun setRefresh(refresh: Boolean) { _refresh.value = refresh }

    private val _toolbarRefresh = MutableLiveData<Boolean>()
    val toolbarRefresh: LiveData<Boolean> get() = _toolbarRefresh
    fun setToolbarRefresh(show: Boolean) { _toolbarRefresh.value = show }

    private val _filter = MutableLiveData<Boolean>()
    val filter: LiveData<Boolean> get() = _filter
    fun setFilter (refresh: Boolean) { _filter.value = refresh }

    private val _context = MutableLiveData<Context>()
    val context: LiveData<Context> get() = _context
    fun setContext(c: Context) { _context.value = c }

    private val _toolbarFilter = MutableLiveData<Boolean>()
    val toolbarFilter: LiveData<Boolean> get() = _toolbarFilter
    fun setToolbarFilter(show: Boolean) { _toolbarFilter.value = show }

    private val _mapFirstTime = MutableLiveData<Boolean>()
    val mapFirstTime: LiveData<Boolean> get() = _mapFirstTime
    fun setMapFirstTime (refresh: Boolean) { _mapFirstTime.value = refresh }



}
