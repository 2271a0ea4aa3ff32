// Stand-in for android-maps-utils 0.4 clustering (com.google.maps.android.clustering.ClusterItem): an item with a
// place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
