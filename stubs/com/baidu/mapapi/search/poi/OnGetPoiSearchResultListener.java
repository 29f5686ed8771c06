/*
 * Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener: a plain replacement so the app's
 * code runs. Receives PoiSearch answers on the main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
