/*
 * Stand-in for the Baidu map SDK's BaiduMap: a plain replacement so the app's code runs. Nothing
 * is drawn. The map keeps its status (centre and zoom), the device-location settings and the
 * added overlays. animateMapStatus applies the update at once and, like an animation ending,
 * tells the status listener through the main looper that the move started and finished.
 * getMapStatus, getOverlays and getMyLocationData let a test observe the map.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    private LatLng target;
    private float zoom = 12f;
    private OnMapStatusChangeListener statusListener;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private boolean destroyed;

    BaiduMap() {
    }

    /** The current centre (null until the map is first moved) and zoom level. */
    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        final MapStatus status = getMapStatus();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener registered when the move ends is told, as with a real animation.
                OnMapStatusChangeListener listener = statusListener;
                if (listener == null || destroyed) {
                    return;
                }
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device location last set with setMyLocationData, or null. */
    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
        }
    }

    /** The overlays added so far, oldest first. */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<OverlayOptions>(overlays));
    }

    /** Called by MapView.onDestroy: pending status notifications are dropped. */
    void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
