/*
 * Stand-in for the Baidu map SDK's PoiSearch: a plain replacement so the app's code runs. A city
 * search is handed on to the platform's android.location.Geocoder (see PlatformGeocoder) as the
 * text "<city> <keyword>"; each address found becomes one PoiInfo. Pages hold 10 places: page n
 * asks the Geocoder for 10 * (n + 1) addresses and answers the last 10 of them. The answer reaches
 * the listener on the main thread; nothing is sent after destroy().
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_SIZE = 10;

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and sends nothing, when the option has no keyword or after destroy(). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
            return false;
        }
        String text = option.keyword.trim();
        if (option.city != null && !option.city.trim().isEmpty()) {
            text = option.city.trim() + " " + text;
        }
        final int first = Math.max(0, option.pageNum) * PAGE_SIZE;
        PlatformGeocoder.fromLocationName(text, first + PAGE_SIZE, new PlatformGeocoder.Answer() {
            @Override
            public void onAnswer(List<Address> addresses) {
                OnGetPoiSearchResultListener current = listener;
                if (destroyed || current == null) {
                    return;
                }
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                if (addresses != null) {
                    for (int i = first; i < addresses.size(); i++) {
                        pois.add(PlatformGeocoder.toPoiInfo(addresses.get(i)));
                    }
                }
                current.onGetPoiResult(new PoiResult(pois.isEmpty() ? null : pois));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
