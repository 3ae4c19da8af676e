package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.widget.Button
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.elvera.aiko.R

/**
 * Follows the vehicle's track once its info window is tapped: registers the gesture, info-window
 * and centre-button listeners, then draws the track.
 */
class InitMapCallback(val activity: VehicleDetailActivity) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        map.setOnCameraMoveStartedListener(CameraMoveStartedListener(this))
        map.setOnInfoWindowClickListener(InfoWindowClickListener(this))
        activity.findViewById<Button>(R.id.btn_center_map).setOnClickListener(MapCenterClickListener(this))
        activity.updateMap()
    }
}
