/*
 * Immutable map cluster item that stores a business name, a position, distance text, a category
 * icon int and a WorkplaceInformation record. The getters hand these values back as stored, and
 * getPosition is what the clustering library reads to place the marker.
 */
package com.elvatec.chatfind.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.elvatec.chatfind.adapters.WorkplaceInformation;

public class MarkerItem implements ClusterItem {

    private final String mBusinessName;
    private final String mDistance;
    private final LatLng mPosition;
    private final WorkplaceInformation mWorkplaceInformation;
    private final int mCategoryIcon;

    /**
     * The parameter order (name, position, distance, icon, info) differs from the field order, so
     * callers must pass position second and distance third.
     */
    public MarkerItem(String businessName, LatLng latLng, String distance, int categoryIcon, WorkplaceInformation workplaceInformation) {
        mBusinessName = businessName;
        mPosition = latLng;
        mDistance = distance;
        mCategoryIcon = categoryIcon;
        mWorkplaceInformation = workplaceInformation;
    }


    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public int getCategoryIcon() {
        return mCategoryIcon;
    }

    public String getDistance() {
        return mDistance;
    }

    public WorkplaceInformation getWorkplaceInformation() {
        return mWorkplaceInformation;
    }
}
