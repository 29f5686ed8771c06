/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeOption: a plain replacement so the app's code
 * runs. The point GeoCoder.reverseGeoCode looks up.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
