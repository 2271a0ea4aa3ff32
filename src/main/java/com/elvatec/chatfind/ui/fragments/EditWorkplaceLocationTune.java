/*
 * Lets the user set a workplace's main location, or one of its numbered pins, by picking an
 * autocomplete place, tapping the map or dragging the marker; all three paths write the shared
 * mLatitude and mLongitude. setInitialData has to run before the view is created, so that
 * setupMap, validate and the save code see the workplace and its starting coordinates. Choosing a
 * place also fills the address fields through geocodePlace. On done, pin 0 is saved through the
 * base class with getUpdatedWorkplaceDetails. Other pins go through
 * postWorkplacePinDetailsToServer, which on success also rewrites the locally stored pin list.
 */
package com.elvatec.chatfind.ui.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.clients.RestClient;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.GeolocationService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Call;

public class EditWorkplaceLocationTune extends BaseEditWorkplaceFragment {

	//holding controller for accounts endpoint
	private AccountsService mAccountsService;

	/**
	 * -1111 lies outside both the latitude range [-90, 90] and the longitude range [-180, 180], so
	 * it marks "no coordinate chosen" and is safe to compare with ==.
	 */
	private double mInvalid = -1111;
	private double mLatitude = mInvalid;
	private double mLongitude = mInvalid;

	/**
	 * Stays null until onMapReady and is set back to null in onDestroy, so the callers check it
	 * first.
	 */
	private GoogleMap mGoogleMap;

	private Place selectedPlace;

	private Marker marker;

	/**
	 * 0 means the workplace's main location; n > 0 means entry n - 1 of mPins.
	 */
	private int mPinNumber;

	/**
	 * Loaded only when the pin number is non-zero; each entry holds [latitude, longitude] as
	 * strings.
	 */
	private ArrayList<String[]> mPins;

	private Workplace mWorkplaceInfo;

	/**
	 * addressStr, addressCity and addressCountry stay null until geocodePlace runs, and the
	 * payload builders skip null fields.
	 */
	private String addressStr;

	private String addressCity;

	private String addressCountry;

	@Override
	protected BusinessUpdatePayload getUpdatedWorkplaceDetails(){
		// The main latitude and longitude are set only for pin 0, but pins always carries one
		// [lat, lon] entry with the current coordinates, whatever the pin number.
		BusinessUpdatePayload payload = new BusinessUpdatePayload();
		payload.setId(mWorkplaceInfo.get_id());
		if(mPinNumber == 0) {
			payload.setLatitude(getLatitude());
			payload.setLongitude(getLongitude());
		}
		Double[][] pins = new Double[1][2];
		pins[0][0] = getLatitude();
		pins[0][1] = getLongitude();
		if(addressCity != null){
			payload.setCity(addressCity);
		}
		if(addressStr != null){
			// The one address string goes into both street1 and suburb.
			payload.setStreet1(addressStr);
			payload.setSuburb(addressStr);
		}
		if(addressCountry != null){
			payload.setCountry(addressCountry);
		}
		payload.setPins(pins);
		return payload;
	}

	@Override
	protected boolean validate() {
		// Input is rejected only when both values still hold the sentinel. For example, a non-zero
		// pin with an empty pin list keeps -1111 for both, so done does nothing.
		if (mLatitude == mInvalid && mLongitude == mInvalid) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
		initMapView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.action_done:
				if(!validate()){
					// Returning false leaves the menu event unhandled, and nothing is sent.
					return false;
				}
				// Pin 0 goes through the base class save path; any other pin is posted here with its
				// one-based number.
				if(mPinNumber == 0) {
					super.onOptionsItemSelected(item);
				}else{
					// The dialog has to be showing, because updateWorkplacePinDetailsCallFinished
					// only shows its toast and pops the screen while it is.
					mProgressDialog.show();
					postWorkplacePinDetailsToServer(mPinNumber);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void geocodePlace(){
		// This blank Address stays in use when no geocoder is present or the lookup throws, for
		// example when it returns an empty list and get(0) fails; its getters then return null.
		Address address = new Address(Locale.getDefault());

		// try resolving via geocoder first
		try {
			Geocoder geocoder = new Geocoder(getContext());
			if(Geocoder.isPresent()){
				address = geocoder.getFromLocation(getLatitude(), getLongitude(), 1).get(0);
			}
		} catch (Exception e) {

		}
		// If both choices are empty, locality is null and the concatenation below writes the text
		// "null".
		String locality = !TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubLocality();
		String area = !TextUtils.isEmpty(address.getSubAdminArea()) ? address.getSubAdminArea() : address.getAdminArea();
		String countryCode = !TextUtils.isEmpty(address.getCountryCode()) ? address.getCountryCode() : "";
		String countryName = !TextUtils.isEmpty(address.getCountryName()) ? address.getCountryName() : "";
		// fall back to the user's country when the geocoder gave none
		if(countryName == null || countryName.isEmpty()){
			// The blank Address has no coordinates set, so this lookup uses the fragment's own
			// coordinates.
			countryName = ChatFindConstants.getUserCountry(getContext(), getLatitude(), getLongitude());
		}
		// With feature "12", area "County", locality "Town" and country "Land", the result is "12,
		// County, Town, Land".
		addressStr = "";
		addressStr += !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : address.getThoroughfare();
		addressStr += ", ";
		addressStr += area;
		addressStr += ", ";
		addressStr += locality;
		addressStr += ", ";
		addressStr += countryName;
		addressCity = locality;
		// The country field gets the country code, which is "" rather than null when the geocoder
		// gives none.
		addressCountry = countryCode;

		// With a place address, that address replaces the composed string and is posted at once.
		// No dialog is shown on this path, so the finish handler shows no toast and does not
		// navigate. Otherwise the address is only looked up here, not posted.
		if(selectedPlace != null && !TextUtils.isEmpty(selectedPlace.getAddress())){
			addressStr = "";
			addressStr +=  selectedPlace.getAddress();
			// The one-based pin number is passed here, as in the done action.
			postWorkplacePinDetailsToServer(mPinNumber);
		}else {
			mProgressDialog = new ProgressDialog(getContext());
			// The dialog can't be cancelled, so the user waits until a callback dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading Information");
			mProgressDialog.show();

			// The coordinates are sent as a single "lat,lng" string.
			RestClient.getInstance("https://maps.googleapis.com").create(GeolocationService.class).getLocation(getLatitude() + "," + getLongitude(), "YOUR_GOOGLE_API_KEY", new Callback<JsonElement>() {
				@Override
				public void success(JsonElement jsonElement, Response response) {
					try {
						JsonObject responseObj = jsonElement.getAsJsonObject();
						String status = responseObj.get("status").getAsString();
						// A status other than "OK", a missing field, or an empty results array
						// (where get(0) throws) keeps the locally composed addressStr.
						if (status.equals("OK")) {
							JsonArray mJsonArraySearchResults = responseObj.get("results").getAsJsonArray();
							String str = mJsonArraySearchResults.get(0).getAsJsonObject().get("formatted_address").getAsString();
							addressStr = str;
							mProgressDialog.dismiss();
						}else{
							mProgressDialog.dismiss();
						}
					} catch (Exception e) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					mProgressDialog.dismiss();
				}
			});
		}
	}

	private void initMapView() {
		// The autocomplete fragment is looked up in the activity's platform fragment manager. If
		// it is not found, the next line throws.
		PlaceAutocompleteFragment placeAutocompleteFragment = (PlaceAutocompleteFragment)
				getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete);
		placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(Place place) {
				LatLng loc = place.getLatLng();
				// Before the map is ready only the position is stored; setupMap centres on it later.
				if(marker != null){
					marker.setPosition(loc);
				}
				mLatitude = loc.latitude;
				mLongitude = loc.longitude;
				LatLng mLatLng = new LatLng(mLatitude, mLongitude);
				if(mGoogleMap != null){
					mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, (float) 17.0));
				}
				selectedPlace = place;
				geocodePlace();
			}

			@Override
			public void onError(Status status) {
				Log.d("Maps", "An error occurred: " + status);
			}
		});
		AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
				.setTypeFilter(2)
				.build();
		placeAutocompleteFragment.setFilter(typeFilter);

		// A new map fragment is swapped into R.id.map through the child manager. The map arrives
		// later through getMapAsync, and only then does setupMap run.
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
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
		if ((null == mGoogleMap)) {
			return;
		}
		// The camera is centred only on real coordinates, but the marker below is added even while
		// they still hold the sentinel.
		if (mLatitude != mInvalid && mLongitude != mInvalid) {
			LatLng mLatLng = new LatLng(mLatitude, mLongitude);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, (float) 17.0));
		}
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap.setMyLocationEnabled(false);
		mGoogleMap.setOnMapClickListener(mapClickedListener);
		mGoogleMap.setOnMarkerDragListener(markerDragListener);
		// The click and drag listeners are registered before marker is assigned. This is harmless
		// because they can only fire after this method returns.
		marker = mGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(mLatitude, mLongitude))
				.title(ChatFindApplication.getApplicationResources().getString(R.string.edit_location_marker_text))
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_my_business)));
		marker.showInfoWindow();
	}

	private GoogleMap.OnMapClickListener mapClickedListener = new GoogleMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng point) {
			marker.setPosition(point);
			mLatitude = point.latitude;
			mLongitude = point.longitude;
		}
	};

	private GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {

		@Override
		public void onMarkerDragStart(Marker draggedMarker) {
		}

		@Override
		public void onMarkerDragEnd(Marker draggedMarker) {
			LatLng dragLocation = draggedMarker.getPosition();
			mLatitude = dragLocation.latitude;
			mLongitude = dragLocation.longitude;
		}

		@Override
		public void onMarkerDrag(Marker draggedMarker) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the map stops a later place selection from moving a destroyed map's camera.
		mGoogleMap = null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_create_workplace_location_tune;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * For example, pinNumber 2 reads mPins.get(1). A pin number past the list size throws, and a
	 * non-numeric string throws NumberFormatException. An empty pin list leaves both coordinates
	 * at the sentinel.
	 */
	public void setInitialData(Workplace info, int pinNumber){
		if(pinNumber == 0){
			mLatitude = Double.parseDouble(info.getLatitude());
			mLongitude = Double.parseDouble(info.getLongitude());
		}else{
			mPins = info.getPins();
			String[] pin;
			if(mPins.size() > 0) {
				pin = mPins.get(pinNumber - 1);
				mLatitude = Double.parseDouble(pin[0]);
				mLongitude = Double.parseDouble(pin[1]);
			}
		}
		mWorkplaceInfo = info;
		mPinNumber = pinNumber;
	}

	/**
	 * Sends the current pin location and address to the server.
	 */
	private void postWorkplacePinDetailsToServer(int pinNumber){
		// The payload is built the same way as in getUpdatedWorkplaceDetails, from the current
		// coordinates and address fields.
		BusinessUpdatePayload payload = new BusinessUpdatePayload();
		double latitude = getLatitude();
		double longitude = getLongitude();
		if(pinNumber == 0) {
			payload.setLatitude(latitude);
			payload.setLongitude(longitude);
		}
		Double[][] pins = new Double[1][2];
		pins[0][0] = latitude;
		pins[0][1] = longitude;
		if(addressCity != null){
			payload.setCity(addressCity);
		}
		if(addressStr != null){
			payload.setStreet1(addressStr);
			payload.setSuburb(addressStr);
		}
		if(addressCountry != null){
			payload.setCountry(addressCountry);
		}

		// An empty user id is sent when none is stored.
		String userId = UserPreferences.getInstance().readFromPreferences("user_id", "");
		mAccountsService.updateBusiness(mWorkplaceInfo.get_id(), userId, payload).enqueue(new retrofit2.Callback<Business>() {
			@Override
			public void onResponse(Call<Business> call, retrofit2.Response<Business> response) {
				if(!response.isSuccessful()){
					// A non-2xx response ends the flow with the server's status message and leaves
					// mPins unchanged.
					updateWorkplacePinDetailsCallFinished(response.message());
					return;
				}
				updateWorkplacePinDetailsCallFinished("Updating Business Details Successful");
				// The pin at the zero-based index is overwritten, or added when it does not exist
				// yet; the local cache is then rewritten from mPins.
				if(pinNumber > 0){
					// With 2 stored pins, pin 3 gives index 2, which equals the size, so add
					// appends it; pin 5 would make add throw IndexOutOfBoundsException.
					if(pinNumber - 1 < mPins.size()) {
						mPins.set(pinNumber - 1, (new String[]{String.valueOf(mLatitude), String.valueOf(mLongitude)}));
					} else {
						mPins.add(pinNumber - 1, (new String[]{String.valueOf(mLatitude), String.valueOf(mLongitude)}));
					}

					//update pins in the database
					Thread backgroundThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The whole mPins list is serialised to JSON into mybusinesses_pins
							// for the row whose business id matches. This runs on a new thread,
							// away from the main thread.
							ContentValues values = new ContentValues();
							Gson mGson = new Gson();
							String json = mGson.toJson(mPins, new TypeToken<ArrayList<String[]>>() {}.getType());
							values.put("mybusinesses_pins", json);
							Context mContext = ChatFindApplication.getContext();
							mContext.getContentResolver().update(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI,
									values, "mybusinesses_business_id= ?", new String[]{mWorkplaceInfo.get_id()});
						}
					});
					backgroundThread.start();
				}
			}

			@Override
			public void onFailure(Call<Business> call, Throwable t) {
				updateWorkplacePinDetailsCallFinished(t.getMessage());
			}
		});
	}

	private void updateWorkplacePinDetailsCallFinished( String msg) {
		// With no showing dialog this does nothing. Otherwise it dismisses the dialog, shows the
		// message, pops this screen and resets the action bar title to the workplace name.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			getFragmentManager().popBackStack();
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mWorkplaceInfo.getName());
		}
	}

	/**
	 * Returns null until a place has been chosen from autocomplete.
	 */
	public Place getSelectedPlace(){
		return  selectedPlace;
	}
}
