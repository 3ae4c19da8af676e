// Plain stand-in for the Google Maps SDK (com.google.android.gms.maps), not the real library:
// the real map is a renderer that needs Google Play services on the device (under Robolectric
// getMapAsync never calls back). Written from the app's calls only.
package com.google.android.gms.maps;

/** Receives the map from MapView.getMapAsync. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
