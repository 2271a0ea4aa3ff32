/*
 * Shows a workplace's location next to the user's last known position, framing both markers on the
 * map. onCreate reads the extras itself, then sets up the toolbar and the address text. setupMap
 * adds both markers and animates the camera to their bounds, falling back to a close zoom on the
 * workplace if that animation throws. The workplace marker has a custom info window with its name
 * and distance, and tapping it hands a directions URL to the system through ACTION_VIEW.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;

import java.util.ArrayList;

public class WorkplaceProfileMapActivity extends BaseMapSetupActivity{

    private WorkplaceProfileMapActivity _this = this;
    private String mWorkplaceAddress;
    /**
     * getDouble returns 0.0 when the key is absent, so missing coordinates place the workplace at
     * 0,0.
     */
    private double mLatitude;
    private double mLongitude;
    private String mWorkplaceName;
    private Toolbar mToolbar;
    private String mWorkplaceDistance;

    @Override
    protected void checkForIntentData() {
        //get intent extras
        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            mWorkplaceAddress = bundle.getString("workplace_address");
            mWorkplaceName = bundle.getString("workplace_name");
            mLatitude = bundle.getDouble("latitude");
            mLongitude = bundle.getDouble("longitude");
            mWorkplaceDistance = bundle.getString("distance");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the extras here so that mWorkplaceAddress is set before the address view is filled
        // below.
        checkForIntentData();

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.biz_location_title));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView workplaceAddress = (TextView) findViewById(R.id.workplace_address);
        workplaceAddress.setText(mWorkplaceAddress);
    }

    @Override
    public void setupMap() {
        if(mGoogleMap != null){
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            ArrayList<Marker> markers = new ArrayList<Marker>();
            // The user's position comes from the last coordinates stored on ChatFindApplication.
            markers.add(placeUserMarker(ChatFindApplication.getLastlatitude(),ChatFindApplication.getLastlongitude()));
            markers.add(placeWorkplaceMarker(mLatitude, mLongitude));
            // Both markers are non-null here, because the map null check above also guards their
            // creation.
            fitmarkers(markers);
        }
    }

    public void zoomToWorkplaceLocation() {

        // Builds the fallback view at zoom 17 on the workplace alone.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mLatitude,mLongitude)).zoom(17).build();

        mGoogleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    public void fitmarkers(ArrayList<Marker> markers){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : markers) {
            builder.include(m.getPosition());
        }

        LatLngBounds bounds = builder.build();
        // The 200-pixel padding keeps both markers away from the map edges.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        // newLatLngBounds with padding throws when the map has not been laid out yet; the catch
        // then centres on the workplace instead.
        try {
            mGoogleMap.animateCamera(cu);
        } catch (Exception e) {
            zoomToWorkplaceLocation();
        }
    }

    @Override
    public int getlayoutId() {
        return R.layout.activity_workplace_profile_map;
    }

    public Marker placeWorkplaceMarker(double latitude, double longitude){

        // Stays null and is returned as null when there is no map.
        Marker marker = null;
        LatLng latLng = new LatLng(latitude,longitude);

        if(mGoogleMap != null){

            //set custom adapter for the info window
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Returning a non-null view here replaces the whole window, so getInfoContents is
                // not used.
                @Override
                public View getInfoWindow(Marker marker) {

                    // Getting view from the layout file
                    View view = getLayoutInflater().inflate(R.layout.workplace_custom_marker, null);

                    // The 40-pixel left margin is applied only when the inflated view carries
                    // margin layout params.
                    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(40,0,0,0);
                        view.requestLayout();
                    }

                    //set the values of the info window
                    TextView tvDeliveryDistance = (TextView) view.findViewById(R.id.workplace_distance);
                    // This adapter is set on the whole map and reads the activity's fields, not
                    // the marker's, so any opened window shows the workplace name and distance.
                    tvDeliveryDistance.setText(mWorkplaceDistance);
                    TextView tvWorkplaceName = (TextView) view.findViewById(R.id.workplace_name);
                    tvWorkplaceName.setText(mWorkplaceName);
                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.workplace_pin_marker)));
            // Opens the window immediately, without waiting for a tap.
            marker.showInfoWindow();

            // This listener is also map-wide, so a tap on any info window runs it.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    Log.d("### Info","click!");

                    //start navigation activity
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + mLatitude + "," + mLongitude));
                    // The destination is the workplace coordinates, for example
                    // "daddr=12.5,-3.25"; ACTION_VIEW lets the system choose which app opens it.
                    startActivity(intent);
                }
            });
        }
        return marker;
    }

    /**
     * Adds a plain marker with no title or snippet, and returns null when there is no map.
     */
    public Marker placeUserMarker(double latitude, double longitude){

        Marker marker = null;
        LatLng latLng = new LatLng(latitude,longitude);

        if(mGoogleMap != null){
            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location_marker)));
        }
        return marker;
    }
}
