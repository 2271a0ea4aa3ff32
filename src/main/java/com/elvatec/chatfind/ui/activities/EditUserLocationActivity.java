/*
 * Lets the user move a draggable map marker for one of their location pins and save its
 * coordinates through the accounts service. The pin index and its fallback coordinates come from
 * the launching intent. Pin 0 is the home pin, and only it takes a start point from the stored
 * profile or GPS, shows a reverse-geocoded "city, country" line, and writes the result to the
 * local profile row. Once the map is ready, setupMap calls zoomToUserLocation, which fixes the
 * start point, places the marker and wires the update button. Later drags rewrite the shared
 * latToSave, lngToSave, cityToSave and countryToSave fields that updateUserLocation sends. Every
 * path out of the update reports RESULT_OK, with "updated" telling the caller whether the save
 * went through.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditUserLocationActivity extends BaseMapSetupActivity implements GoogleMap.OnMarkerDragListener {
    private Toolbar mToolbar;
    /**
     * Reference to this activity, registered as the map's marker drag listener in setupMap.
     */
    private EditUserLocationActivity activity = this;
    /**
     * Created on first use by zoomToUserLocation or onMarkerDragEnd, then reused.
     */
    private Geocoder geocoder = null;
    private TextView mLocationMessage;
    private double mLatitude;
    private double mLongitude;
    /**
     * Index of the pin being edited, read from the intent. Pin 0 is the home pin. Any other value
     * hides the address line, skips reverse geocoding and skips the local profile write.
     */
    private int mPin_number;
    private TextView mLocationAddress;


    private String mLoggedInUserId;

    private AccountsService mAccountsService;
    private LinearLayout mUserInfo;
    /**
     * Location state sent by updateUserLocation and returned to the caller. City and country are
     * filled only for pin 0, so other pins send and return them as null.
     */
    private double latToSave;
    private double lngToSave;
    private String cityToSave;
    private String countryToSave;

    /**
     * Without extras the fields keep their Java defaults: pin 0 at latitude and longitude 0.0. A
     * missing key in a present bundle also reads as 0.
     */
    @Override
    protected void checkForIntentData() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mPin_number = extras.getInt("pin_number");
            mLatitude = extras.getDouble("latitude");
            mLongitude = extras.getDouble("longitude");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_profile_location_pin));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnToEditProfile();
            }
        });

        mUserInfo = (LinearLayout) findViewById(R.id.user_info);
        mLocationAddress = (TextView) findViewById(R.id.location_address);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mLocationMessage = (TextView) findViewById(R.id.edit_user_location_message);
        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        // hide address if editing a non-home location pin
        if (mPin_number > 0) mLocationAddress.setVisibility(View.INVISIBLE);


        // Replaces the generic title set above. Pins 0 to 3 use string resources and higher pins
        // build the title with ordinal, so pin 4 becomes "5th Pin Location".
        switch (mPin_number) {
            case 0:
                getSupportActionBar().setTitle(getString(R.string.edit_profile_location_pin));
                break;
            case 1:
                getSupportActionBar().setTitle(getString(R.string.edit_profile_location_second_pin));
                break;
            case 2:
                getSupportActionBar().setTitle(getString(R.string.edit_profile_location_third_pin));
                break;
            case 3:
                getSupportActionBar().setTitle(getString(R.string.edit_profile_location_fourth_pin));
                break;
            default:
                getSupportActionBar().setTitle(ordinal(mPin_number + 1) + (" Pin Location"));
                break;
        }


    }

    @Override
    public void setupMap() {
        // The start point and marker are placed before the drag listener is attached, so the first
        // drag already reports to this activity.
        zoomToUserLocation();
        mGoogleMap.setOnMarkerDragListener(activity);

        // show zoom controls
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

    }

    /**
     * Returns without the "updated" flag or any location extras. It is used for toolbar
     * navigation, a reply with no body and a network failure.
     */
    private void returnToEditProfile() {
        Utils.hideKeyboard(getParent());
        Intent intent = getIntent();
        intent.putExtra("updated", false);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Returns the saved coordinates and the geocoded city and country in the launching intent,
     * with "updated" set to true.
     */
    private void returnToEditProfileWithUpdate() {
        Utils.hideKeyboard(getParent());
        Intent intent = getIntent();
        intent.putExtra("updated", true);
        intent.putExtra("city", cityToSave);
        intent.putExtra("country", countryToSave);
        intent.putExtra("latitude", latToSave);
        intent.putExtra("longitude", lngToSave);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Chooses the start point and stores it in latToSave and lngToSave. For pin 0 with a profile
     * row, a null city and a null country together mean GPS is used, otherwise the stored
     * coordinate strings are parsed. With no row, GPS is used. Other pins take the intent
     * coordinates. When GPS has no fix, a toast is shown and the fields keep their previous
     * values, which start at 0.0.
     */
    private void zoomToUserLocation() {

        // Check if this is for home pin
        if (mPin_number == 0) {
            // Check if the user has location info about city or country
            // and show that
            Cursor cursor = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                    new String[]{
                            "myprofile_latitude",
                            "myprofile_longitude",
                            "myprofile_city_name",
                            "myprofile_country_name"},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String city = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_city_name"));
                String country = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_country_name"));

                if (city == null && country == null) {
                    // Null city and null country
                    Location location = new GPSService(this).getLocation();
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        latToSave = latitude;
                        lngToSave = longitude;
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Location not available, please check network settings.", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } else {
                    // Not null city or country
                    String lastKnownLatitudeString = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_latitude"));
                    String lastKnownLongitudeString = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_longitude"));

                    // Double.parseDouble throws on a null or non-numeric string. Either case falls
                    // back to the coordinates passed in the intent.
                    try {
                        double lastKnownLatitude = Double.parseDouble(lastKnownLatitudeString);
                        double lastKnownLongitude = Double.parseDouble(lastKnownLongitudeString);

                        latToSave = lastKnownLatitude;
                        lngToSave = lastKnownLongitude;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        latToSave = mLatitude;
                        lngToSave = mLongitude;
                    }

                }
                cursor.close();
            } else {
                // No stored profile row
                if (cursor != null) {
                    cursor.close();
                }
                Location location = new GPSService(this).getLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    latToSave = latitude;
                    lngToSave = longitude;
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Location not available, please check network settings.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else {
            latToSave = mLatitude;
            lngToSave = mLongitude;
        }

        if (mGoogleMap != null) {
            // Zoom in to the location
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(latToSave, lngToSave))
                    .zoom(17)
                    .build();

            // placeMarker starts its own offset camera animation right after this one, and the
            // camera ends on that offset target.
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            placeMarker(latToSave, lngToSave);
        }

        // Show display user location
        if (mPin_number == 0) {
            if (geocoder == null) {
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            }
            try {
                // Asks for at most one address. This blocking call runs on the calling thread, and
                // an IOException leaves the address text and the saved city and country unchanged.
                List<Address> addresses = geocoder.getFromLocation(latToSave, lngToSave, 1);

                if (addresses != null && addresses.size() > 0) {

                    String cityName = addresses.get(0).getLocality();
                    // The displayed city falls back to the admin area when the locality is null or
                    // the text "null". The line then reads "city, country", or only the country
                    // when neither name is usable.
                    if (cityName == null || cityName.equalsIgnoreCase("null")) {
                        cityName = addresses.get(0).getAdminArea();
                    }
                    String countryName = addresses.get(0).getCountryName();
                    String userLocation = "";
                    if (cityName != null && !cityName.equalsIgnoreCase("null")) {
                        userLocation = cityName + ", " + countryName;
                    } else {
                        userLocation = addresses.get(0).getCountryName();
                    }

                    cityToSave = addresses.get(0).getLocality();
                    // The saved city uses its own fallback: the admin area replaces a null or
                    // empty locality. This can differ from the displayed name when the locality is
                    // the text "null".
                    if (cityToSave == null || cityToSave.isEmpty())
                        cityToSave = addresses.get(0).getAdminArea();

                    countryToSave = addresses.get(0).getCountryName();
                    mLocationAddress.setText(userLocation);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // User location update button listener
        ((TextView) findViewById(R.id.user_location_update_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserLocation();
            }
        });
    }

    /**
     * Sends the current coordinates plus the city and country. The server's reply decides whether
     * the activity finishes with or without the update flag, and both branches close the screen.
     */
    private void updateUserLocation() {
        try {
            final UserUpdatePayload userUpdatePayload = new UserUpdatePayload();
            userUpdatePayload.setLatitude(latToSave);
            userUpdatePayload.setLongitude(lngToSave);
            userUpdatePayload.setCity(cityToSave);
            userUpdatePayload.setCountry(countryToSave);

            mAccountsService.updateAccountBasic(mLoggedInUserId, userUpdatePayload).enqueue(new Callback<UserAccount>() {
                @Override
                public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                    if (response.body() != null) {

                        try {
                            // Only the home pin is written to the local profile row, on a
                            // background thread, using the same values just sent.
                            if (mPin_number == 0) new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContentValues values = new ContentValues();
                                    values.put("myprofile_latitude", String.valueOf(latToSave));
                                    values.put("myprofile_longitude", String.valueOf(lngToSave));
                                    values.put("myprofile_city_name", cityToSave);
                                    values.put("myprofile_country_name", countryToSave);
                                    getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, values, "myprofile_contact_id= ?",
                                            new String[]{mLoggedInUserId});
                                }
                            }).start();

                            // Update default preference as true since the user has just added
                            // his location
                            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(EditUserLocationActivity.this);
                            SharedPreferences.Editor edit = defaultPrefs.edit();
                            edit.putBoolean("IS_USER_LOCATION_AVAILABLE", true);
                            edit.apply();
                        } catch (Exception ex) {
                        }


                        returnToEditProfileWithUpdate();
                    } else {
                        returnToEditProfile();
                    }
                }

                @Override
                public void onFailure(Call<UserAccount> call, Throwable t) {

                    returnToEditProfile();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast = Toast.makeText(getApplicationContext(), "Location not available, please check network settings.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Adds a draggable marker with a title and a custom icon and opens its info window, then pans
     * with a 0.001 offset at zoom 17. It returns null if the map is not ready yet.
     */
    public Marker placeMarker(double latitude, double longitude) {
        Marker marker = null;
        LatLng latlng = new LatLng(latitude, longitude);
        if (mGoogleMap != null) {
            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latlng)
                    .title(getString(R.string.edit_location_marker_text))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location_marker))
                    .draggable(true));
            marker.showInfoWindow();

            panMap(latitude, longitude, 0.001, 17);
        }
        return marker;
    }

    /**
     * Centres the camera offsetFactor degrees north of the point, so the marker sits below the
     * screen centre. For example, latitude 10.0 with offset 0.001 aims at 10.001.
     */
    private void panMap(double latitude, double longitude, double offsetFactor, float zoomLevel) {
        double latOffset = latitude + offsetFactor;
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latOffset, longitude), zoomLevel));
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // The user info panel is hidden while dragging and shown again in onMarkerDragEnd.
        mUserInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (mGoogleMap != null) {
            mUserInfo.setVisibility(View.VISIBLE);
            // The camera first moves onto the marker. panMap then shifts it north, keeping the
            // current zoom and not resetting it to 17.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

            // Keep these values for saving
            latToSave = marker.getPosition().latitude;
            lngToSave = marker.getPosition().longitude;

            // Call the panMap
            panMap(latToSave, lngToSave, 0.001, mGoogleMap.getCameraPosition().zoom);

            // Show display user location
            if (mPin_number == 0) {
                if (geocoder == null) {
                    geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                }
                try {
                    List<Address> addresses = geocoder.getFromLocation(latToSave, lngToSave, 1);

                    if (addresses != null && addresses.size() > 0) {

                        String cityName = addresses.get(0).getLocality();
                        if (cityName == null || cityName.equalsIgnoreCase("null")) {
                            cityName = addresses.get(0).getAdminArea(); // fall back to the administrative area if there's no city available


                        }
                        String countryName = addresses.get(0).getCountryName();
                        String userLocation = "";
                        if (cityName != null && !cityName.equalsIgnoreCase("null")) {
                            userLocation = cityName + ", " + countryName;
                        } else {
                            userLocation = addresses.get(0).getCountryName();
                        }

                        cityToSave = addresses.get(0).getLocality();
                        if (cityToSave == null || cityToSave.isEmpty())
                            cityToSave = addresses.get(0).getAdminArea();

                        countryToSave = addresses.get(0).getCountryName();
                        mLocationAddress.setText(userLocation);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends an English ordinal suffix chosen by the last digit. Values ending in 11 to 13 are
     * checked on i % 100 first, so 12 gives "12th" and 112 gives "112th", while 22 gives "22nd".
     */
    private String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

    @Override
    public int getlayoutId() {
        return R.layout.edit_user_location;
    }
}
