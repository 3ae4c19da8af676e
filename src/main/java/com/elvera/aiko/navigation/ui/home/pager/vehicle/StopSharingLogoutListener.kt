/*
 * OK handler of the expired token dialog after stopping sharing: clears the preferences, then
 * opens login.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

internal class StopSharingLogoutListener(private val parent: StopSharingCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        parent.activity.prefs.deletePreferences()
        parent.activity.moveLogin()
    }
}
