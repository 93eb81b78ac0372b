/*
 * Stand-in for the AMap SDK's Projection: between points on the earth and pixels of the map view,
 * in Web Mercator with 256-pixel tiles (the world is 256 * 2^zoom pixels wide) around the camera.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {

    private static final double EARTH_RADIUS = 6378137;

    private final double world;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Only the camera's target and zoom set the mapping, so screen points ignore any bearing or
     * tilt, which the SDK's projection also applies.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.world = 256 * Math.pow(2, camera.zoom);
        this.centerX = x(camera.target.longitude);
        this.centerY = y(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    /** metres on the ground that one pixel spans at the given latitude */
    static float metresPerPixel(CameraPosition camera) {
        return (float) (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(camera.target.latitude))
                / (256 * Math.pow(2, camera.zoom)));
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude) - centerX + width / 2.0),
                (int) Math.round(y(latLng.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = centerX + point.x - width / 2.0;
        double py = centerY + point.y - height / 2.0;
        double n = Math.PI - 2 * Math.PI * py / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), px / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, topLeft.longitude),
                new LatLng(topLeft.latitude, bottomRight.longitude)));
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
