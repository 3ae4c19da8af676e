/*
 * Handles the share-link reply. On 200 it stores the returned url, starts sharing and lights the
 * share indicator. On 401 it asks the user to log in again, and any other code only closes the
 * loading dialog.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.elvera.aiko.R
import com.elvera.aiko.utils.LoadingDialog
import com.elvera.aiko.utils.UrlRest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the share-link request. The loading dialog is dismissed on every answer and on network
 * failure.
 */
class ShareUrlCallback(
    val activity: VehicleDetailActivity,
    private val dialog: LoadingDialog
) : Callback<UrlRest> {
    override fun onResponse(
        call: Call<UrlRest>,
        response: Response<UrlRest>
    ) {
        when {
            response.code() == 200 -> {
                // The url is stored before shareRoute is called, and the dialog is dismissed in
                // between.
                activity.shareUrl = response.body()!!.url
                dialog.dismissLoadingDialog()
                activity.shareRoute()
                // isSharing and the share_ind icon are set only after shareRoute returns.
                activity.isSharing = true
                activity.findViewById<ImageView>(R.id.share_ind).background =
                    ContextCompat.getDrawable(activity, R.drawable.ic_share)
                Log.d(activity.tagName, "Share URL obtained!")
            }
            response.code() == 401 -> {
                dialog.dismissLoadingDialog()
                val dialogBuilder = AlertDialog.Builder(activity)
                dialogBuilder.setMessage(activity.getString(R.string.token_expired))
                    .setPositiveButton("OK", ShareUrlLogoutListener(this))
                // Because the dialog is not cancelable, back or an outside tap cannot close it, so
                // OK is the only way out.
                dialogBuilder.setCancelable(false)
                val alert = dialogBuilder.create()
                alert.show()
            }
            else -> dialog.dismissLoadingDialog()
        }
    }

    /**
     * Network or conversion failures are only logged and the dialog closed. Nothing is shown to
     * the user.
     */
    override fun onFailure(call: Call<UrlRest>, t: Throwable) {
        Log.e(activity.tagName, "Error: ${t.message.toString()}")
        dialog.dismissLoadingDialog()
    }
}
