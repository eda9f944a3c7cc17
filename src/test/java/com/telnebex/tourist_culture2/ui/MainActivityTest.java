/*
 * Drives MainActivity through Robolectric and checks what the user would see: which fragment is
 * current, which radio button is checked, the URL each web tab holds, and which dialogs, toasts
 * and started intents appear. Every test builds the activity with start(), which keeps its
 * ActivityController in a field so the test can later recreate it or take it through pause, stop
 * and destroy. HTTP answers come back on OkGo's client threads and are delivered on the main
 * thread. So settle and updateDialog keep running the main looper through Host.waitFor until the
 * awaited state appears, or fail after 20 seconds.
 */
package com.telnebex.tourist_culture2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okhttputils.OkHttpUtils;
import com.telnebex.tourist_culture2.App;
import com.telnebex.tourist_culture2.R;
import com.telnebex.tourist_culture2.TestBase;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Host;

public class MainActivityTest extends TestBase {
    /**
     * The storage permission the permission tests deny; these tests report MainActivity's answer
     * for it under request code 100.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Kept after start returns so a test can call recreate or pause/stop/destroy on the same
     * activity; controller.get() then gives the current instance, which after recreate is a new
     * object.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup takes the activity through create, start and resume and makes it visible; idle is
     * called before returning so work posted during those steps, such as fragment commits, has
     * already run.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * The update offer follows an HTTP answer, so the main looper is run repeatedly until the
     * latest dialog is an AlertDialog; with none, waitFor throws AssertionError after 20 seconds.
     */
    static AlertDialog updateDialog() {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the body through the platform's android.R.id.message view, which AlertDialog fills
     * from setMessage.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets every request in flight end and its answer run. */
    static void settle() {
        // waitFor runs the looper before each check, so a delivery posted between its last idle
        // and the count reaching zero is still queued; the idle after it runs that delivery.
        Host.waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    @Test
    public void startsAppThenHomeAmongFiveTabs() {
        MainActivity activity = start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(OkGo.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);
        // Startup wiring: App as the application, OkGo using a CookieJarImpl, five tabs in the
        // bottom bar, and Home (radio1) both checked and the current content fragment.
        assertEquals(5, activity.bottomTools.getChildCount());
        assertTrue(activity.radio1.isChecked());
        assertSame(activity.homeFg, activity.contentFg);
        assertTrue(activity.homeFg.isVisible());
    }

    @Test
    public void tabsSwitchByRadioMessageAndMoreAndWebTabsReloadWhenShownAgain() {
        MainActivity activity = start();
        activity.radio3.performClick();
        idle();
        assertSame(activity.nearbyFg, activity.contentFg);
        // The nearby tab loads the shop index with the app flag and the position as lat/lng path
        // segments.
        assertEquals("http://www.app-host.example:8080/wap/shop/index/app/1/lat/30.25/lng/120.13",
                activity.nearbyFg.x5WebView.getUrl());
        // Detaching and re-attaching rebuilds the fragment's view, so this checks that the page is
        // loaded again with the same position suffix rather than left empty.
        activity.getSupportFragmentManager().beginTransaction().detach(activity.nearbyFg).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(activity.nearbyFg).commitNow();
        assertTrue(activity.nearbyFg.x5WebView.getUrl().endsWith("/app/1/lat/30.25/lng/120.13"));
        // Tabs can also be switched by an EventBus Message whose what holds a radio button id;
        // radio_5 must select the member tab.
        Message message = new Message();
        message.what = R.id.radio_5;
        EventBus.getDefault().post(message);
        idle();
        assertTrue(activity.radio5.isChecked());
        assertSame(activity.myFg, activity.contentFg);
        // The more button leads to the shop tab, radio2.
        activity.onClick(activity.findViewById(R.id.btn_more));
        idle();
        assertTrue(activity.radio2.isChecked());
        assertSame(activity.shopFg, activity.contentFg);
        // The shop page is moved to a goods detail page before the test leaves the tab, so coming
        // back must reset it to the categories URL instead of keeping the detail page.
        activity.shopFg.x5WebView.loadUrl("http://www.app-host.example:8080/wap/mall/detail/goods_id/1");
        activity.radio1.performClick();
        idle();
        assertTrue(activity.homeFg.isVisible());
        activity.radio2.performClick();
        idle();
        assertEquals("http://www.app-host.example:8080/wap/mall/cates/app/1", activity.shopFg.x5WebView.getUrl());
    }

    @Test
    public void recreatedBeforeEveryTabWasOpenedItKeepsItsTabsAndOpensTheRest() throws Exception {
        MainActivity first = start();
        first.radio2.performClick();
        settle();
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // is read by reflection to start Home's refresh request.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(first.homeFg.refresh, "mListener").onRefresh();
        // Unlike settle, this loop never runs the main looper, so the request ends while its
        // result is still queued on the main thread when recreate runs.
        while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10); // Home's answer now waits on the main thread
        }
        controller.recreate();
        MainActivity activity = controller.get();
        // The recreated Home must still fill its nav list; the wait ends once the adapter exists
        // and holds 4 items.
        Host.waitFor(() -> activity.homeFg.recyclerNav.getAdapter() != null
                && activity.homeFg.recyclerNav.getAdapter().getItemCount() == 4);
        // Recreation restores fragments from saved state, so exactly one HomeFg shows the activity
        // reused the restored one instead of adding a second.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFg).count());
        // Nearby was never opened before the recreation, so it must still be created on demand and
        // load its page.
        activity.radio3.performClick();
        idle();
        assertTrue(activity.nearbyFg.isVisible());
        assertTrue(activity.nearbyFg.x5WebView.getUrl().contains("wap/shop/index"));
    }

    @Test
    public void recreatedBeforeTheFirstFixOnlyTheNewHomeTakesIt() {
        // Clearing the last known GPS position means no fix exists until the one set after
        // recreate.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        HomeFg old = start().homeFg;
        controller.recreate();
        Host.setLocation(30.25, 120.13);
        idle();
        // The fix arrives only after recreation: the old Home must still be waiting (isFirst
        // true), while the new Home has taken it.
        assertTrue(old.isFirst);
        assertFalse(controller.get().homeFg.isFirst);
    }

    @Test
    public void backOnHomeExitsOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (true) and shows the exit toast instead of closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so the next press counts as a first press
        // again and only the third, within two seconds of the second, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndRefusedFromAnotherSigner() {
        MainActivity activity = start();
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本1.1,是否更新该版本？", message(dialog));
        // Accepting the offer starts the download; no matching signatures are set up here, so
        // after progress reaches 100 the error toast appears and no apk is left under download/.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, activity.progressDialog.getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/guozhong.apk").exists());
    }

    @Test
    public void anApkFromTheSameSignerGoesToTheInstaller() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Signature[] signatures = {new Signature("0102")};
        // Both the installed package and the archive found at the download path get the same
        // single signature, so the downloaded apk passes the signer comparison.
        shadowOf(pm).getInternalMutablePackageInfo("com.telnebex.tourist_culture2").signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.telnebex.tourist_culture2";
        archive.signatures = signatures;
        File apk = new File(Environment.getExternalStorageDirectory(), "download/guozhong.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        start();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent is sent only once the file has been written, so both conditions are
        // awaited together.
        Host.waitFor(() -> apk.exists() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI from the app's FileProvider under the external root, not a
        // file URI.
        assertEquals("content://com.telnebex.tourist_culture2.utils.DownLoadFileProvider/external/download/guozhong.apk",
                install.getData().toString());
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        // The version check answers versionCode 1; after every request has settled, no dialog of
        // any kind may exist.
        answer("App/index/getcode", "{\"status\":200,\"data\":{\"versionCode\":1,\"versionName\":\"1.0\"}}");
        start();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingCancelsTheDownloadAndItsAnswers() throws Exception {
        start();
        AlertDialog dialog = updateDialog();
        settle();
        // A server socket on a free port that never replies becomes the HTTP proxy port, so the
        // download started next stays in flight while the activity is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Destruction must cancel the download on OkHttpUtils's client; the wait ends only
            // when its dispatcher has no running call.
            controller.pause().stop().destroy();
            Host.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        }
        idle();
        // No toast means the cancelled calls did not report an error back to the destroyed screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDeniedForGoodLeadsToTheSettingsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        MainActivity activity = start();
        // A refusal of storage under request code 100 must bring up the prompt that points to the
        // settings screen.
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请到设置界面开启App权限。", message(prompt));
        // Drains the activities started so far, such as the system permission request, so the next
        // one read is the one the prompt's button starts.
        while (nextStarted() != null) {
            // the system's permission screen
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted();
        // The settings intent opens this app's details page through a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.telnebex.tourist_culture2", settings.getDataString());
    }

    @Test
    public void anInterruptedStorageRequestIsNoGrant() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        MainActivity activity = start();
        // An empty results array is what Android delivers when the request is interrupted; it must
        // count as no grant, without reading index 0 and without any dialog once requests settle.
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[0]);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHomeTabsLocationAnswerIsNotTheActivitys() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(HomeFgTest.LOCATION);
        MainActivity activity = start();
        // The request code is read back from the shadow rather than assumed, since HomeFg makes
        // this location request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        Host.grantPermissions();
        // Answering it with both permissions granted must be handled as Home's location answer;
        // exactly one dialog may have been shown in total.
        activity.onRequestPermissionsResult(code, HomeFgTest.LOCATION, new int[]{0, 0});
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
