/*
 * Stand-in for the Baidu location SDK's BDLocationListener: a plain replacement so the app's code
 * runs. Receives the fixes a LocationClient delivers, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
