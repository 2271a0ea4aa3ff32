// Stand-in for android-maps-utils 0.4 clustering (com.google.maps.android.clustering.view.ClusterRenderer): shows
// the groups that a ClusterManager makes, and tells which group or item a marker stands for.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    Cluster<T> getCluster(Marker marker);

    T getClusterItem(Marker marker);
}
