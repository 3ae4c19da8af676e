/*
 * OK handler of the expired token dialog: it clears the stored preferences first and then sends
 * the user to login.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

internal class IgnitionLockLogoutListener(private val parent: IgnitionLockCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        parent.activity.prefs.deletePreferences()
        parent.activity.moveLogin()
    }
}
