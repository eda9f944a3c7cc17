/* Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi): one place. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;

    public String getCity() {
        return city;
    }

    public LatLng getLocation() {
        return location;
    }
}
