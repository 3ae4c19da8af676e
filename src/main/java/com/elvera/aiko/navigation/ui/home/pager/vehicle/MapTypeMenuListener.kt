/*
 * Applies the map type picked in the map_menu popup to the activity's googleMap. A null item or
 * any id other than hybrid, normal or satelite leaves the type unchanged. True is returned in
 * every case, so the click always counts as handled.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.google.android.gms.maps.GoogleMap
import com.elvera.aiko.R

internal class MapTypeMenuListener(private val parent: MapFabClickListener) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.hybrid -> {parent.activity.googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID}
            R.id.normal -> {parent.activity.googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL}
            R.id.satelite -> {parent.activity.googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE}
        }
        return true
    }
}
