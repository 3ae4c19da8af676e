/*
 * Applies a fresh vehicle snapshot to the detail screen. On 200 with a body it replaces the
 * activity's vehicleRealTrack, copies pos into lat and lng, redraws the map and refreshes the text
 * and icon views. Other listeners, such as the info-window one, later read this same stored
 * object. A 401 opens an expired-token dialog whose OK logs out, while other codes and failures
 * are only logged.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.elvera.aiko.R
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.VehicleRealTrack

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VehicleRealTrackCallback(val activity: VehicleDetailActivity) : Callback<VehicleRealTrack> {
    override fun onResponse(call: Call<VehicleRealTrack>, response: Response<VehicleRealTrack>) {
        when {
            response.code() == 200 -> {
                if (response.body() != null) {
                    // The snapshot is replaced before lat and lng are derived, so updateMap below
                    // sees the new coordinates.
                    activity.vehicleRealTrack = response.body()!!
                    activity.vehicleRealTrack.lat = activity.vehicleRealTrack.pos[0].toDouble()
                    activity.vehicleRealTrack.lng = activity.vehicleRealTrack.pos[1].toDouble()
                    // Runs only after lat and lng are set. It is the same call the camera and
                    // center-button listeners use to resume following.
                    activity.updateMap()
                    activity.checkTimePosTsToChangeTextColor()
                    activity.findViewById<TextView>(R.id.valueBattery).text = "${activity.vehicleRealTrack.ebat} V"
                    activity.findViewById<TextView>(R.id.valueSpeed).text = "${activity.vehicleRealTrack.speed} km/h"
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale. The pattern comes from the format_float resource, applied to odo
                    // after Utils.getKilometers.
                    activity.findViewById<TextView>(R.id.valueOdo).text = "${String.format(
                        Locale.ENGLISH,
                        activity.getString(R.string.format_float),
                        Utils.getKilometers(activity.vehicleRealTrack.odo)
                    )} km"
                    // The timer text is based on pos_ts, the position time, not on intrack_ts.
                    activity.updateTextTimer(
                        Utils.getRouteLastMoveComplete(
                            activity.vehicleRealTrack.pos_ts,
                            activity
                        )
                    )
                    activity.findViewById<TextView>(R.id.txtDataTime).text =
                        Utils.getRouteDateFormat(activity.vehicleRealTrack.pos_ts)
                    // Shows the raw pos values joined by a comma, not the converted lat and lng.
                    activity.findViewById<TextView>(R.id.valuePos).text =
                        "${activity.vehicleRealTrack.pos[0]},${activity.vehicleRealTrack.pos[1]}"
                    activity.findViewById<TextView>(R.id.valueAltitude).text = "${activity.vehicleRealTrack.altitude} m"
                    // Copied from the snapshot before the lock icon is chosen. It is also what the
                    // log line below prints.
                    activity.isIgnitionLock = activity.vehicleRealTrack.ignition_lock
                    if (activity.isIgnitionLock) {
                        activity.findViewById<ImageView>(R.id.block_ind).background = ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_baseline_lock_24
                        )
                    } else {
                        activity.findViewById<ImageView>(R.id.block_ind).background = ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_baseline_lock_open_24
                        )
                    }
                    // intrack picks the play or stop icon. The same flag picks moving or stopped
                    // wording in the info-window text.
                    if (activity.vehicleRealTrack.intrack) {
                        activity.findViewById<ImageView>(R.id.state).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_play_arrow)
                    } else {
                        activity.findViewById<ImageView>(R.id.state).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_stop)
                    }
                    // Only a driver name of exactly one space counts as no driver and shows the
                    // light icon. An empty string or any other value shows the solid person icon.
                    if (activity.vehicleRealTrack.drivername == " ") {
                        activity.findViewById<ImageView>(R.id.driver).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_person_light)
                    } else {
                        activity.findViewById<ImageView>(R.id.driver).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_person)
                    }
                }
                // Runs on every 200. With no body it logs the isIgnitionLock left from the
                // previous snapshot.
                Log.d(activity.tagName, "GetIgnition lock is ${activity.isIgnitionLock}")
            }
            response.code() == 401 -> {
                val dialog = AlertDialog.Builder(activity)
                dialog.setMessage(activity.getString(R.string.token_expired))
                    .setPositiveButton("OK", VehicleRealTrackLogoutListener(this))
                // Not cancelable, so OK, which clears preferences and goes to login, is the only
                // way to close it.
                dialog.setCancelable(false)
                val alert = dialog.create()
                alert.show()
            }
        }
    }

    /**
     * A failure leaves the previous snapshot and all views unchanged.
     */
    override fun onFailure(call: Call<VehicleRealTrack>, t: Throwable) {
        Log.e(activity.tagName, "Error: ${t.message.toString()}")
    }
}
