// Plain stand-in for android-maps-utils (com.google.maps.android), not the real library: the
// real one only links against the Google Maps SDK, a renderer that needs Google Play services;
// this one works on the stand-in map in com.google.android.gms.maps. Written from the app's
// calls only.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;

/** Holds ClusterManager's marker collection. */
public final class MarkerManager {
    private MarkerManager() {
    }

    /**
     * The markers a ClusterManager draws. It keeps the info-window adapter it is given; the
     * stand-in map shows every window through the map's own adapter, so nothing reads it
     * (only MapFragment.addClusterInfoWindowListener, which has no caller, sets it).
     */
    public static final class Collection {
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Collection() {
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
