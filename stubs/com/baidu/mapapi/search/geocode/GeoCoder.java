/*
 * Stand-in for the Baidu map SDK's GeoCoder: a plain replacement so the app's code runs. Reverse
 * geocoding is handed on to the platform's android.location.Geocoder (see PlatformGeocoder); the
 * answer reaches the listener on the main thread. The first address gives the address text and
 * the city (its locality); every address returned becomes one PoiInfo of the POI list.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final int MAX_RESULTS = 10;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and sends nothing, when the option has no location. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        PlatformGeocoder.fromLocation(point.latitude, point.longitude, MAX_RESULTS, new PlatformGeocoder.Answer() {
            @Override
            public void onAnswer(List<Address> addresses) {
                OnGetGeoCoderResultListener current = listener;
                if (current != null) {
                    current.onGetReverseGeoCodeResult(toResult(point, addresses));
                }
            }
        });
        return true;
    }

    /** Drops the listener: answers still on their way are not delivered. */
    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult toResult(LatLng point, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return new ReverseGeoCodeResult(point, null, null, null);
        }
        Address first = addresses.get(0);
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.city = first.getLocality();
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (Address address : addresses) {
            pois.add(PlatformGeocoder.toPoiInfo(address));
        }
        return new ReverseGeoCodeResult(point, PlatformGeocoder.addressText(first), detail, pois);
    }
}
