/*
 * Wraps a VehicleDetailActivity so that its googleMap property can be read and replaced through
 * get and set.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import com.google.android.gms.maps.GoogleMap

// Reference to the activity's googleMap property
internal class GoogleMapReference(private val activity: VehicleDetailActivity) {
    fun get() = activity.googleMap
    fun set(value: GoogleMap) {
        activity.googleMap = value
    }
}
