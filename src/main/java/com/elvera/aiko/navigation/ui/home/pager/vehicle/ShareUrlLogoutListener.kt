/*
 * OK handler of the share expired-token dialog. It deletes stored preferences, then calls
 * moveLogin on the activity held by ShareUrlCallback.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

class ShareUrlLogoutListener(private val callback: ShareUrlCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.activity.prefs.deletePreferences()
        callback.activity.moveLogin()
    }
}
