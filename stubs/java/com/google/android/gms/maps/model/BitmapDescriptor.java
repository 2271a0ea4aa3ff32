// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): nothing is drawn; it
// holds the drawable resource id that a marker's icon is made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The real BitmapDescriptor has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
