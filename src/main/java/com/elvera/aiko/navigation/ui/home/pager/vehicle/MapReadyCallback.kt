/*
 * Sets up the vehicle detail map once Google Maps hands over a ready map. It stores the map in the
 * activity and places one marker at vehicle.pos, with a title built from intrack_ts. It then
 * applies the custom_map style and centers the camera at zoom 12. A camera move the user starts by
 * gesture calls isYourFabVisible(true); the btn_center_map button calls it with false, clears the
 * map and rebuilds the same marker and listeners. Tapping the info window of a vehicle in track
 * expands the map in the view model and calls getVehiclePaths.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.annotation.SuppressLint
import android.widget.Button
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.elvera.aiko.R
import com.elvera.aiko.adapters.CustomInfoWindowLastAdapter
import com.elvera.aiko.utils.Utils
import kotlin.time.Duration.Companion.days

@SuppressLint("PotentialBehaviorOverride")
internal class MapReadyCallback(private val activity: VehicleDetailActivity) : OnMapReadyCallback {
    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(map: GoogleMap?) {
        // A null map leaves the activity and its googleMap untouched.
        if (map != null) {
            activity.googleMap = map
            // Clearing first removes anything left on the map before the vehicle marker is added.
            activity.googleMap.clear()
            activity.googleMap.setInfoWindowAdapter(CustomInfoWindowLastAdapter(activity))
            // Only REASON_GESTURE, a move the user started, calls isYourFabVisible(true); moves
            // with any other reason are ignored.
            activity.googleMap.setOnCameraMoveStartedListener {
                if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    activity.isYourFabVisible(true)
                }
            }
            activity.findViewById<Button>(R.id.btn_center_map).setOnClickListener {
                activity.isYourFabVisible(false)
                // clear() also drops the current marker, so the steps below rebuild the marker,
                // title, tag, adapter and click listener from the current vehicle data.
                activity.googleMap.clear()
                // pos[0] is passed as latitude and pos[1] as longitude, at the same zoom 12 used
                // for the first view.
                activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(activity.vehicle.pos[0], activity.vehicle.pos[1]), 12F))
                activity.googleMap.setInfoWindowAdapter(CustomInfoWindowLastAdapter(activity))
                activity.googleMap.setOnCameraMoveStartedListener {
                    if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        activity.isYourFabVisible(true)
                    }
                }
                activity.markerOp = MarkerOptions()
                activity.markerOp.position(LatLng(activity.vehicle.pos[0], activity.vehicle.pos[1]))
                // A zero intrack_ts gets the no_data title instead of a stop time.
                if(activity.vehicle.intrack_ts == 0L) {
                    activity.markerOp.title(activity.getString(R.string.no_data))
                } else {
                    // intrack_ts is compared in seconds with the current time. For example, 3,600
                    // s elapsed is below 86,400, so getRouteLastMoveNoDays formats it; 100,000 s
                    // elapsed is not, so getRouteLastMoveComplete is used.
                    if((System.currentTimeMillis() / 1000) - activity.vehicle.intrack_ts < 1.days.inWholeSeconds) {
                        activity.markerOp.title("${activity.getString(R.string.stop_since)} : ${Utils.getRouteLastMoveNoDays(activity.vehicle.intrack_ts)}")
                    } else {
                        activity.markerOp.title("${activity.getString(R.string.stop_since)} : ${Utils.getRouteLastMoveComplete(activity.vehicle.intrack_ts, activity)}")
                    }
                }
                activity.markerOp.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMap(activity, activity.vehicle.color)))
                activity.marker = activity.googleMap.addMarker(activity.markerOp)
                // The tag is "mov" only for a vehicle in track; the empty tag makes the info
                // window click below do nothing.
                activity.marker.tag = if(activity.vehicle.intrack) "mov" else ""
                activity.googleMap.setOnInfoWindowClickListener {
                    // The as? cast turns a missing or non-String tag into null, which
                    // isNullOrEmpty treats the same as the empty tag.
                    if(!(it.tag as? String).isNullOrEmpty()) {
                        activity.viewModel.setMapExpanded(true)
                        activity.getVehiclePaths()
                    }
                }
                activity.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity.context, R.raw.custom_map))
                // Opening the info window after the marker and adapter exist shows the title
                // without a tap.
                activity.marker.showInfoWindow()
            }
            val pos = LatLng(activity.vehicle.pos[0], activity.vehicle.pos[1])
            activity.markerOp = MarkerOptions()
            activity.markerOp.position(pos)
            // The first marker follows the same title, tag and click rules as the one the center
            // button rebuilds.
            if(activity.vehicle.intrack_ts == 0L) {
                activity.markerOp.title(activity.getString(R.string.no_data))
            } else {
                if((System.currentTimeMillis() / 1000) - activity.vehicle.intrack_ts < 1.days.inWholeSeconds) {
                    activity.markerOp.title("${activity.getString(R.string.stop_since)} : ${Utils.getRouteLastMoveNoDays(activity.vehicle.intrack_ts)}")
                } else {
                    activity.markerOp.title("${activity.getString(R.string.stop_since)} : ${Utils.getRouteLastMoveComplete(activity.vehicle.intrack_ts, activity)}")
                }
            }
            activity.markerOp.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMap(activity, activity.vehicle.color)))
            activity.marker = activity.googleMap.addMarker(activity.markerOp)
            activity.marker.tag = if(activity.vehicle.intrack) "mov" else ""
            activity.googleMap.setOnInfoWindowClickListener {
                if(!(it.tag as? String).isNullOrEmpty()) {
                    activity.viewModel.setMapExpanded(true)
                    activity.getVehiclePaths()
                }
            }
            activity.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity.context, R.raw.custom_map))
            // On this first setup the camera moves after the style is applied, centered on the
            // vehicle at zoom 12.
            activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 12F))
            activity.marker.showInfoWindow()
        }
    }
}
