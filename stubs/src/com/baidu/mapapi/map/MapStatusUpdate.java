/* Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi): a new centre or zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    void applyTo(MapStatus status) {
        if (target != null) {
            status.target = target;
        }
        if (zoom != null) {
            status.zoom = zoom;
        }
    }
}
