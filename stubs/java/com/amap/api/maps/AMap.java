/*
 * Stand-in for the AMap SDK's AMap, the map controller of a MapView: not a renderer. It keeps the
 * markers, the camera and the listeners in memory, moves the camera when asked (telling the camera
 * listener), finds the markers on screen through the Projection, draws the marker images and hands a
 * tap to the marker under it or to the map click listener.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    // the SDK opens on Beijing at zoom 10
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        mapView.invalidate();
        // This stub fires both callbacks at once, inside moveCamera. The SDK reports them as the
        // camera actually moves.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    /** The markers whose position lies in the region that the view shows. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker marker : markers) {
            if (marker.getPosition() != null && bounds.contains(marker.getPosition())) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    /** Metres per pixel at the camera's target and zoom. */
    public float getScalePerPixel() {
        return Projection.metresPerPixel(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The SDK's own location layer; the app draws its own location marker, so there is nothing to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    void touch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            RectF rect = iconRect(marker, projection);
            if (rect != null) {
                canvas.drawBitmap(marker.getOptions().getIcon().getBitmap(), rect.left, rect.top, null);
            }
        }
    }

    /** A tap at view pixel (x, y): the topmost marker whose image is under it, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            RectF rect = iconRect(markers.get(i), projection);
            if (rect != null && rect.contains(x, y)) {
                if (markerClickListener != null) {
                    // This stub ignores the listener's return value. In the SDK, false also lets
                    // the map centre on the marker and show its info window.
                    markerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private RectF iconRect(Marker marker, Projection projection) {
        MarkerOptions options = marker.getOptions();
        if (marker.getPosition() == null || options.getIcon() == null) {
            return null;
        }
        Bitmap bitmap = options.getIcon().getBitmap();
        Point p = projection.toScreenLocation(marker.getPosition());
        float left = p.x - options.getAnchorU() * bitmap.getWidth();
        float top = p.y - options.getAnchorV() * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }
}
