/*
 * Stand-in for the Baidu location SDK's LocationClient: a plain replacement so the app's code
 * runs. Fixes come from the platform LocationManager: start() requests updates from the "gps" and
 * "network" providers that exist, at most one per scan span, and also hands on the newest last
 * known location of those providers. Each fix is delivered to the registered listeners on the
 * main thread as a BDLocation (latitude, longitude, radius = accuracy, direction = bearing).
 * Without location permission no fixes arrive. stop() removes the updates.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        List<String> existing = manager.getAllProviders();
        long minTime = Math.max(0, option.getScanSpan());
        Location last = null;
        for (String provider : PROVIDERS) {
            if (existing == null || !existing.contains(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, minTime, 0f, platformListener, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException e) {
                // No location permission: this provider gives no fixes.
            } catch (IllegalArgumentException e) {
                // The provider went away: no fixes from it.
            }
        }
        if (last != null) {
            final Location known = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(known);
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        LocationManager manager = locationManager();
        if (manager != null) {
            try {
                manager.removeUpdates(platformListener);
            } catch (SecurityException e) {
                // Nothing was registered.
            }
        }
    }

    private LocationManager locationManager() {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(Location location) {
        if (!started || location == null) {
            return;
        }
        BDLocation fix = new BDLocation();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        fix.setRadius(location.getAccuracy());
        fix.setDirection(location.getBearing());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
