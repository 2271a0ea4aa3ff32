/*
 * Form for a workplace address split into four text fields: street, suburb, city and country.
 * Values can arrive before the view exists, so setAddress keeps them in the auto fields and
 * setInitialData keeps the Workplace, and onViewCreated applies both once the EditTexts are found.
 * Once the view exists, both setters also write straight into the fields. getAddress joins the
 * fields with ", ", setInitialData splits such a string back into the fields, and validate
 * requires all four to be non-empty.
 */
package com.elvatec.chatfind.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.helpers.Utils;

public class CreateWorkplaceLocation extends Fragment {

    /**
     * Null until onViewCreated runs, which is why the getters, validate and the setters check them
     * before use.
     */
    private EditText street = null;
    private EditText city = null;
    private EditText suburb = null;
    private EditText country = null;

    private Workplace initialData;

    /**
     * Pending autocomplete values from setAddress, replayed into the fields by onViewCreated
     * whenever a view is created.
     */
    private String autoStreet;
    private String autoCity;
    private String autoSuburb;
    private String autoCountry;

    public CreateWorkplaceLocation() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_create_workplace_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        street = (EditText) view.findViewById(R.id.street);
        city = (EditText) view.findViewById(R.id.city);
        suburb = (EditText) view.findViewById(R.id.suburb);
        country = (EditText) view.findViewById(R.id.country);

        ScrollView formView = (ScrollView) view.findViewById(R.id.cw_location_sv);
        // A confirmed single tap on the scroll view hides the soft keyboard, so tapping outside a
        // field dismisses it.
        Utils.onSingleTap(formView, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Utils.hideKeyboard(getActivity());
                return true;
            }
        });

        // Apply auto completed address parts
        if (!TextUtils.isEmpty(autoCountry)) {
            country.setText(autoCountry);
        }
        if (!TextUtils.isEmpty(autoCity)) {
            city.setText(autoCity);
        }
        if (!TextUtils.isEmpty(autoSuburb)) {
            suburb.setText(autoSuburb);
        }
        if (!TextUtils.isEmpty(autoStreet)) {
            street.setText(autoStreet);
        }
        // Applied after the auto parts, so the cached workplace address overwrites any
        // autocomplete value for the same field.
        if (initialData != null) {
            setInitialData(initialData);
        }
    }

    public String getAddress() {
        // Unlike the getters, this does not check for null, so it may only be called after
        // onViewCreated. Empty fields still add their separator, e.g. street "Main St", suburb
        // empty, city "Town", country "NZ" gives "Main St, , Town, NZ".
        return street.getText() + ", " + suburb.getText() + ", " + city.getText() + ", " + country.getText();
    }

    public String getStreet() {
        return street != null ? street.getText().toString() : null;
    }

    public String getSuburb() {
        return suburb != null ? suburb.getText().toString() : null;
    }

    public String getCity() {
        return city != null ? city.getText().toString() : null;
    }

    public String getCountry() {
        return country != null ? country.getText().toString() : null;
    }

    public boolean validate() {
        // Before the view exists, validation fails with the same mandatory-data message.
        if (street == null || suburb == null || city == null || country == null) {
            String errorMessage = getString(R.string.create_biz_mandatory_data_not_filled);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        String errorMessage;
        // TextUtils.isEmpty only rejects zero-length text, so a field holding just spaces passes.
        if (TextUtils.isEmpty(street.getText()) || TextUtils.isEmpty(suburb.getText()) || TextUtils.isEmpty(city.getText()) || TextUtils.isEmpty(country.getText())) {
            errorMessage = getString(R.string.create_biz_mandatory_data_not_filled);
        } else {
            errorMessage = null;
        }

        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The values are stored even when the fields exist, so a later onViewCreated fills a recreated
     * view with them again.
     */
    public void setAddress(String stree, String city, String suburb, String country) {
        this.autoCity = city;
        this.autoCountry = country;
        this.autoSuburb = suburb;
        this.autoStreet = stree;

        if (this.country != null) {
            this.country.setText(country);
        }
        if (this.city != null) {
            this.city.setText(city);
        }
        if (this.suburb != null) {
            this.suburb.setText(suburb);
        }
        if (this.street != null) {
            this.street.setText(stree);
        }
    }

    public void setInitialData(Workplace cachedData) {
        initialData = cachedData;

        // A null city means the view does not exist yet; the data stays in initialData and
        // onViewCreated calls back here.
        if (city == null) {
            return;
        }

        if (cachedData.getAddress() != null) {
            // Parsed from the end: the last part is the country, the second-last is the city when
            // there are more than 2 parts, and the third-last is the suburb when there are more
            // than 3. Without any ", " the string is split on single spaces instead.
            String[] addressParts = cachedData.getAddress().split(", ");
            if (addressParts.length <= 1) {
                addressParts = cachedData.getAddress().split(" ");
            }
            // Exclusive end index of the parts that make up the street, lowered as city and suburb
            // claim parts from the end.
            int remainedParts = addressParts.length -1 ;

            if (addressParts.length > 0) {
                country.setText(addressParts[addressParts.length -1]);
            }
            if (addressParts.length > 2) {
                city.setText(addressParts[addressParts.length-2]);
                remainedParts = addressParts.length -2;
            }
            if (addressParts.length > 3) {
                suburb.setText(addressParts[addressParts.length-3]);
                remainedParts = addressParts.length -3;
            }
            // Street is part 0 plus parts 1 up to remainedParts-1. For "Unit 2, 1 Main St,
            // Oldtown, Springfield, Freedonia" that is 5 parts, remainedParts 2 and street "Unit
            // 2, 1 Main St". For "Oldtown, Freedonia" the loop does not run and the street is
            // "Oldtown".
            if (addressParts.length > 1) {
                String streetStr = addressParts[0];
                for (int i = 1; i < remainedParts; i++) {
                    streetStr += (", " + addressParts[i]);
                }
                street.setText(streetStr);
            }
        }
    }

}
