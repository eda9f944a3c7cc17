/* Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi). */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;

    /** customMarker: the own-position icon; null keeps the default, and nothing is drawn here. */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
    }
}
