/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a plain replacement so the app's code runs.
 * A change to apply to the map: a new centre, a new zoom level, or both (null leaves that part
 * unchanged). Made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
