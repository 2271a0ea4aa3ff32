/*
 * Shows businesses around a given coordinate as clustered markers on a Google map, and opens a
 * business profile when a marker's info window is tapped. The coordinate comes from the launching
 * intent's "latitude" and "longitude" extras, and setupMap goes on only when both were supplied.
 * Setup places the camera, installs an info window adapter and a ClusterManager, then pages
 * through the search service, adding a MarkerItem for each usable result and re-clustering after
 * each page. The renderer copies each item's name and formatted distance into the marker title and
 * snippet, which the info window adapter then shows.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.api.clients.RestClient;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.services.SearchService;
import com.elvatec.chatfind.helpers.APIHelper;
import com.elvatec.chatfind.helpers.MarkerItem;
import com.elvatec.chatfind.helpers.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapActivity extends BaseMapSetupActivity implements
        ClusterManager.OnClusterClickListener<MarkerItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>  {
    private static double MILES_KM_FACTOR = 1.60934d;
    /**
     * Read once when the class is loaded; formatDistance chooses miles or metric output by
     * comparing it with Locale.US.
     */
    private static final Locale mLocale = ChatFindApplication.getApplicationConfiguration().locale;
    private ClusterManager<MarkerItem> mClusterManager;
    private Toolbar mToolbar;
    private SearchService mSearchService;
    /**
     * Sentinel for "no coordinate". It lies outside the valid latitude and longitude ranges, so it
     * cannot match a real position, and it also serves as the default for getDoubleExtra below.
     */
    private double mInvalid = -1111d;
    private double mLatitude = mInvalid;
    private double mLongitude = mInvalid;

    @Override
    protected void checkForIntentData() {
        // With no extras, both fields keep mInvalid. With extras but a missing key, getDoubleExtra
        // also returns mInvalid, so setupMap sees the same sentinel either way.
        if(getIntent().getExtras() != null) {
            mLatitude = getIntent().getDoubleExtra("latitude", mInvalid);
            mLongitude = getIntent().getDoubleExtra("longitude", mInvalid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mToolbar= (Toolbar)findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.places_near_you));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        mSearchService = RestClient.getInstance().create(SearchService.class);
    }

    @Override
    public void setupMap() {
        // The cluster manager is built, and the businesses searched for its markers, only on this
        // branch, so when the location is missing no search is sent.
        if(mLatitude != mInvalid && mLongitude != mInvalid) {
            additionalMapSetup();
        }else {
            Toast.makeText(getApplicationContext(),
                    "Location not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void additionalMapSetup() {
        LatLng current = new LatLng(mLatitude, mLongitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 17f));
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.setMyLocationEnabled(true);

        // Returning null from getInfoWindow keeps the map's default window frame and makes it call
        // getInfoContents for the body. That body shows the snippet (the distance string) and the
        // title (the business name) that MarkerItemRenderer set on the marker.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v  = getLayoutInflater().inflate(R.layout.marker_info_window_layout, null);

                TextView distance = (TextView) v.findViewById(R.id.businessDistance);
                distance.setText(marker.getSnippet());

                TextView tvName = (TextView) v.findViewById(R.id.businessName);
                tvName.setText(marker.getTitle());

                return v;
            }
        });

        // The manager must exist before the renderer is built, because MarkerItemRenderer's
        // constructor passes mClusterManager to its superclass. Registering it as the map's
        // camera, marker-click and info-window-click listener lets it re-cluster when the camera
        // moves and send taps to onClusterClick and onClusterItemInfoWindowClick.
        mClusterManager = new ClusterManager<>(this, mGoogleMap);
        mClusterManager.setRenderer(new MarkerItemRenderer());
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        addMarkerItems();
    }

    private void addMarkerItems() {
        Map<String, String> workplaceQueryMap = new HashMap<>();
        // The position is sent as "latitude;longitude", and the search starts at page 1 with a
        // radius value of 20000.
        workplaceQueryMap.put("geoLocation", mLatitude + ";" + mLongitude);
        workplaceQueryMap.put("page", "1");
        workplaceQueryMap.put("radius", "20000");
        queryBusinessApi(workplaceQueryMap);
    }

    private void queryBusinessApi(final Map<String, String> workplaceQueryMap) {
        mSearchService.searchWorkplaces(workplaceQueryMap, new retrofit.Callback<List<Workplace>>() {
            @Override
            public void success(List<Workplace> workplaces, Response response) {
                try {
                    APIHelper.PaginationData p = APIHelper.getPaginationData(response);
                    for(Workplace wk: workplaces) {
                        if(wk.getName() != null
                                && wk.getLatitude() != null
                                && wk.getLongitude() != null) {
                            String bizDistance =
                                    formatDistance(Utils.calculateDistanceMetresOrMiles(mLatitude, mLongitude,
                                            wk.getLatitude(), wk.getLongitude()));
                            LatLng workplacePosition = new LatLng(
                                    Double.parseDouble(wk.getLatitude()),
                                    Double.parseDouble(wk.getLongitude()));
                            // The marker icon is looked up by category in
                            // Utils.getBusinessMapMarkers(). The WorkplaceInformation holds the
                            // profile data later handed to WorkPlaceProfileActivity, keeping only
                            // the first pins entry, or an empty array when there are none.
                            mClusterManager.addItem(new MarkerItem(
                                    wk.getName(),
                                    workplacePosition,
                                    bizDistance,
                                    Utils.getBusinessMapMarkers().get(wk.getCategory()),
                                    new WorkplaceInformation(
                                            wk.get_id(),
                                            wk.getProfile_img(),
                                            wk.getName(),
                                            wk.getAddress(),
                                            wk.getTags(),
                                            wk.getCategory(),
                                            wk.getNumber(),
                                            wk.getAddress(),
                                            wk.getCountry(),
                                            Double.parseDouble(wk.getLatitude()),
                                            Double.parseDouble(wk.getLongitude()),
                                            wk.getPins() == null || wk.getPins().isEmpty() ? new String[0] : wk.getPins().get(0),
                                            null,
                                            null
                                    )
                            ));
                        }
                    }

                    // Another page is requested only while the current page differs from the
                    // total, the total is non-zero and this page returned items. For example, page
                    // 1 of 3 requests page 2, and page 3 of 3 stops.
                    if (p.page != p.total && p.total != 0 && workplaces.size() != 0) {
                        Map<String, String> nextQuery = new HashMap<>();
                        nextQuery.put("geoLocation", workplaceQueryMap.get("geoLocation"));
                        nextQuery.put("radius", workplaceQueryMap.get("radius"));
                        // geoLocation and radius are copied so every page searches the same area.
                        nextQuery.put("page", String.valueOf(p.page + 1));
                        queryBusinessApi(nextQuery);
                    }

                    // The next-page request is asynchronous, so this call clusters the markers
                    // added so far without waiting for later pages.
                    mClusterManager.cluster();
                }catch(Exception ex){
                    // Errors while building the markers are ignored
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onClusterClick(Cluster<MarkerItem> cluster) {
        // Zoom closer to the cluster
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), 16f));
        // Returning true marks the click as handled, so the map skips its default marker-click
        // behaviour after the zoom.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MarkerItem markerItem) {

        Intent showWorkPlaceIntent =
                new Intent(this, WorkPlaceProfileActivity.class);
        // The details already built from the search result travel with the intent, and
        // FETCH_WORKPLACE_PROFILE goes along as false.
        showWorkPlaceIntent.putExtra("workplaceDetails",
                markerItem.getWorkplaceInformation());
        showWorkPlaceIntent.putExtra("FETCH_WORKPLACE_PROFILE", false);
        startActivity(showWorkPlaceIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private class MarkerItemRenderer extends DefaultClusterRenderer<MarkerItem> {

        public MarkerItemRenderer() {
            super(MapActivity.this.getApplicationContext(), MapActivity.this.mGoogleMap,
                    MapActivity.this.mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem markerItem,
                                                   MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerItem.getCategoryIcon()));
            markerOptions.title(markerItem.getBusinessName()).snippet(markerItem.getDistance());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // A group of 4 or more items is drawn as one cluster marker; a group of 1 to 3 shows
            // its individual markers.
            return cluster.getSize() > 3;
        }
    }

    private String formatDistance(float distance) {
        if (mLocale.equals(Locale.US)) {
            // For a US locale, metres are divided by 1609.34. For example 3218.68 m gives "2.0".
            // The unit string appended comes from the miles_away resource.
            double converted = distance / (MILES_KM_FACTOR * 1000d);
            return String.format(Locale.US, "%.1f", converted) + ChatFindApplication.getApplicationResources().getString(R.string.miles_away);
        } else {

            // Non-US distances of 1000 m or more are shown as whole kilometres through Math.round,
            // so 2499 m gives 2 and 2500 m gives 3.
            if (distance >= 1000f) {
                int dist_apprx_km = Math.round(distance / 1000);
                return String.format(this.getString(R.string.km_from_you), dist_apprx_km);
            } else {
                // Shorter distances are rounded to the nearest 10 m, with exact halves going to
                // the even multiple through Math.rint. For example, 347 m gives 350 and 345 m
                // gives 340, while 999.6 m becomes 1000 and is still shown in metres.
                distance = (float) (Math.rint(distance / 10f) * 10d);
                return String.format(this.getString(R.string.metres_from_you), (int) distance);
            }
        }
    }

    @Override
    public int getlayoutId() {
        return R.layout.activity_map;
    }
}
