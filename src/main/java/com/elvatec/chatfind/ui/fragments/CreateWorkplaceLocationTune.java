/*
 * Map step where the user pins a workplace's coordinates. The position lives in mLatitude and
 * mLongitude, with -1111 meaning unset, and can come from setInitialData,
 * setCurrentLocationIfNeed, a place picked in the address autocomplete bar, a tap on the map or a
 * marker drag. The map loads asynchronously in a child SupportMapFragment; when it is ready,
 * setupMap centres on any stored position and adds a draggable marker, so choices made earlier
 * only change the stored coordinates. Callers read the result through getLatitude, getLongitude
 * and getSelectedPlace.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;

import java.lang.ref.WeakReference;

public class CreateWorkplaceLocationTune extends Fragment {
    /**
     * Held weakly so onCreateView hands back the same inflated view while it is still reachable,
     * instead of inflating the layout again.
     */
    private WeakReference<View> viewRef;
    private GoogleMap mGoogleMap;// The real google map handler
    private CreateWorkplaceActivity mActivity;

    /**
     * -1111 lies outside both the latitude range -90..90 and the longitude range -180..180, so it
     * cannot clash with a real coordinate; checks compare it exactly against mInvalid.
     */
    private double mLatitude = -1111;// Current latitude
    private double mLongitude = -1111;// Current longitude

    private Marker marker;

    private String bizName;
    private Place selectedPlace;

    private double mInvalid = -1111;

    public CreateWorkplaceLocationTune() {
        mLatitude = mInvalid;
        mLongitude = mInvalid;
    }

    /**
     * Needed by the info window adapter to inflate the marker's bubble; without it the default
     * info window is used.
     */
    public void setActivity(CreateWorkplaceActivity activity){
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewRef == null || viewRef.get() == null){
            View view = inflater.inflate(R.layout.fragment_create_workplace_location_tune, container, false);
            viewRef = new WeakReference<View>(view);
            View searchBar = view.findViewById(R.id.map_searchbar);
            searchBar.setVisibility(View.VISIBLE);
        }

        return viewRef.get();
    }

    /**
     * Only the name is kept here, as the marker title that setupMap uses. An existing marker is
     * moved to the application's last known location.
     */
    public void setBizData(Context context, String name, String address) {
        this.bizName = name;

        if (marker != null) {
            marker.setPosition(new LatLng(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMapView();
    }

    private void initMapView() {
        // The autocomplete fragment is looked up through the activity's platform FragmentManager,
        // so it must already be there by the time onViewCreated runs or the cast result is null
        // and the next call throws.
        PlaceAutocompleteFragment mapSearchBar = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete);
        mapSearchBar.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LatLng latlng = place.getLatLng();
                // Before the map is ready only the position is stored; setupMap centres on it later.
                if (marker != null) {
                    marker.setPosition(latlng);
                }
                mLatitude = latlng.latitude;
                mLongitude = latlng.longitude;
                LatLng location = new LatLng(mLatitude, mLongitude);

                if (mGoogleMap != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
                }

                // Kept so getSelectedPlace can return the full place the user chose, not only its
                // coordinates.
                selectedPlace = place;
            }

            @Override
            public void onError(Status status) {
                Log.d("Maps", "An error occurred: " + status);
            }
        });
        // Restricts autocomplete suggestions to addresses.
        AutocompleteFilter typeFilter = new AutocompleteFilter
                .Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .build();

        mapSearchBar.setFilter(typeFilter);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // A new map fragment replaces whatever sits in the map container each time the view is set
        // up.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setupMap();
            }
        });
    }

    private void setupMap() {
        if (mGoogleMap == null) {
            return;
        }
        // The camera moves to zoom 17 only when a position is set; otherwise the map keeps its
        // default camera.
        if (mLatitude != mInvalid && mLongitude != mInvalid) {
            LatLng location = new LatLng(mLatitude, mLongitude);

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
        }

        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setMyLocationEnabled(false);
        mGoogleMap.setOnMapClickListener(mapClickedListener);
        mGoogleMap.setOnMarkerDragListener(markerDragListener);

        // getInfoWindow supplies the whole bubble. When it returns null because no activity was
        // set, the map asks getInfoContents, which also returns null, so the default window is
        // shown.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindowContainer = null;
                if (mActivity != null) {
                    infoWindowContainer = mActivity.getLayoutInflater().inflate(R.layout.add_biz_custom_marker, null);

                    if (infoWindowContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) infoWindowContainer.getLayoutParams());
                        // setMargins takes pixels, so this is a 20-pixel left margin whatever the
                        // screen density.
                        marginLayoutParams.setMargins(20, 0, 0, 0);
                        infoWindowContainer.requestLayout();
                    }
                }
                return infoWindowContainer;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The marker is added even when no position is set. LatLng clamps the -1111 latitude into
        // -90..90 and wraps the longitude, while mLatitude and mLongitude keep the sentinel until
        // the user taps or drags.
        marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(mLatitude, mLongitude))
                .title(bizName)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_my_business)));

        // The info window is opened at once instead of waiting for a tap on the marker.
        marker.showInfoWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a late place selection does not move the camera of a destroyed map.
        mGoogleMap = null;
    }

    /**
     * Registered only in setupMap, which creates the marker in the same call, so marker is set
     * whenever a click arrives.
     */
    private GoogleMap.OnMapClickListener mapClickedListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng point) {
            // Move the marker to the clicked point
            marker.setPosition(point);
            mLatitude = point.latitude;
            mLongitude = point.longitude;
        }
    };

    private GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {

        @Override
        public void onMarkerDragStart(Marker arg0) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
             // Only the drag end updates the coordinates; intermediate drag events are ignored.
             LatLng latlng = marker.getPosition();
             mLatitude = latlng.latitude;
             mLongitude = latlng.longitude;
        }

        @Override
        public void onMarkerDrag(Marker arg0) {
        }
    };

    /**
     * Fills in the position only while it is still unset, so it never overrides initial data or a
     * user's choice. It does not move the marker or camera, so it has a visible effect only before
     * setupMap runs.
     */
    public void setCurrentLocationIfNeed(LatLng location) {
        if (location != null && mLatitude == mInvalid && mLongitude == mInvalid) {
            mLatitude = location.latitude;
            mLongitude = location.longitude;
        }
    }

    /**
     * Narrowed to float, which keeps about 7 significant digits: a longitude near 150 is stored in
     * steps of about 0.000015 degrees. An unset position returns -1111.0.
     */
    public float getLatitude() {
        return (float) mLatitude;
    }

    public float getLongitude() {
        return (float) mLongitude;
    }

    /**
     * Double.parseDouble throws on a null or non-numeric string. Like setCurrentLocationIfNeed,
     * this only changes the stored values and has a visible effect only before setupMap runs.
     */
    public void setInitialData(Workplace cachedData) {
        mLatitude = Double.parseDouble(cachedData.getLatitude());
        mLongitude = Double.parseDouble(cachedData.getLongitude());
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

}
