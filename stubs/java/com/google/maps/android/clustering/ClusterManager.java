// Stand-in for android-maps-utils 0.4 clustering (com.google.maps.android.clustering.ClusterManager), over the
// stand-in GoogleMap; nothing is drawn. It keeps the items and, on cluster() and on each zoom change, groups them by
// a grid of 100-pixel cells at the camera's zoom and hands the groups to its renderer, which puts markers on the map.
// Marker and info-window taps on the map are passed on to the cluster and item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private static final double CELL_PIXELS = 100d;
    private static final double WORLD_PIXELS_AT_ZOOM_0 = 256d;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private float clusteredZoom = Float.NaN;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    /** Groups the items at the camera's zoom and has the renderer show the groups. */
    public void cluster() {
        // Grouping and rendering run at once on the calling thread, unlike the library, which
        // clusters on a background task and renders afterwards.
        clusteredZoom = map.getCameraPosition().zoom;
        double cells = WORLD_PIXELS_AT_ZOOM_0 * Math.pow(2d, clusteredZoom) / CELL_PIXELS;
        Map<String, GridCluster<T>> grid = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double x = (p.longitude + 180d) / 360d;
            double sin = Math.sin(Math.toRadians(p.latitude));
            double y = Math.max(0d, Math.min(1d, 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)));
            // Items are grouped by fixed grid cells on the Mercator world, unlike the library's
            // default, which groups items lying within a set distance of one chosen item. At zoom
            // 0 there are 2.56 cells along each side.
            String cell = (long) Math.floor(x * cells) + ":" + (long) Math.floor(y * cells);
            GridCluster<T> cluster = grid.get(cell);
            if (cluster == null) {
                cluster = new GridCluster<>();
                grid.put(cell, cluster);
            }
            cluster.items.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(grid.values()));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double latitude = 0d;
            double longitude = 0d;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            // A cluster sits at the mean of its items' positions, unlike the library's default,
            // which places it at the position of the item it was grown from.
            return new LatLng(latitude / items.size(), longitude / items.size());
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
