/*
 * Handles the server reply to an ignition lock change request from VehicleDetailActivity. A 200
 * reply stores the requested state in the activity and swaps the block_ind icon between the locked
 * and open drawables. A 401 reply shows the token_expired dialog, which cannot be cancelled, so
 * only its OK button closes it, and OK logs the user out through IgnitionLockLogoutListener. Any
 * other code changes nothing, and transport failures are only logged.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.elvera.aiko.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IgnitionLockCallback(val activity: VehicleDetailActivity, private val ig: Boolean) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The flag changes only after a 200 reply, so isIgnitionLock always holds a state the
        // server accepted and never just the requested one.
        if(response.code() == 200) {
            activity.isIgnitionLock = ig
            if(activity.isIgnitionLock) {
                activity.findViewById<ImageView>(R.id.block_ind).background = ContextCompat.getDrawable(activity, R.drawable.ic_baseline_lock_24)
            } else {
                activity.findViewById<ImageView>(R.id.block_ind).background = ContextCompat.getDrawable(activity, R.drawable.ic_baseline_lock_open_24)
            }
            Log.d(activity.tagName, "PutIgnition lock is ${activity.isIgnitionLock}")
        } else if(response.code() == 401) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.token_expired))
            builder.setPositiveButton("OK", IgnitionLockLogoutListener(this))
            builder.setCancelable(false)
            builder.show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e(activity.tagName, "Error: ${t.message}")
    }
}
