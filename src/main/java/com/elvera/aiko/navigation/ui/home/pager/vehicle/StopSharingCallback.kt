/*
 * Handles the server reply to a request that stops route sharing. A 200 reply clears the
 * activity's isSharing flag and resets the share_ind icon to ic_share_light. A 401 reply shows a
 * token_expired dialog that cannot be cancelled, and its OK button logs out through
 * StopSharingLogoutListener. Any other code changes nothing, and failures are only logged.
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

class StopSharingCallback(val activity: VehicleDetailActivity) : Callback<SharedRoutes> {
    override fun onResponse(call: Call<SharedRoutes>, response: Response<SharedRoutes>) {
        if(response.code() == 200) {
            activity.isSharing = false
            activity.findViewById<ImageView>(R.id.share_ind).background = ContextCompat.getDrawable(activity, R.drawable.ic_share_light)
            Log.d(activity.tagName, "Finish sharing routes...")
        } else if (response.code() == 401) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.token_expired))
            builder.setPositiveButton("OK", StopSharingLogoutListener(this))
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * The SharedRoutes body is not read on any path; only the status code decides what happens.
     */
    override fun onFailure(call: Call<SharedRoutes>, t: Throwable) {
        Log.e(activity.tagName, "Error: ${t.message}")
    }
}
