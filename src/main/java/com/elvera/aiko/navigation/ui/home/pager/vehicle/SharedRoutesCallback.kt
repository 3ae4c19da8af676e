/*
 * Updates the activity's sharing state from a count of shared routes. A positive numshare sets
 * isSharing and shows the solid share icon, while zero or less shows the light icon. A 401 opens a
 * non-cancelable expired-token dialog whose OK logs out, and other codes and failures are only
 * logged.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.elvera.aiko.R
import com.elvera.aiko.utils.SharedRoutes

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SharedRoutesCallback(val activity: VehicleDetailActivity) : Callback<SharedRoutes> {
    override fun onResponse(call: Call<SharedRoutes>, response: Response<SharedRoutes>) {
        when {
            response.code() == 200 -> {
                if (response.body() != null){
                    val routes = response.body()!!
                    // isSharing is only ever set to true here. A count of 0 changes the icon but
                    // leaves the flag as it was.
                    if (routes.numshare > 0){
                        activity.isSharing = true
                        activity.findViewById<ImageView>(R.id.share_ind).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_share)
                        Log.d(activity.tagName, "Sharing ${routes.numshare.toString()} routes")
                    }
                    else {
                        activity.findViewById<ImageView>(R.id.share_ind).background =
                            ContextCompat.getDrawable(activity, R.drawable.ic_share_light)
                    }
                }
                // Logged on every 200, including one with no body, in which case nothing else
                // changes.
                Log.d(activity.tagName, "Sharing routes...")
            }
            response.code() == 401 -> {
                val dialog = AlertDialog.Builder(activity)
                dialog.setMessage(activity.getString(R.string.token_expired))
                    .setPositiveButton("OK", SharedRoutesLogoutListener(this))
                // Not cancelable, so OK, which clears preferences and goes to login, is the only
                // way out.
                dialog.setCancelable(false)
                val alert = dialog.create()
                alert.show()
            }
        }
    }

    /**
     * On failure the indicator and flag keep their previous state.
     */
    override fun onFailure(call: Call<SharedRoutes>, t: Throwable) {
        Log.e(activity.tagName, "Error: ${t.message.toString()}")
    }
}
