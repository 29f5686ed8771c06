/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: a plain replacement so the app's code
 * runs. The image is not loaded; the descriptor keeps the resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
