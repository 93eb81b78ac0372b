/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: a device, not rebuilt. It hands on
 * to android.location.LocationManager (GPS, then network provider) and its last fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** The newest last fix of the platform's providers; null when there is none. */
    public AMapLocation getLastKnownLocation(String provider) {
        // This stub ignores the provider argument and always takes the newer fix of the platform's
        // GPS and network providers, whereas the AMap SDK locates by the provider it is given.
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no permission: no fix
            }
        }
        return best == null ? null : toAMapLocation(best);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener platform = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(toAMapLocation(location));
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }
        };
        listeners.put(listener, platform);
        for (String p : PROVIDERS) {
            try {
                manager.requestLocationUpdates(p, minTime, minDistance, platform, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider missing or no permission
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platform = listeners.remove(listener);
        if (platform != null) {
            manager.removeUpdates(platform);
        }
    }

    public void destroy() {
        for (LocationListener platform : listeners.values()) {
            manager.removeUpdates(platform);
        }
        listeners.clear();
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        result.resolveCity(context);
        return result;
    }
}
