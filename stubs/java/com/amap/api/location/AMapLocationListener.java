/*
 * Stand-in for the AMap location SDK's listener: the platform's LocationListener plus the
 * callback that carries an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
