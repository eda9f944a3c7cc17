/* Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi): no gestures to switch here. */
package com.baidu.mapapi.map;

public class UiSettings {
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
