/*
 * Holds the vehicle and its fetched track list as LiveData. The activity writes through the
 * setters, which assign value and so belong on the main thread, and observes the read-only views.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.Vehicle

class VehicleRoutesViewModel : ViewModel() {
    private val _vehicle = MutableLiveData<Vehicle>()
    val vehicle: LiveData<Vehicle>
        get() = _vehicle
    fun setVehicle(vehicle: Vehicle) {
        _vehicle.value = vehicle
    }

    private val _tracks = MutableLiveData<List<DeviceTrack>>()

    val tracks: LiveData<List<DeviceTrack>>
        get() = _tracks

    fun setTracks(tracks: List<DeviceTrack>) {
        _tracks.value = tracks
    }

}
