/*
 * OK handler of the shared-routes expired-token dialog. It deletes stored preferences, then calls
 * moveLogin on the activity held by SharedRoutesCallback.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

internal class SharedRoutesLogoutListener(private val callback: SharedRoutesCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.activity.prefs.deletePreferences()
        callback.activity.moveLogin()
    }
}
