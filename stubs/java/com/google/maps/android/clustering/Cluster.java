// Stand-in for android-maps-utils 0.4 clustering (com.google.maps.android.clustering.Cluster): a group of items
// that lie close together at the map's zoom.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
