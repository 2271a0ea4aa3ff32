/*
 * Shows one workplace, passed in as a parcelable extra, on a map centred on it, and draws its
 * marker through a cluster manager. The cluster manager receives the map's camera, marker and
 * info-window events so it can regroup markers and pass clicks back to this activity's cluster
 * callbacks. The inner renderer sets each marker's icon, title and snippet from its item and opens
 * its info window once drawn. The map's info-window adapter then fills the custom layout from that
 * title and snippet. Toolbar up, Back and an info-window click each close the activity with a
 * slide animation.
 */
package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.helpers.MarkerItem;
import com.elvatec.chatfind.helpers.Utils;

//activity for displaying workplaces on a map

public class WorkPlaceMapActivity extends BaseMapSetupActivity implements ClusterManager.OnClusterClickListener<MarkerItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>{

    /**
     * Created in setupMap; the renderer's constructor reads it, so it must be assigned before the
     * renderer is built.
     */
    private ClusterManager<MarkerItem> mClusterManager;
    /**
     * Read from the "workplaceDetails" extra and left null when the intent has no extras;
     * onCreate, setupMap and addMarkerItem all dereference it without a check.
     */
    private WorkplaceInformation mWorkplaceInfo;
    private Toolbar mToolbar;

    @Override
    protected void checkForIntentData() {

        if(getIntent().getExtras() != null){
            // getParcelable gives null when the key is absent, so a missing extra shows up later
            // as a null workplace.
            mWorkplaceInfo = getIntent().getExtras().getParcelable("workplaceDetails");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup the toolbar
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mWorkplaceInfo has to be set by this point, because its name becomes the toolbar title.
        getSupportActionBar().setTitle(mWorkplaceInfo.getWorkplace_name());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so that the slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void setupMap() {

        //center the camera on the workplace location
        LatLng workplaceLocation = new LatLng(mWorkplaceInfo.getWorkplace_lat(),mWorkplaceInfo.getWorkplace_lng());
        // Zoom 17 is close street level, centred on the stored latitude and longitude.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(workplaceLocation, 17));
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The Maps API requires location permission to be granted before this call and throws
        // otherwise.
        mGoogleMap.setMyLocationEnabled(true);

        //set custom adapter for the info window
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and makes the map ask
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // Getting view from the layout file
                View view = getLayoutInflater().inflate(R.layout.marker_info_window_layout, null);

                //set the values of the info window
                TextView tvDeliveryDistance = (TextView) view.findViewById(R.id.businessDistance);
                // The snippet and title were set from the item's distance and business name in
                // onBeforeClusterItemRendered.
                tvDeliveryDistance.setText(marker.getSnippet());
                TextView tvWorkplaceName = (TextView) view.findViewById(R.id.businessName);
                tvWorkplaceName.setText(marker.getTitle());
                return view;
            }
        });

        //set and enable the cluster manager so that we can cluster together nearby workplaces
        mClusterManager = new ClusterManager<MarkerItem>(this, mGoogleMap);
        // The renderer's constructor passes mClusterManager to its superclass, so this must come
        // after the assignment above.
        mClusterManager.setRenderer(new MarkerItemRenderer());

        //setup google map listeners
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        // The cluster manager decides whether a tapped marker is a cluster or a single item, and
        // for a cluster it calls onClusterClick below.
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        // Info-window taps are routed to onClusterItemInfoWindowClick with the MarkerItem behind
        // the marker.
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        //add the current workplace to the map
        addMarkerItem();
    }

    /**
     * Adds at most one item, and only when the workplace has a name and its category has an icon
     * in Utils.getBusinessMapMarkers(). Otherwise the map stays centred with no marker.
     */
    private void addMarkerItem(){

        //add the workplace marker item to the map
        if(mWorkplaceInfo.getWorkplace_name() != null) {

            String snippet = mWorkplaceInfo.getWorkplace_direction();
            LatLng latLng = new LatLng(mWorkplaceInfo.getWorkplace_lat(), mWorkplaceInfo.getWorkplace_lng());

            // The category is the key into the icon map; a null lookup skips the marker entirely.
            if (Utils.getBusinessMapMarkers().get(mWorkplaceInfo.getCategory()) != null) {
                MarkerItem markerItem = new MarkerItem(mWorkplaceInfo.getWorkplace_name(),
                        latLng, snippet, Utils.getBusinessMapMarkers().get(mWorkplaceInfo.getCategory()),
                        new WorkplaceInformation(mWorkplaceInfo.getWorkplace_id(), mWorkplaceInfo.getProfileImage(),
                                mWorkplaceInfo.getWorkplace_name(), mWorkplaceInfo.getWorkplace_address(), mWorkplaceInfo.getWorkplace_tags(), mWorkplaceInfo.getCategory(),
                                mWorkplaceInfo.getWorkplace_number(), mWorkplaceInfo.getWorkplace_address(), mWorkplaceInfo.getWorkplace_country(), mWorkplaceInfo.getWorkplace_lat(),
                                mWorkplaceInfo.getWorkplace_lng(), mWorkplaceInfo.getPins(), null, null));
                // The item carries a fresh WorkplaceInformation built from the current one, with
                // its last two arguments null.
                mClusterManager.addItem(markerItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public int getlayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public boolean onClusterClick(Cluster<MarkerItem> cluster) {

        //zoom in on the cluster
        if (mGoogleMap != null) {
            // Zoom 16 is centred on the cluster's position, which is one level wider than the
            // initial view.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    cluster.getPosition(), 16));
        }
        // Returning true consumes the click, so the map's default marker handling does not also
        // run.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MarkerItem markerItem) {
        //close the map when an info window is clicked
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Supplies per-item marker options and the threshold for grouping items into a cluster.
     */
    private class MarkerItemRenderer extends DefaultClusterRenderer<MarkerItem> {

        public MarkerItemRenderer() {
            // The application context is passed rather than the activity.
            super(getApplicationContext(), mGoogleMap, mClusterManager);
        }

        @Override
        protected void onClusterItemRendered(MarkerItem clusterItem, Marker marker) {
            // The superclass runs first, so the marker exists before its info window is opened.
            super.onClusterItemRendered(clusterItem, marker);

            //show the info window on all the markers rendered
            //also checkout onBeforeClusterItemRendered to see how we set the values of the marker window
            marker.showInfoWindow();
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {

            // The icon comes from the item's drawable resource id; the title and snippet set here
            // are read back by getInfoContents.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getCategoryIcon()))
                    .title(item.getBusinessName())
                    .snippet(item.getDistance());
        }

        /**
         * Example: three nearby items are drawn as three markers, while four collapse into one
         * cluster marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than three items.
            return cluster.getSize() > 3;
        }
    }
}
