/*
 * Stand-in for the Baidu map SDK's MapStatus: a plain replacement so the app's code runs. A
 * snapshot of the map's centre (null until the map is first moved) and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
