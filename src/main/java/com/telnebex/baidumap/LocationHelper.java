/*
 * Wraps one Baidu LocationClient: startLocation sets up its options, attaches the caller's
 * listener and starts it, and stopLocation stops that same client, so positions reach the listener
 * between those two calls.
 */
package com.telnebex.baidumap;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 说明：单次定位，选项同 LocationActivity，位置交给传入的监听
 */
public class LocationHelper {
    private final LocationClient mLocationClient;

    public LocationHelper(Context context) {
        // The client gets the application context, not the context passed in.
        mLocationClient = new LocationClient(context.getApplicationContext());
    }

    public void startLocation(BDAbstractLocationListener listener) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for no repeating updates.
        option.setScanSpan(0);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

    public void stopLocation() {
        mLocationClient.stop();
    }
}
