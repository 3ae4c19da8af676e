/*
 * A second dialog button listener whose click handler has an empty body.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.DialogInterface

internal object FuelCutDialogNoOpSecondListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
