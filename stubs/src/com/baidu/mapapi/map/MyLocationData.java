/* Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi): the shown own position. */
package com.baidu.mapapi.map;

/**
 * Only accuracy and position are kept in this stub; the Baidu SDK's builder also takes direction
 * and speed.
 */
public class MyLocationData {
    public final float accuracy;
    public final double latitude;
    public final double longitude;

    MyLocationData(Builder builder) {
        accuracy = builder.accuracy;
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    public static class Builder {
        private float accuracy;
        private double latitude;
        private double longitude;

        public Builder accuracy(float value) {
            accuracy = value;
            return this;
        }

        public Builder latitude(double value) {
            latitude = value;
            return this;
        }

        public Builder longitude(double value) {
            longitude = value;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
