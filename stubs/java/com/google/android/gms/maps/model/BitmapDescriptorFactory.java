// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory): makes the
// icon value that a MarkerOptions holds; no bitmap is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
