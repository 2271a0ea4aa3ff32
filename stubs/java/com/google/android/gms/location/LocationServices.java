// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices); the location fix
// is not rebuilt. The last known location is whatever a run or a test sets with setFix(Location), and none (null)
// until then.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private static volatile Location fix;

    private LocationServices() {
    }

    /** Sets the device's last known location that the stand-ins answer; null for none. */
    public static void setFix(Location location) {
        fix = location;
    }

    static Location getFix() {
        return fix;
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
