/*
 * Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi): reverse geocoding by the
 * device's android.location.Geocoder, off the main thread. The first address found gives the
 * point's address and city, and every address found is a nearby place; with none, or when the
 * geocoder fails, the result's error is RESULT_NOT_FOUND. The answer comes on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class GeoCoder {
    private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener resultListener) {
        listener = resultListener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = option.location;
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 10);
                } catch (IOException e) {
                    addresses = null;
                }
                if (addresses == null || addresses.isEmpty()) {
                    addresses = Collections.emptyList();
                    result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.address = addresses.get(0).getAddressLine(0);
                    result.addressDetail.city = addresses.get(0).getLocality();
                }
                for (Address address : addresses) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = address.getFeatureName();
                    poi.address = address.getAddressLine(0);
                    poi.city = address.getLocality();
                    poi.location = new LatLng(address.getLatitude(), address.getLongitude());
                    result.poiList.add(poi);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /** Answers that arrive after this are dropped. */
    public void destroy() {
        listener = null;
    }
}
