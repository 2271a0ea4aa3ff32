package com.elvatec.chatfind.helpers;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device location from the GPS or network provider and keeps listening for updates
 * until closeGPS is called. Without a fix the coordinates stay at -1, the value
 * ChatFindApplication and the "latitude"/"longitude" preferences use for "unknown".
 */
public class GPSService extends Service implements LocationListener {

    // Updates at most every minute, or after moving 10 metres.
    private static final long MIN_TIME_BETWEEN_UPDATES = 60000L;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10f;

    private final Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    /**
     * -1 means unknown until a location arrives. setLocation always replaces both coordinates
     * together.
     */
    private double mLatitude = -1;
    private double mLongitude = -1;
    private boolean mListening = false;

    /**
     * True once a location has been found.
     */
    public boolean isLocationAvailable = false;

    /**
     * Used as a plain object built with a context; onBind returns null.
     */
    public GPSService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the last known location of the enabled providers (GPS first) and starts listening
     * for updates; null when location permission is missing or no provider has a fix.
     */
    public Location getLocation() {
        // With neither fine nor coarse permission, nothing is requested and the current location,
        // possibly null, is returned.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return mLocation;
        }
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if (mLocationManager == null) {
            return mLocation;
        }

        try {
            boolean registered = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Updates are registered once per listening period. Later calls only read last
                // known locations until closeGPS resets mListening.
                if (!mListening) {
                    // Callbacks arrive on the main thread, whichever thread calls getLocation.
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    registered = true;
                }
                Location lastKnown = mLocationManager.getLastKnownLocation(provider);
                // GPS is tried first, so its last known location wins. A location already held is
                // replaced only by updates, never by a last known one.
                if (lastKnown != null && mLocation == null) {
                    setLocation(lastKnown);
                }
            }
            // Stays false when no provider is enabled, so the next call tries to register again.
            mListening |= registered;
        } catch (SecurityException | IllegalArgumentException e) {
            // permission withdrawn or provider missing: keep what we have
        }
        return mLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Stops the location updates started by getLocation.
     */
    public void closeGPS() {
        if (mLocationManager != null) {
            // Removes this listener from every provider it was registered with.
            mLocationManager.removeUpdates(this);
        }
        mListening = false;
    }

    private void setLocation(Location location) {
        mLocation = location;
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        isLocationAvailable = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            setLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
