/*
 * Initialises the Baidu map SDK in Application.onCreate, which runs before any activity of the
 * process.
 */
package com.telnebex.baidumap;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * 说明：地图模块的 Application，启动时初始化百度地图 SDK
 */
public class MapApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
    }
}
