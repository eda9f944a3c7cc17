/*
 * Drives LocationActivity under Robolectric with the position TestBase sets (30.25, 120.13). The
 * Android Geocoder's answers are fed through its shadow, reached by reflection inside the
 * activity's mGeoCoder. The first test expects a row for the own position followed by one per
 * nearby address, and a result for the picked row. The second expects confirming with nothing
 * found to keep the screen open, and a touch on the map to look places up again.
 */
package com.telnebex.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.telnebex.tourist_culture2.TestBase;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Host;

public class LocationActivityTest extends TestBase {

    /**
     * Builds a geocoder answer whose first address line is the district plus the name, so a row's
     * address text, such as 杭州市西湖区断桥, shows which place it came from.
     */
    private static Address place(String name, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, "杭州市西湖区" + name);
        address.setLocality("杭州市");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Renders the row afresh through the adapter, with no recycled view, and reads one TextView,
     * so the check does not depend on which rows the ListView has laid out.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOwnPlaceAndNearbyPlacesAndReturnsThePickedOne() {
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).create();
        LocationActivity activity = controller.get();
        // Set between create and start, so the answers are in place before the activity starts.
        Geocoder geocoder = ReflectionHelpers.getField(activity.mGeoCoder, "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(place("断桥", 30.259, 120.151), place("白堤", 30.257, 120.147)));
        controller.start().resume().visible();
        ListView list = activity.findViewById(R.id.list);
        // Three rows: row 0 is the own position, named [位置] and carrying the first address's line,
        // then one row per address, which puts 白堤 at index 2.
        Host.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("[位置]", row(list, 0, R.id.tv_name));
        assertEquals("杭州市西湖区断桥", row(list, 0, R.id.tv_address));
        assertEquals("白堤", row(list, 2, R.id.tv_name));
        BaiduMap map = ReflectionHelpers.getField(activity, "baiduMap");
        // The map's centre and its location dot both come from TestBase's position; 17 is the zoom
        // the screen is expected to use.
        assertEquals(30.25, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.13, map.getLocationData().longitude, 1e-9);
        assertEquals(17, map.getMapStatus().zoom, 0);

        // The view argument is null; the listener gets position 2 and id 2, which picks 白堤.
        list.performItemClick(null, 2, 2);
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a serialized Map under "map". Latitude and longitude are strings taken
        // from the picked address, 30.257 and 120.147, not from the device position.
        Map<?, ?> picked = (Map<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("map");
        assertEquals("杭州市", picked.get("city"));
        assertEquals("30.257", picked.get("latitude"));
        assertEquals("120.147", picked.get("longitude"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchingTheMapLooksUpItsCentreAndBackCloses() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // With no geocoder answers set, no current place is found. Waiting for isFirstLoc to turn
        // false makes sure the first position was handled before confirming.
        Host.waitFor(() -> activity.mCurentInfo == null && !activity.isFirstLoc);
        activity.findViewById(R.id.tv_sure).performClick();
        // Confirming with nothing picked must leave the screen open.
        assertFalse(activity.isFinishing());
        shadowOf((Geocoder) ReflectionHelpers.getField(activity.mGeoCoder, "geocoder"))
                .setFromLocation(Arrays.asList(place("孤山", 30.254, 120.142)));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5, 5) ends a touch on the map; the test expects it to trigger a
        // new lookup at the map's centre.
        activity.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Two rows this time: the own position and 孤山.
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("孤山", row(list, 1, R.id.tv_name));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
