// Stand-in for Google Play services places (com.google.android.gms.location.places.ui.PlaceSelectionListener):
// told the place that was picked in a PlaceAutocompleteFragment.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
