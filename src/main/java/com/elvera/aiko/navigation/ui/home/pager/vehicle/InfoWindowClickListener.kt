/*
 * When a marker's info window is tapped, this builds two status lines from the activity's stored
 * vehicleRealTrack and passes them to showStateToast. The text reflects the last stored snapshot,
 * so it can lag the live vehicle.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.elvera.aiko.R
import com.elvera.aiko.utils.Utils

class InfoWindowClickListener(private val callback: InitMapCallback) : GoogleMap.OnInfoWindowClickListener {
    override fun onInfoWindowClick(marker: Marker?) {
        // Current epoch seconds minus intrack_ts. The result is read only in the stopped branch.
        val deltaStop = (System.currentTimeMillis()/1000) - (callback.activity.vehicleRealTrack.intrack_ts)
        val nowTime: String = if (callback.activity.vehicleRealTrack.intrack){
            "${callback.activity.getString(R.string.mov_since)} ${Utils.getRouteLastMoveNoDays(callback.activity.vehicleRealTrack.intrack_ts)}"
        } else{
            // 86400 is one day in seconds. A stop 90000 s ago gets the day-count wording, and a
            // stop 3600 s ago gets the plain duration.
            if (deltaStop > 86400){
                "${callback.activity.getString(R.string.stop_since)} ${Utils.getRouteLastMoveDays(callback.activity.vehicleRealTrack.intrack_ts)} ${callback.activity.getString(R.string.days)}"
            } else{
                "${callback.activity.getString(R.string.stop_since)} ${Utils.getRouteLastMoveNoDays(callback.activity.vehicleRealTrack.intrack_ts)}"
            }
        }
        // ignition_ts is read only while ignition is on. Otherwise a fixed engine-stopped string
        // is used.
        val engineTime = if (callback.activity.vehicleRealTrack.ignition){
            "${callback.activity.getString(R.string.engine_on_for)} ${Utils.getRouteLastMoveNoDays(callback.activity.vehicleRealTrack.ignition_ts)}"
        } else {
            callback.activity.getString(R.string.engine_stop_on)
        }
        callback.activity.showStateToast(nowTime, engineTime)
    }
}
