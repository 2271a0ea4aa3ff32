// Stand-in for Google Play services places (com.google.android.gms.location.places.ui.PlaceAutocompleteFragment);
// places are not rebuilt. A framework fragment whose view is a plain empty View; it keeps its filter and listener,
// and the place a user would pick from the suggestions is the one a run or a test hands to selectPlace.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {

    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public AutocompleteFilter getFilter() {
        return filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** A user's pick of place from the suggestions. */
    public void selectPlace(Place place) {
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
