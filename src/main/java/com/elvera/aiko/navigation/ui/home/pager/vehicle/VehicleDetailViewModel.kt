package com.elvera.aiko.navigation.ui.home.pager.vehicle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvera.aiko.utils.Vehicle

class VehicleDetailViewModel : ViewModel() {
    /**
     * Vehicle data
     */
    // The internal MutableLiveData that stores the state of the Vehicle
    private val _vehicle = MutableLiveData<Vehicle>()

    // The external immutable LiveData for the response of the Vehicle
    val vehicle: LiveData<Vehicle>
        get() = _vehicle

    /**
     * Sets the vehicle based on vehicle passed in.
     */
    fun setVehicle(vehicle: Vehicle) {
        // LiveData's value setter must run on the main thread; observers are notified even when
        // the vehicle is unchanged.
        _vehicle.value = vehicle
    }

    /**
     * Map expanded
     */
    // The internal MutableLiveData that stores the state of the map
    private val _mapExpanded = MutableLiveData<Boolean>()

    // The external immutable LiveData for the state of the map
    val mapExpanded: LiveData<Boolean>
        get() = _mapExpanded

    /**
     * The map starts collapsed.
     */
    init {
        // Starting at false keeps mapExpanded from being null before the first setMapExpanded
        // call. The vehicle value, unlike this, stays null until setVehicle runs.
        _mapExpanded.value = false
    }

    /**
     * Sets the expanded state of the map.
     */
    fun setMapExpanded(expand: Boolean) {
        _mapExpanded.value = expand
    }
}
