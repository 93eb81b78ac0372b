/*
 * Stand-in for the AMap SDK's Marker: a marker on the map, with its position and the object the app
 * hangs on it.
 */
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final MarkerOptions options;
    private final View mapView;
    private LatLng position;
    private Object object;

    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
        this.position = options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        mapView.invalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
