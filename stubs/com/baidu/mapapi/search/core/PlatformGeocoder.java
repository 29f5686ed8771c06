/*
 * Part of the stand-in for the Baidu map SDK's search services (not a Baidu type): GeoCoder and
 * PoiSearch hand their queries on to the platform's android.location.Geocoder through this class.
 * From API 33 the Geocoder's listener methods are used; before that the blocking methods run on a
 * background thread. Either way the answer is handed back on the main thread. The Context comes
 * from SDKInitializer, since the search factories take none.
 */
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlatformGeocoder {

    /** Receives a Geocoder answer on the main thread: the addresses found, or null on failure. */
    public interface Answer {
        void onAnswer(List<Address> addresses);
    }

    private PlatformGeocoder() {
    }

    /** Addresses at or near the point, as Geocoder.getFromLocation gives them. */
    public static void fromLocation(double latitude, double longitude, int maxResults, Answer answer) {
        query(true, latitude, longitude, null, maxResults, answer);
    }

    /** Addresses matching the text, as Geocoder.getFromLocationName gives them. */
    public static void fromLocationName(String locationName, int maxResults, Answer answer) {
        query(false, 0, 0, locationName, maxResults, answer);
    }

    /** The address's lines joined with ", ", or null when it has none. */
    public static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() < 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(line);
        }
        return text.length() > 0 ? text.toString() : null;
    }

    /** A PoiInfo for the address: feature name, address text, locality and position. */
    public static PoiInfo toPoiInfo(Address address) {
        PoiInfo info = new PoiInfo();
        info.name = address.getFeatureName();
        info.address = addressText(address);
        info.city = address.getLocality();
        if (address.hasLatitude() && address.hasLongitude()) {
            info.location = new LatLng(address.getLatitude(), address.getLongitude());
        }
        return info;
    }

    private static void query(final boolean reverse, final double latitude, final double longitude,
            final String locationName, final int maxResults, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            post(main, answer, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    post(main, answer, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    post(main, answer, null);
                }
            };
            try {
                if (reverse) {
                    geocoder.getFromLocation(latitude, longitude, maxResults, listener);
                } else {
                    geocoder.getFromLocationName(locationName, maxResults, listener);
                }
            } catch (RuntimeException e) {
                post(main, answer, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    addresses = reverse
                            ? geocoder.getFromLocation(latitude, longitude, maxResults)
                            : geocoder.getFromLocationName(locationName, maxResults);
                } catch (IOException e) {
                    addresses = null;
                } catch (RuntimeException e) {
                    addresses = null;
                }
                post(main, answer, addresses);
            }
        }, "PlatformGeocoder").start();
    }

    private static void post(Handler main, final Answer answer, List<Address> addresses) {
        final List<Address> copy = addresses == null ? null : new ArrayList<Address>(addresses);
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(copy);
            }
        });
    }
}
