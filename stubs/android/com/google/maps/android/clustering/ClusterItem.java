// Plain stand-in for android-maps-utils (com.google.maps.android), not the real library: the
// real one only links against the Google Maps SDK, a renderer that needs Google Play services;
// this one works on the stand-in map in com.google.android.gms.maps. Written from the app's
// calls only.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Something ClusterManager places on the map. */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
