/*
 * Stand-in for the PlacePicker of play-services-places, which no registry here serves.
 *
 * IntentBuilder builds an Intent with action ACTION_PICK_PLACE. Whatever answers it (a picker
 * activity, or a test) returns RESULT_OK with a result Intent holding these extras:
 *   EXTRA_LATITUDE  "com.google.android.gms.location.places.ui.LATITUDE"  double
 *   EXTRA_LONGITUDE "com.google.android.gms.location.places.ui.LONGITUDE" double
 *   EXTRA_ADDRESS   "com.google.android.gms.location.places.ui.ADDRESS"   String
 * getPlace reads them back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.LONGITUDE";
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.ADDRESS";

    /**
     * Null when the result carries no point.
     */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE))
            return null;
        LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place(latLng, data.getStringExtra(EXTRA_ADDRESS));
    }

    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
