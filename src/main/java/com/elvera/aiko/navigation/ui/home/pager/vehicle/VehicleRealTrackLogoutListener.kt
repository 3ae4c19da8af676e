/*
 * OK handler of the real-track expired-token dialog. It deletes stored preferences, then calls
 * moveLogin on the activity held by VehicleRealTrackCallback.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

internal class VehicleRealTrackLogoutListener(private val callback: VehicleRealTrackCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.activity.prefs.deletePreferences()
        callback.activity.moveLogin()
    }
}
