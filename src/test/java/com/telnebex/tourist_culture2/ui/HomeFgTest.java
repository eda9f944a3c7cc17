/*
 * Runs MainActivity's home tab against the stub server with TestBase's position. It checks how
 * HomeFg turns the position and the home data into banners, navigation entries and goods rows, and
 * how it reports a non-200 status, unreadable JSON and a network failure. It also checks that a
 * denied or interrupted location request still loads the data without a position, and which page
 * or tab each tap opens. Tests replace the server's answers with answer() before start or before a
 * refresh. Then loaded() waits for the goods list and lays both lists out, so their rows can be
 * read and clicked.
 */
package com.telnebex.tourist_culture2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnebex.tourist_culture2.App;
import com.telnebex.tourist_culture2.R;
import com.telnebex.tourist_culture2.TestBase;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Host;

public class HomeFgTest extends TestBase {
    /**
     * Both location permissions, in the order given to onRequestPermissionsResult below.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private ActivityController<MainActivity> controller;
    private HomeFg home;

    @Before
    public void noUpdate() throws Exception {
        // Every test starts with the version check answering versionCode 1, so no update offer
        // comes in over the home screen.
        answer("App/index/getcode", "{\"status\":200,\"data\":{\"versionCode\":1}}");
    }

    private HomeFg start() {
        // setup runs create, start, resume and visible, so HomeFg is attached and its first
        // requests are under way.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get().homeFg;
        return home;
    }

    /**
     * Robolectric does not lay out the lists on its own. After the goods count is reached,
     * measure(0, 0) measures with an unspecified spec and layout gives each list a fixed box,
     * which creates the child views that getChildAt reads. 2000 pixels is enough height for all
     * four goods rows.
     */
    private void loaded(int goods) {
        Host.waitFor(() -> home.recyclerOptimization.getAdapter() != null
                && home.recyclerOptimization.getAdapter().getItemCount() == goods);
        home.recyclerOptimization.measure(0, 0);
        home.recyclerOptimization.layout(0, 0, 640, 2000);
        home.recyclerNav.measure(0, 0);
        home.recyclerNav.layout(0, 0, 640, 400);
    }

    private static View page(Banner banner, int position) {
        // The banner's first child is its ViewPager; position indexes that pager's page views.
        return ((ViewPager) banner.getChildAt(0)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void denyLocationAndAnswer(int... results) {
        // With the permissions denied, MainActivity asks for them at start, and the request's code
        // is taken from the shadow.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        start();
        int code = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
        // -1 is PERMISSION_DENIED. Empty arrays are what Android passes when the request was
        // interrupted.
        controller.get().onRequestPermissionsResult(code, LOCATION, results);
    }

    @Test
    public void positionThenHomeDataFillBannersNavAndGoods() {
        start();
        loaded(4);
        // The position is stored as strings under Latitude and Longitude before the home data is
        // loaded.
        assertEquals("30.25", App.get("Latitude", ""));
        assertEquals("120.13", App.get("Longitude", ""));
        // Each banner has two pages from the default data.
        assertEquals(2, ((ViewPager) home.banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.banner2.getChildAt(0)).getAdapter().getCount());
        assertEquals("文创", text(home.recyclerNav.getChildAt(2), R.id.item_tv));
        View goods = home.recyclerOptimization.getChildAt(1);
        assertEquals("丝绸团扇", text(goods, R.id.item_name));
        assertEquals("128积分", text(goods, R.id.item_integral));
        assertEquals("电商价：￥ 158", text(goods, R.id.item_price));
    }

    @Test
    public void pullToRefreshLoadsTheDataAgain() throws Exception {
        start();
        loaded(4);
        // Overrides the server's home data for the next request: no ads, banners or nav, and a
        // single goods entry without prices.
        answer("App/index/index", "{\"status\":200,\"data\":{\"ads\":[],\"banner\":[],\"nav\":[],\"goods\":"
                + "[{\"photo\":\"http://www.tourist-mall.example:8080/uploads/goods1.png\",\"title\":\"茶\",\"goods_id\":\"9\"}]}}");
        // Calls the SwipeRefreshLayout's listener through its private mListener field, as a pull
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.refresh, "mListener").onRefresh();
        loaded(1);
        assertEquals("茶", text(home.recyclerOptimization.getChildAt(0), R.id.item_name));
    }

    @Test
    public void statusOtherThan200ShowsTheServersMessage() throws Exception {
        answer("App/index/index", "{\"status\":500,\"msg\":\"系统维护中\"}");
        start();
        Host.waitFor(() -> "系统维护中".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh indicator must also be stopped after the error.
        assertTrue(!home.refresh.isRefreshing());
    }

    @Test
    public void badJsonShowsADataError() throws Exception {
        // Not JSON at all, so parsing fails and the generic 数据异常 toast is expected.
        answer("App/index/index", "<html>");
        start();
        Host.waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locationDeniedStillLoadsTheDataWithoutAPosition() {
        // With rationale allowed for both permissions, a denial is expected to bring no
        // explanation dialog.
        for (String permission : LOCATION) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        denyLocationAndAnswer(-1, -1);
        // No dialog, and the data still loads, but with Latitude left empty.
        assertNull(ShadowDialog.getLatestDialog());
        loaded(4);
        assertEquals("", App.get("Latitude", ""));
    }

    @Test
    public void anInterruptedLocationRequestIsNoGrant() {
        // No results at all counts as not granted.
        denyLocationAndAnswer();
        loaded(4);
        assertEquals("", App.get("Latitude", ""));
    }

    @Test
    public void aNetworkErrorShowsItsMessage() {
        // Stopped before start, so the home data request cannot connect.
        server.stop();
        denyLocationAndAnswer(-1, -1);
        // Without the rationale flag, a denial brings the 权限申请 dialog. Its negative button goes on
        // without a position, and the load then fails with the connection error's message.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限申请", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
    }

    @Test
    public void searchAndTheMembersShopButtonOpenTheirPages() {
        start();
        home.tvSearch.setText("龙井");
        home.btnSearch.performClick();
        // The keyword goes into the path percent-encoded as UTF-8.
        assertEquals("http://www.tourist-mall.example:8080/wap/mall/index/keyword/%E9%BE%99%E4%BA%95", url(nextStarted()));
        assertEquals(View.GONE, home.tvShop.getVisibility());
        App.put("login_token", "bbibm_member=5");
        // The shop button's visibility is checked again on resume, after login_token was set.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.tvShop.getVisibility());
        // Runs work already posted to the main thread before the click.
        idle();
        home.tvShop.performClick();
        assertEquals("http://www.tourist-mall.example:8080/wap/passport/login.html", url(nextStarted()));
    }

    @Test
    public void bannerPagesWithALinkOpenTheAllPage() {
        start();
        loaded(4);
        // Page 1 has no link, so tapping it starts nothing.
        page(home.banner, 1).performClick();
        assertNull(nextStarted());
        page(home.banner, 0).performClick();
        assertEquals("http://www.tourist-mall.example:8080/wap/all/index", url(nextStarted()));
        page(home.banner2, 0).performClick();
        // The second banner's link opens the same page with the .html ending.
        assertEquals("http://www.tourist-mall.example:8080/wap/all/index.html", url(nextStarted()));
    }

    @Test
    public void navEntriesSwitchTabsOpenPagesOrComplain() throws Exception {
        start();
        loaded(4);
        MainActivity activity = controller.get();
        home.recyclerNav.getChildAt(0).performClick();
        // Nav entries 0 and 3 switch MainActivity's tabs instead of starting a screen.
        assertTrue(activity.radio2.isChecked());
        home.recyclerNav.getChildAt(3).performClick();
        assertTrue(activity.radio5.isChecked());
        home.recyclerNav.getChildAt(1).performClick();
        assertEquals("http://www.tourist-mall.example:8080/wap/scenic/index.html", url(nextStarted()));
        answer("App/index/index", "{\"status\":200,\"data\":{\"ads\":[],\"banner\":[],\"goods\":[],"
                + "\"nav\":[{\"photo\":\"uploads/nav1.png\",\"nav_name\":\"空\",\"url\":\"\"}]}}");
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.refresh, "mListener").onRefresh();
        // loaded only waits on the goods count, so the nav list is awaited first, otherwise
        // loaded(0) could pass before the nav list changed.
        Host.waitFor(() -> home.recyclerNav.getAdapter().getItemCount() == 1);
        loaded(0);
        home.recyclerNav.getChildAt(0).performClick();
        // An entry with an empty url gives the Url出错 toast.
        assertEquals("Url出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsOpenTheirDetailPage() {
        start();
        loaded(4);
        // Row 3 is the fourth goods entry, expected to open WebViewActivity on the detail page for
        // goods_id 104.
        home.recyclerOptimization.getChildAt(3).performClick();
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.tourist-mall.example:8080/wap/mall/detail/goods_id/104", url(intent));
    }

    /**
     * Reads the page address a started screen was given under "url_key".
     */
    private static String url(Intent intent) {
        return intent.getStringExtra("url_key");
    }
}
