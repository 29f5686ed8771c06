/*
 * Stand-in for the Baidu map SDK's PoiResult: a plain replacement so the app's code runs. One page
 * of places found by PoiSearch.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    /** The places found, or null when there are none. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
