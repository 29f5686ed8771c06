/*
 * Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener: a plain replacement so the app's
 * code runs. Receives GeoCoder answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
