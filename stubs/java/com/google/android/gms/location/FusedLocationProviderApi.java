// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi): answers
// the fix set with LocationServices.setFix, or null when none is set.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.getFix();
    }
}
