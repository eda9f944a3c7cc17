/*
 * Tests X5WebFragment as the member tab inside MainActivity. Setup answers the version check with
 * versionCode 1, opens the activity, selects radio5 and keeps the member fragment. tap calls the
 * inner WebView's client shouldOverrideUrlLoading directly, as if the user had followed a link;
 * true means the fragment handled the link itself, and false leaves it to the page. Results are
 * read as started intents and the web view's URL, and as cookies and stored values. Activity
 * results are fed back through onActivityResult.
 */
package com.telnebex.tourist_culture2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lzy.okgo.OkGo;
import com.telnebex.tourist_culture2.App;
import com.telnebex.tourist_culture2.TestBase;
import com.telnebex.tourist_culture2.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

import stubserver.Host;

public class X5WebFragmentTest extends TestBase {
    static final String SHOP = "http://www.shop-portal.example:8080";
    private MainActivity activity;
    private X5WebFragment web;

    @Before
    public void openMemberTab() throws Exception {
        // An answer equal to versionCode 1 keeps the update dialog from appearing over these
        // tests.
        answer("App/index/getcode", "{\"status\":200,\"data\":{\"versionCode\":1}}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.radio5.performClick();
        idle();
        web = activity.myFg;
    }

    /**
     * Casts the view behind x5WebView to android.webkit.WebView so Robolectric's ShadowWebView can
     * reach its client, history calls and evaluated scripts.
     */
    static WebView inner(X5WebFragment fragment) {
        return (WebView) fragment.x5WebView.getView();
    }

    static boolean tap(X5WebFragment fragment, String url) {
        return shadowOf(inner(fragment)).getWebViewClient().shouldOverrideUrlLoading(inner(fragment), url);
    }

    /**
     * Login and share requests start only after background work, so the main looper is run until
     * one appears.
     */
    private ShadowActivity.IntentForResult startedForResult() {
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loadsItsPageWithTheAppCookieAndKeepsThePagesCookie() {
        String url = "http://www.app-host.example:8080/user/member/index/app/1";
        assertEquals(url, web.x5WebView.getUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("bbibm_app=1"));
        CookieManager.getInstance().setCookie(url, "bbibm_member=7");
        // Once the page has finished loading, its cookie must be copied into the stored
        // login_token.
        shadowOf(inner(web)).getWebViewClient().onPageFinished(inner(web), url);
        assertTrue(((String) App.get("login_token", "")).contains("bbibm_member=7"));
        String elsewhere = "http://pay.elsewhere.example/order";
        // login_token is set directly so the foreign-host check does not depend on what
        // onPageFinished stored.
        App.put("login_token", "bbibm_member=7");
        // A link to another host stays in the page (false) and must not receive the member cookie.
        assertFalse(tap(web, elsewhere));
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(elsewhere)).contains("bbibm_member"));
    }

    @Test
    public void shopHomeAndMemberLinksLeaveThePage() {
        // The shop id 12 is taken from the link's path and passed to StoreDetailsActivity as
        // shop_id.
        assertTrue(tap(web, "http://www.app-host.example:8080/wap/shop/detail/shop_id/12.html"));
        Intent shop = nextStarted();
        assertEquals(StoreDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("12", shop.getStringExtra("shop_id"));
        assertTrue(tap(web, "http://www.app-host.example:8080/wap/index/index.html"));
        idle();
        assertTrue(activity.radio1.isChecked());
        // The member link selects radio5 but must not finish MainActivity, unlike the home link in
        // WebViewActivity.
        assertTrue(tap(web, "http://www.app-host.example:8080/user/member/index.html"));
        idle();
        assertTrue(activity.radio5.isChecked());
        assertFalse(activity.isFinishing());
        // Login and goods detail links are left to the page.
        assertFalse(tap(web, "http://www.app-host.example:8080/wap/passport/login.html"));
        assertFalse(tap(web, "http://www.app-host.example:8080/wap/mall/detail/goods_id/1.html"));
    }

    @Test
    public void qrCodeLinkSavesTheImageForTheGallery() {
        // Tapping an image under attachs/qrcode saves it; the media scanner receiving a path to a
        // non-empty file shows it was stored for the gallery.
        assertTrue(tap(web, SHOP + "/attachs/qrcode/1.png"));
        Host.waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
    }

    @Test
    public void weChatLinksAskWeChatToLogInAndToShare() {
        assertTrue(tap(web, SHOP + "/wap/passport/wxlogon"));
        // The wxlogon link starts an activity in the WeChat package at once; the share link starts
        // one only after background work, hence the wait.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        assertTrue(tap(web, "http://weixinshare.com/?/attachs/qrcode/1.png"));
        Host.waitFor(() -> nextStarted() != null);
    }

    @Test
    public void qqLoginAnswerEndsInTheQqlogonPage() throws Exception {
        System.setProperty("qq.graph.url", "http://graph.qq.com/");
        assertTrue(tap(web, SHOP + "/wap/passport/qqlogon"));
        ShadowActivity.IntentForResult login = startedForResult();
        // The login is started for result under request code 11101 in the QQ package.
        assertEquals(11101, login.requestCode);
        assertEquals(Tencent.QQ_PACKAGE, login.intent.getPackage());
        // The login answer goes back through the activity. The fragment must then load qqlogon
        // with openid, access_token, nickname and headimgurl joined by &&, with headimgurl
        // URL-encoded in UTF-8.
        activity.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"openid\":\"qq-openid\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}"));
        Host.waitFor(() -> web.x5WebView.getUrl().contains("qqlogon?"));
        assertEquals(SHOP + "/wap/passport/qqlogon?openid=qq-openid&&access_token=qq-token&&nickname=%E6%97%85%E4%BA%BA&&headimgurl="
                + URLEncoder.encode(SHOP + "/uploads/nav1.png", "utf-8"), web.x5WebView.getUrl());
    }

    @Test
    public void qqShareLinkSharesTheSavedImage() {
        assertTrue(tap(web, "http://qqshare.com/?/attachs/qrcode/1.png"));
        ShadowActivity.IntentForResult share = startedForResult();
        // The share is started under request code 10103, and its imageLocalUrl extra must name a
        // file that exists.
        assertEquals(10103, share.requestCode);
        assertTrue(new File(share.intent.getStringExtra("imageLocalUrl")).exists());
    }

    @Test
    public void weChatAnswerEndsInTheWxlogonPage() throws Exception {
        // Rewrites each OkGo request's scheme to http, so the app's https requests in the WeChat
        // login are sent over plain http.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http").build()).build())).build());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code";
        answer.state = "diandi_wx_login";
        // The response carries both the code and the state; handling it must make the member page
        // load wxlogon with the openid, nickname and avatar, and must finish the entry activity.
        entry.onResp(answer);
        Host.waitFor(() -> web.x5WebView.getUrl().contains("wxlogon?"));
        assertEquals(SHOP + "/wap/passport/wxlogon?openid=wx-openid&&nickname=%E6%97%85%E4%BA%BA&&headimgurl=" + URLEncoder.encode(SHOP + "/uploads/nav2.png", "utf-8"),
                web.x5WebView.getUrl());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void alipayLinkOpensAlipayAndH5ContinueReopensIt() {
        String alipay = "alipays://platformapi/startapp?appId=20000067";
        // With page history available, each of the two taps below also goes back once, giving 2
        // goBack calls.
        shadowOf(inner(web)).setCanGoBack(true);
        assertTrue(tap(web, alipay));
        assertEquals(Uri.parse(alipay), nextStarted().getData());
        // The h5Continue page is not loaded; the same alipays URI is started again.
        assertTrue(tap(web, "https://wappaygw.alipay.com/h5Continue.htm?h5_route_token=1"));
        assertEquals(Uri.parse(alipay), nextStarted().getData());
        assertEquals(2, shadowOf(inner(web)).getGoBackInvocations());
    }

    @Test
    public void fileChooserGetsThePickedFile() {
        final Uri[][] picked = new Uri[1][];
        // The chooser starts ACTION_GET_CONTENT; the result sent through the activity under 65536
        // must arrive as a one-element Uri array.
        web.webChromeClient.onShowFileChooser(web.x5WebView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                picked[0] = uris;
            }
        }, null);
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        activity.onActivityResult(65536, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void backGoesBackInThePageThenToHome() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowWebView page = shadowOf(inner(web));
        page.setCanGoBack(true);
        // Keys other than back are not consumed and leave the member tab current.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertSame(web, activity.contentFg);
        web.x5WebView.loadUrl("http://www.app-host.example:8080/wap/mall/detail/goods_id/1/app/1");
        // On a goods detail page, back goes back once in the page history.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, page.getGoBackInvocations());
        web.x5WebView.loadUrl("http://www.app-host.example:8080/user/member/index/app/1");
        // On the member start URL, back leaves the page and makes Home the current fragment.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertSame(activity.homeFg, activity.contentFg);
    }

    @Test
    public void backFromACategoryAsksThePageFirst() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowWebView page = shadowOf(inner(web));
        page.setCanGoBack(true);
        String category = "http://www.app-host.example:8080/wap/mall/index/cat/3/app/1";
        web.x5WebView.loadUrl(category);
        page.getWebViewClient().onPageFinished(inner(web), category);
        // After a category page has finished loading, back is not consumed; the fragment asks the
        // page through phoneBack().
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:phoneBack()", page.getLastEvaluatedJavascript());
        // The script's answers arrive JSON-quoted: "none" makes the fragment load the member start
        // URL, and "back" makes it go back once in the page history.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"none\"");
        assertEquals("http://www.app-host.example:8080/user/member/index/app/1", web.x5WebView.getUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"back\"");
        assertEquals(1, page.getGoBackInvocations());
    }
}
