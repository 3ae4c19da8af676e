/*
 * Shows a spinner dialog that back presses and outside taps can't close, and hides it on request.
 */
package com.elvera.aiko.utils

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/**
 * Non-cancelable progress dialog shown while a request is running.
 */
class LoadingDialog(private val activity: Activity) {
    /**
     * Null until startLoadingDialog runs; each start replaces it, so dismiss reaches only the
     * newest dialog.
     */
    private var dialog: AlertDialog? = null

    fun startLoadingDialog() {
        dialog = AlertDialog.Builder(activity)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .show()
    }

    fun dismissLoadingDialog() {
        // Does nothing if no dialog was started.
        dialog?.dismiss()
    }
}
