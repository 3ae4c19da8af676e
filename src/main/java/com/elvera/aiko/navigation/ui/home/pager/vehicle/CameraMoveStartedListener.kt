/*
 * Stops the map from following the vehicle while the user drags or pinches it, then schedules a
 * return to following. It sets the activity's mapTouched flag and posts the return on the shared
 * mapHandler.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.view.View
import android.widget.Button

import com.google.android.gms.maps.GoogleMap
import com.elvera.aiko.R

class CameraMoveStartedListener(private val callback: InitMapCallback) : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(reason: Int) {
        // A user gesture stops following the vehicle for a minute
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            callback.activity.mapTouched = true
            // Clearing the handler first means repeated gestures restart the 60-second timer
            // rather than stacking restores. For example, gestures at 0 s and 40 s leave one
            // restore at 100 s.
            callback.activity.mapHandler.removeCallbacksAndMessages(null)
            callback.activity.findViewById<Button>(R.id.btn_center_map).visibility = View.VISIBLE
            // When the delay ends, the center button hides and updateMap runs with mapTouched
            // false, the same as tapping that button.
            callback.activity.mapHandler.postDelayed({
                callback.activity.findViewById<Button>(R.id.btn_center_map).visibility = View.GONE
                callback.activity.mapTouched = false
                callback.activity.updateMap()
            }, 60000)
        }
    }
}
