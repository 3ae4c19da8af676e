/*
 * Holds one device track for the route map screen; setTrack replaces it and observers of the
 * read-only track LiveData receive each new value.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvera.aiko.utils.DeviceTrack

class RouteMapViewModel : ViewModel() {
    private val _track = MutableLiveData<DeviceTrack>()
    val track: LiveData<DeviceTrack> = _track
    fun setTrack(track: DeviceTrack) {
        // Assigning value dispatches synchronously, so this must run on the main thread;
        // background callers would need postValue instead.
        _track.value = track
    }
}
