/*
 * Stand-in for the AMap SDK's CameraPosition: where the map camera looks and at what zoom level.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
