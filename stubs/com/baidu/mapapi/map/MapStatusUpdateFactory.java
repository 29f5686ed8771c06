/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: a plain replacement so the app's code
 * runs. Builds the updates that BaiduMap.animateMapStatus applies.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }
}
