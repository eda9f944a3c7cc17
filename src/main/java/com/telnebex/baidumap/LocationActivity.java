/*
 * Lets the user pick a location on a map and returns it to the calling screen. On creation the map
 * is set up first, because the place search reads the map's status. The place list must exist
 * before the adapter is built on it, and only then does a single location fix start. The first fix
 * centres the map and reverse-geocodes that point. Each later finger lift on the map
 * reverse-geocodes whatever now sits under the screen centre. Each result refills the shared list
 * in place. A tap on a list item, or the latest geocode, sets the chosen place, and the confirm
 * button sends its city and coordinates back as a result.
 */
package com.telnebex.baidumap;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：使用百度地图实现定位
 */
public class LocationActivity extends AppCompatActivity {
    public static final int RESULT_CODE = 192;
    private ListView listView;
    private View view;
    MapAdapter adapter;

    public LocationClient mLocationClient = null;
    private MyBDAbstractLocationListener myListener = new MyBDAbstractLocationListener();

    private TextureMapView mMapView;
    private BaiduMap baiduMap;

    /**
     * Only the first fix recentres the map and starts a reverse geocode. Later fixes only move the
     * location dot, so they don't pull the map away from where the user dragged it.
     */
    boolean isFirstLoc = true;
    double mLantitude;
    double mLongtitude;

    /**
     * Screen pixel of the map centre, read once in initPoiSearch. It stays fixed while the map
     * moves under it, so each touch lift turns it into the coordinate now shown there.
     */
    Point mCenterPoint = null;
    GeoCoder mGeoCoder = null;
    LatLng mLoactionLatLng;


    /**
     * This same list instance is handed to the adapter, and the geocode listener clears and
     * refills it in place. Assigning a new list here would leave the adapter showing the old one.
     */
    List<PoiInfo> mInfoList;
    PoiInfo mCurentInfo;  //搜索、选择、定位后确定下来的地址信息
    //地理编码监听
    OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult != null) {
                if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

                }
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult != null) {
                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Each successful reverse geocode builds a fresh entry for the point itself
                    // and makes it the chosen place, replacing any earlier tap selection. That
                    // entry always goes at index 0, ahead of the nearby places.
                    mCurentInfo = new PoiInfo();
                    mCurentInfo.address = reverseGeoCodeResult.getAddress();
                    mCurentInfo.location = reverseGeoCodeResult.getLocation();
                    mCurentInfo.name = "[位置]";
                    mCurentInfo.city = reverseGeoCodeResult.getAddressDetail().city;
                    mInfoList.clear();
                    mInfoList.add(mCurentInfo);
                    // With no place list in the result, the list holds just the single entry for
                    // the point itself.
                    if (reverseGeoCodeResult.getPoiList() != null) {
                        mInfoList.addAll(reverseGeoCodeResult.getPoiList());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    //地图触摸监听
    BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            //地图触摸事件回调函数，抬起时，反Geo搜索地图中心的经纬度值

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Stays null only if the map status gave no centre point, in which case touches
                // trigger no lookup.
                if (mCenterPoint == null) {
                    return;
                }
                try {
                    // After a drag or zoom the centre pixel shows a new coordinate, and the
                    // projection converts that pixel back to latitude and longitude for the
                    // lookup.
                    LatLng mtargetLatLng = baiduMap.getProjection()
                            .fromScreenLocation(mCenterPoint);
                    mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(mtargetLatLng));
                } catch (Exception e) {

                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        mMapView = findViewById(R.id.mapView);
        listView = findViewById(R.id.list);

        initMap();

        initPoiSearch();

        // mInfoList is created in initPoiSearch, so the adapter must be built after that call or
        // it would receive null.
        adapter = new MapAdapter(this, mInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped entry becomes the place returned on confirm, and the index goes to
                // the adapter through setPosition.
                mCurentInfo = mInfoList.get(i);
                adapter.setPosition(i);
            }
        });

        view = LayoutInflater.from(this).inflate(R.layout.view_location, null);

        startLocation();

    }

    private void initPoiSearch() {
        // Starts empty, so the list shows nothing until the first reverse geocode result arrives.
        mInfoList = new ArrayList<>();
        // 地图中心点的屏幕坐标与经纬度
        mCenterPoint = baiduMap.getMapStatus().targetScreen;
        mLoactionLatLng = baiduMap.getMapStatus().target;
        // 初始化地址编码查询实例
        mGeoCoder = GeoCoder.newInstance();
        // 设置地址编码检索监听者

        mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);
    }

    //地图配置
    private void initMap() {
        mMapView.showScaleControl(false);//去除比例尺
        mMapView.showZoomControls(true);//显示缩放控件

        baiduMap = mMapView.getMap();
        // Zoom is limited to levels 4 to 21, and the map then starts at 17, inside that range.
        baiduMap.setMaxAndMinZoomLevel(21.0f, 4.0f);
        MapStatusUpdate m = MapStatusUpdateFactory.zoomTo(17);
        baiduMap.setMapStatus(m);

        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapTouchListener(touchListener);
        // Disables the tilt gesture, so the map stays flat.
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
    }


    //百度定位
    private void startLocation() {
        mLocationClient = new LocationClient(this);     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true);
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        // 5 × 60 × 1000 = 300000 ms, that is five minutes.
        option.setWifiCacheTimeOut(5*60*1000);//可选
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Works by view id. Back finishes without setting a result. Confirm does nothing while no
     * place has been chosen, so the screen stays open until a geocode result or a tap sets
     * mCurentInfo.
     */
    public void onClick(View b) {
        int vid = b.getId();
        if (vid == R.id.iv_back) {
            finish();
        } else if (vid == R.id.tv_sure && mCurentInfo != null) {
            //确定
            Map<String, String> map = new HashMap<>();
            map.put("city", mCurentInfo.getCity());
            // The coordinates are stored as text by string concatenation, for example a longitude
            // of 116.4 becomes "116.4"; the caller must parse them back.
            map.put("longitude", mCurentInfo.getLocation().longitude + "");
            map.put("latitude", mCurentInfo.getLocation().latitude + "");
            Intent i = new Intent();
            // The cast makes putExtra take the HashMap through its Serializable overload, so the
            // caller reads it back with getSerializableExtra("map").
            i.putExtra("map", (Serializable) map);
            setResult(RESULT_OK, i);
            finish();
        }
    }


    //百度定位监听
    class MyBDAbstractLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // mapView 销毁后不在处理新接收的位置
            if (bdLocation == null || mMapView == null) {
                return;
            }
            // The fix's radius becomes the accuracy circle drawn around the location dot.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                    true, null
            );

            baiduMap.setMyLocationConfigeration(config);

            mLantitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();
            LatLng latLng = new LatLng(mLantitude, mLongtitude);

            // Overwrites the map-centre coordinate stored by initPoiSearch with the latest fix.
            mLoactionLatLng = new LatLng(mLantitude, mLongtitude);

            //如果是第一次定位，移动地图到定位的位置
            if (isFirstLoc) {
                isFirstLoc = false;
                //把定位的位置设为地图中心
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(u);
                //反地理编码，获取地址信息
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(latLng));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the client stopped before the map is torn down. Setting
        // mMapView to null then makes any late fix return at the guard in onReceiveLocation.
        mLocationClient.unRegisterLocationListener(myListener);    //注销掉监听
        mLocationClient.stop(); //停止定位服务
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mGeoCoder.destroy();
        baiduMap.clear();
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map view is driven by the activity's own resume and pause callbacks.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMapView.onPause();
    }
}
