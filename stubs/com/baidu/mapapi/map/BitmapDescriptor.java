/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a plain replacement so the app's code runs.
 * Names a marker image by its drawable resource id. Made by BitmapDescriptorFactory.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
