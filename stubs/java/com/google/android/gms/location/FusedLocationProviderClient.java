// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient): answers
// the fix set with LocationServices.setFix, or null when none is set.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return new Task<Location>(LocationServices.getFix());
    }
}
