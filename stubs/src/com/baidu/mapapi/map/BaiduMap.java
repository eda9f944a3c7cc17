/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi): keeps the status (centre, its
 * screen point, zoom) and the location data set on it, which its view draws as a dot once the
 * location layer is enabled. A zoom is kept within the levels set by setMaxAndMinZoomLevel.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;

public class BaiduMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final View view;
    private final MapStatus status = new MapStatus();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapTouchListener touchListener;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private float maxZoom = Float.MAX_VALUE;
    private float minZoom = -Float.MAX_VALUE;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMapStatus(MapStatusUpdate update) {
        update.applyTo(status);
        status.zoom = Math.max(minZoom, Math.min(maxZoom, status.zoom));
        view.postInvalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.postInvalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** The own position is drawn as a plain dot whatever the configuration. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void clear() {
        locationData = null;
        view.postInvalidate();
    }
}
