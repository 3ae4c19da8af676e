// Plain stand-in for the Google Maps SDK (com.google.android.gms.maps), not the real library:
// the real map is a renderer that needs Google Play services on the device (under Robolectric
// getMapAsync never calls back). Written from the app's calls only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera change made by CameraUpdateFactory: a new target, a new zoom (NaN keeps the current
 * one) or bounds to fit with a padding in pixels.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
