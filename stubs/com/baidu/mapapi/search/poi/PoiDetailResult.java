/*
 * Stand-in for the Baidu map SDK's PoiDetailResult: a plain replacement so the app's code runs.
 * The stand-in PoiSearch never sends one (the app asks for no place details).
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

    private final String name;
    private final String address;

    PoiDetailResult(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
