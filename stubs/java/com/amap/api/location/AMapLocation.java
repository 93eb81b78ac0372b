/*
 * Stand-in for the AMap location SDK's AMapLocation: a device fix, held as an
 * android.location.Location, with the city that the platform's Geocoder gives for it.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

public class AMapLocation extends Location {

    private String city;

    public AMapLocation(Location location) {
        super(location);
    }

    void resolveCity(Context context) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                city = list.get(0).getLocality();
            }
        } catch (Exception e) {
            city = null;
        }
    }

    public String getCity() {
        return city;
    }
}
