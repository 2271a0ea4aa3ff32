package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elvatec.chatfind.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base for the map screens. It sets the subclass layout, reads the intent through
 * checkForIntentData, puts a map fragment into R.id.map and calls setupMap once the map is ready.
 */
public abstract class BaseMapSetupActivity extends AppCompatActivity {

    /**
     * Null until the map fragment reports the map is ready, so subclasses read it from setupMap
     * or later.
     */
    protected GoogleMap mGoogleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before anything else so subclasses can look up their views right
        // after calling super.onCreate.
        setContentView(getlayoutId());

        checkForIntentData();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setupMap();
            }
        });
    }

    /**
     * Reads the launching intent into the subclass fields; runs before the map is requested.
     */
    protected abstract void checkForIntentData();

    /**
     * Called once mGoogleMap is set.
     */
    public abstract void setupMap();

    public abstract int getlayoutId();
}
