package com.smart.webclient.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives every Geocoder the same answers (Robolectric's own shadow keeps them per instance, and
 * the Baidu search stand-ins make a Geocoder per query); keeps the place names searched for.
 */
@Implements(Geocoder.class)
public class StaticGeocoderShadow {
    public static final List<Address> answers = new ArrayList<>();
    public static final List<String> names = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        return new ArrayList<>(answers.subList(0, Math.min(max, answers.size())));
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
        l.onGeocode(getFromLocation(lat, lng, max));
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
        names.add(name);
        l.onGeocode(getFromLocation(0, 0, max));
    }
}
