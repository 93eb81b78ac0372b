/*
 * Stand-in for the AMap SDK's VisibleRegion: the part of the earth that the map view shows.
 */
package com.amap.api.maps.model;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
