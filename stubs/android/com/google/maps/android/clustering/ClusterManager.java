// Plain stand-in for android-maps-utils (com.google.maps.android), not the real library: the
// real one only links against the Google Maps SDK, a renderer that needs Google Play services;
// this one works on the stand-in map in com.google.android.gms.maps. Written from the app's
// calls only.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups its items by distance at the map's current zoom and has its renderer draw the groups
 * (on cluster() and whenever the map's camera goes idle, if it is the map's idle listener).
 * Answers marker taps and info-window taps with the item or cluster listeners.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /** Items closer than this many pixels on the map (in both directions) share a cluster. */
    private static final double CLUSTER_DISTANCE_PX = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markerCollection = new MarkerManager.Collection();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Forgets every item; the markers stay until the next cluster(). */
    public void clearItems() {
        items.clear();
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markerCollection;
    }

    /** Markers are not animated in the stand-in, so this changes nothing. */
    public void setAnimation(boolean animate) {
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /**
     * Groups the items at the camera's zoom and redraws them: each item, in the order added,
     * that is not yet in a cluster starts one with every free item within the cluster distance
     * of it; the cluster sits at that first item's position.
     */
    public void cluster() {
        double worldSize = 256 * Math.pow(2, map.getCameraPosition().zoom);
        List<T> free = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!free.isEmpty()) {
            T first = free.get(0);
            double firstX = x(first.getPosition()) * worldSize;
            double firstY = y(first.getPosition()) * worldSize;
            List<T> members = new ArrayList<>();
            for (Iterator<T> it = free.iterator(); it.hasNext(); ) {
                T item = it.next();
                if (Math.abs(x(item.getPosition()) * worldSize - firstX) < CLUSTER_DISTANCE_PX
                        && Math.abs(y(item.getPosition()) * worldSize - firstY) < CLUSTER_DISTANCE_PX) {
                    members.add(item);
                    it.remove();
                }
            }
            clusters.add(new ItemCluster<>(first.getPosition(), members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /** A tap on one of the renderer's markers: the item listener or the cluster listener. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    /** Web Mercator x, 0 at longitude -180 and 1 at 180. */
    private static double x(LatLng position) {
        return position.longitude / 360 + 0.5;
    }

    /** Web Mercator y, 0 at the top of the world and 1 at the bottom. */
    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, position.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        ItemCluster(LatLng position, List<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
