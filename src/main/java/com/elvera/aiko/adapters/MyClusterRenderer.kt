/*
 * Draws map markers for MapFragment.MyItem entries inside a DefaultClusterRenderer. A single item
 * gets an icon bitmap that Utils builds from its vehicle, while clusters keep the default
 * rendering. clickedClusterItem can be set at construction or through setclickedClusterItem, but
 * none of the rendering methods here read it.
 */
package com.elvera.aiko.adapters

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.elvera.aiko.navigation.ui.home.pager.MapFragment
import com.elvera.aiko.utils.Utils

class MyClusterRenderer(
    val context: Context, map: GoogleMap,
    clusterManager: ClusterManager<MapFragment.MyItem>?,
    var clickedClusterItem: MapFragment.MyItem?
) : DefaultClusterRenderer<MapFragment.MyItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: MapFragment.MyItem, markerOptions: MarkerOptions) {
        // The icon is built anew each time the item is rendered and set on the options before the
        // base class handles them.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMapPrincipalMap(context, item.vehicle)))
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    override fun onClusterItemRendered(clusterItem: MapFragment.MyItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
    }

    fun setclickedClusterItem(item: MapFragment.MyItem?) {
        clickedClusterItem = item
    }

    override fun onClusterRendered(cluster: Cluster<MapFragment.MyItem>, marker: Marker) {
        super.onClusterRendered(cluster, marker)
    }


}
