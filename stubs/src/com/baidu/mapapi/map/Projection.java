/*
 * Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi): screen points to coordinates
 * around the map's centre, at 256 pixels for the world's width at zoom 0, doubling per level.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = status.target.longitude + (point.x - status.targetScreen.x) * degreesPerPixel();
        double latitude = status.target.latitude - (point.y - status.targetScreen.y) * degreesPerPixel()
                * Math.cos(Math.toRadians(status.target.latitude));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng latLng) {
        int x = (int) (status.targetScreen.x + (latLng.longitude - status.target.longitude) / degreesPerPixel());
        int y = (int) (status.targetScreen.y - (latLng.latitude - status.target.latitude) / degreesPerPixel()
                / Math.cos(Math.toRadians(status.target.latitude)));
        return new Point(x, y);
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, status.zoom));
    }
}
