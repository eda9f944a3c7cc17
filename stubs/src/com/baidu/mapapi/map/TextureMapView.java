/*
 * Stand-in for the Baidu map SDK's TextureMapView (com.baidu.mapapi): the map is a renderer, so
 * this is a plain view that holds the map's state, keeps the status's target screen point at its
 * centre, draws the own position as a dot and hands touches to the map's listener. The scale and
 * zoom controls are not drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class TextureMapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE6E2D6);
        dot.setColor(0xFF2F7DE1);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.getMapStatus().targetScreen.set(w / 2, h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            Point point = map.getProjection().toScreenLocation(new LatLng(data.latitude, data.longitude));
            canvas.drawCircle(point.x, point.y, 12, dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
