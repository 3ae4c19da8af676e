/*
 * Opens a popup menu anchored on the activity's fabMap and filled from map_menu. Item clicks are
 * passed to MapTypeMenuListener, which gets this listener so it can reach the activity.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.elvera.aiko.R

internal class MapFabClickListener(val activity: VehicleDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val menu = PopupMenu(activity, activity.fabMap)
        menu.menuInflater.inflate(R.menu.map_menu, menu.menu)
        menu.setOnMenuItemClickListener(MapTypeMenuListener(this))
        menu.show()
    }
}
