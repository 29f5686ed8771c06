/*
 * Stand-in for the Baidu map SDK's PoiInfo: a plain replacement so the app's code runs. One place
 * found by a search: its name, address text, city and location.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
