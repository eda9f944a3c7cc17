/*
 * Hosts one page of the shop site in an X5 WebView and connects it to native features. onCreate
 * turns the passed address into an app-mode start URL, and onViewCreated sets cookies and loads
 * it. The WebViewClient then checks each navigation by substring: store details open a native
 * activity, home and member pages post tab-switch messages, and special URLs start WeChat or QQ
 * login, QR-code saving, image sharing or an Alipay hand-off. Each login ends by loading a server
 * login URL in the same WebView. The cookie read in onPageFinished is stored in App, and setCookie
 * sends it again on later loads.
 */
package com.telnebex.tourist_culture2.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telnebex.tourist_culture2.App;
import com.telnebex.tourist_culture2.R;
import com.telnebex.tourist_culture2.infos.WxUserInfo;
import com.telnebex.tourist_culture2.utils.DensityUtil;
import com.telnebex.tourist_culture2.utils.Utils;
import com.telnebex.tourist_culture2.utils.WxShareAndLoginUtils;
import com.telnebex.tourist_culture2.widgets.X5WebView;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class X5WebFragment extends PermissionRequestFragment {

    /**
     * Argument key whose value is the page address; onCreate reads it and falls back to an empty
     * string.
     */
    public static final String URL_KEY = "url_key";

    X5WebView x5WebView;
    /**
     * Start address built in onCreate; for shop-index pages it keeps the two %s placeholders so
     * onRefresh can fill in a fresh location each time.
     */
    String url;
    /**
     * Read from the "status" argument, default 1; value 2 makes the home and member redirects also
     * finish the hosting activity.
     */
    int status;

    /**
     * Single-Uri file-chooser callback from the older openFileChooser overloads; onActivityResult
     * answers it once and then clears it.
     */
    ValueCallback<Uri> uploadFile;

    /**
     * URL of the last page that finished loading; onKeyDown uses it to pick the custom back
     * behaviour for the mall category page.
     */
    String last = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every ".html" is removed and "/app/1" appended, so "a/b.html" becomes "a/b/app/1"; an
        // empty argument gives just "/app/1".
        url = getArguments().getString(URL_KEY, "");
        url = url.replace(".html", "");
        url = url + "/app/1";
        // Registration here is paired with the unregister in onDestroy; while registered, a sticky
        // WxUserInfo event is delivered to onWxUserInfo.
        EventBus.getDefault().register(this);
        status = getArguments().getInt("status", 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fg_x5, container, false);
        x5WebView = inflate.findViewById(R.id.webview);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        x5WebView.setWebViewClient(client);
        x5WebView.requestFocus();
        // For the shop index, "/lat/%s/lng/%s" is appended only once, so a rebuilt view does not
        // stack placeholders, while the url field keeps the placeholders for onRefresh.
        if (url.contains("wap/shop/index")) {
            String lat = (String) App.get("Latitude", "");
            String lng = (String) App.get("Longitude", "");
            if (!url.endsWith("/lat/%s/lng/%s")) {
                url = url + "/lat/%s/lng/%s";
            }
            // With stored Latitude "1.5" and Longitude "2.5" this yields
            // ".../app/1/lat/1.5/lng/2.5"; missing values give empty path segments.
            String format = String.format(url, lat, lng);
            Log.i("TAG", format);
            // Cookies are set before loadUrl so the first request already carries the app flag and
            // any saved session.
            setCookie(format);
            x5WebView.loadUrl(format);
        } else {
            setCookie(url);
            x5WebView.loadUrl(url);
        }
        x5WebView.setWebChromeClient(webChromeClient);
    }

    WxUserInfo wxUserInfo;

    WebChromeClient webChromeClient = new WebChromeClient() {

        // All three openFileChooser overloads store the single-Uri callback and open the same
        // system picker; the result is delivered in onActivityResult.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadFile = uploadMsg;
            openFileChooseProcess();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadFile = uploadMsg;
            openFileChooseProcess();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadFile = uploadMsg;
            openFileChooseProcess();
        }

        // Returning true tells the WebView this fragment will call filePathCallback itself, which
        // onActivityResult does with one Uri or with null.
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadFiles = filePathCallback;
            openFileChooseProcess();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }
    };

    /**
     * Multi-Uri file-chooser callback from onShowFileChooser, held until onActivityResult answers
     * it once and clears it.
     */
    ValueCallback<Uri[]> uploadFiles;

    /**
     * Opens the system picker for any openable file; request code 0 returns through
     * onActivityResult, which passes the pick to whichever callback is set.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(i, 0);
    }


    @Override
    public void onGranted(int requestId) {
    }

    @Override
    public void onDenied() {
    }

    /**
     * Handles only a back key-down while the WebView has history. The shop index, mall categories,
     * cart and member index return true without navigating. Any other page goes back one step,
     * except after the mall category page, where the page's phoneBack() decides. After handling
     * back it returns false; other keys or actions return true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && x5WebView.canGoBack()) {
                if (x5WebView.getUrl().contains("wap/shop/index")) {
                    return true;
                }
                if (x5WebView.getUrl().contains("wap/mall/cates")) {
                    return true;
                }
                if (x5WebView.getUrl().contains("wap/mall/cart")) {
                    return true;
                }
                if (x5WebView.getUrl().contains("user/member/index")) {
                    return true;
                }
                if (last.contains("wap/mall/index/cat")) {
                    // Below API 18 evaluateJavascript is unavailable, so phoneBack() runs through
                    // loadUrl and its result cannot be read.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        x5WebView.loadUrl("javascript:phoneBack()");
                    } else {
                        x5WebView.evaluateJavascript("javascript:phoneBack()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // A result containing "none" means the page had nothing of its own
                                // to go back to, so the start page is reloaded; any other result
                                // falls back to WebView history.
                                if (value.contains("none")) {
                                    Log.i("TAG", url);
                                    onRefresh();
                                } else {
                                    x5WebView.goBack();
                                }
                            }
                        });
                    }
                } else {
                    x5WebView.goBack();
                }
                return false;
            }
        }
        return true;
    }

    WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.i("TAG", "-----" + s);
            setCookie(s);
            if (s.contains("wap/shop/detail/shop_id")) {
                // Takes the text from "shop_id" on and strips the prefix and suffix, e.g.
                // ".../wap/shop/detail/shop_id/42.html" gives "42" for StoreDetailsActivity.
                s = s.substring(s.indexOf("shop_id"), s.length()).replace("shop_id/", "").replace(".html", "");
                Intent intent = new Intent(getContext(), StoreDetailsActivity.class);
                intent.putExtra("shop_id", s);
                startActivity(intent);
                return true;
            }
            if (s.contains("wap/index/index")) {
                // Posts the home-tab message instead of loading the site's own home page; with
                // status 2 the hosting activity is also closed.
                goHome();
                if (status == 2) {
                    getActivity().finish();
                }
                return true;
            }
            if (s.contains("user/member/index")) {
                goMe();
                if (status == 2) {
                    // Unlike the home branch, a failure to finish the activity here is caught and
                    // ignored.
                    try {
                        getActivity().finish();
                    } catch (Exception e) {

                    }
                }
                return true;
            }
            if (s.contains("wap/passport/login")) {
                // The login page is loaded by the WebView itself
            } else if (s.contains("http://www.shop-portal.example:8080/attachs/qrcode/")) {
                // The QR code is downloaded through Glide as bytes at a 200dp square size and
                // saved under a timestamp file name; only a download failure shows a toast.
                onRequestPermission(100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Glide.with(getContext())
                        .load(s)
                        .asBitmap()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>(DensityUtil.dip2px(getContext(), 200), DensityUtil.dip2px(getContext(), 200)) {
                            @Override
                            public void onResourceReady(byte[] glideBitmap, GlideAnimation<? super byte[]> glideAnimation) {
                                Utils.savaBitmap(getContext(), System.currentTimeMillis() + ".png", glideBitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                Toast.makeText(getContext(), "二维码保存失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                return true;
            } else if (s.contains("wap/passport/wxlogon")) {
                // Starts a WeChat authorization request; the reply arrives outside this fragment,
                // and the user info comes back as the sticky WxUserInfo event handled in
                // onWxUserInfo.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "diandi_wx_login";
                api.sendReq(req);
                return true;
            } else if (s.contains("wap/passport/qqlogon")) {
                // QQ login reports through uiListener, and onActivityResult forwards the SDK's
                // activity result to that listener.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext().getApplicationContext());
                mTencent.isSessionValid();
                mTencent.login(getActivity(), "all", uiListener);
                return true;
            } else if (s.contains("qqshare.com")) {
                onRequestPermission(100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The image path is everything after the first "?", appended to the fixed server
                // base; with no "?" indexOf is -1, so the whole URL is appended.
                String url = "http://www.shop-portal.example:8080" + s.substring(s.indexOf("?") + 1, s.length());
                Glide.with(getContext())
                        .load(url)
                        .asBitmap()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>(DensityUtil.dip2px(getContext(), 200), DensityUtil.dip2px(getContext(), 200)) {
                            @Override
                            public void onResourceReady(byte[] glideBitmap, GlideAnimation<? super byte[]> glideAnimation) {
                                String path = Utils.savaBitmap(getContext(), System.currentTimeMillis() + ".png", glideBitmap);
                                // savaBitmap's empty-string return is treated as a failed save, so
                                // only a saved file is shared to QQ.
                                if (!path.equals("")) {
                                    shareImgToQQ(path);
                                } else {
                                    Toast.makeText(getContext(), "二维码保存失败，请重试！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                Toast.makeText(getContext(), "二维码保存失败，请重试！", Toast.LENGTH_SHORT).show();

                            }
                        });
                return true;
            }else if (s.contains("weixinshare.com")) {
                onRequestPermission(100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String url = "http://www.shop-portal.example:8080" + s.substring(s.indexOf("?") + 1, s.length());
                Glide.with(getContext())
                        .load(url)
                        .asBitmap()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>(DensityUtil.dip2px(getContext(), 200), DensityUtil.dip2px(getContext(), 200)) {
                            @Override
                            public void onResourceReady(byte[] glideBitmap, GlideAnimation<? super byte[]> glideAnimation) {
                                // Unlike the QQ branch, the downloaded bytes go straight to a
                                // WeChat friend share without being saved to a file.
                                WxShareAndLoginUtils.initWXAPI(getContext());
                                WxShareAndLoginUtils.WxBitmapShare(getContext(), glideBitmap, WxShareAndLoginUtils.WECHAT_FRIEND);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                Toast.makeText(getContext(), "二维码保存失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                return true;
            } else {
                // Payment links are handed to an external app; the link is kept in alipays and the
                // WebView steps back off the redirect page. If no activity can open it, false lets
                // the WebView try the URL itself.
                if (s.contains("alipays://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        startActivity(intent);
                        alipays = s;
                        webView.goBack();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                // When the payment gateway's continue page appears, the remembered payment link is
                // launched again instead of loading that page; if none is remembered the WebView
                // loads it.
                if (s.contains("https://wappaygw.alipay.com/h5Continue.htm?")) {
                    if (!TextUtils.isEmpty(alipays)) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(alipays));
                        startActivity(it);
                        webView.goBack();
                        return true;
                    }
                }
            }
            return false;
        }

        // Last payment link opened externally; it persists for the life of the client, so later
        // continue pages reuse it.
        String alipays;

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Saves the page's full cookie string as the login token, which setCookie sends again
            // on later loads.
            App.put("login_token", getCookie(s));
            last = s;
        }
    };

    /**
     * Always sets the "bbibm_app=1" cookie for the target URL. The saved login cookie is added
     * only when the target's host equals the start page's host. The cookies are then written out,
     * with sync below Lollipop and flush from Lollipop on. Any exception is swallowed, so a cookie
     * failure never blocks the load.
     */
    private void setCookie(String url) {
        try {
            CookieSyncManager.createInstance(App.getContext());
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setCookie(url, "bbibm_app=1");
            String str = (String) App.get("login_token", "");
            // The session goes only to the site of this tab's own page.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(this.url).getHost())) {
                CookieManager.getInstance().setCookie(url, str);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {

        }
    }

    private String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Sticky delivery on the main thread means an event posted before this fragment registered
     * still reaches it once it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWxUserInfo(WxUserInfo wxUserInfo) {
        this.wxUserInfo = wxUserInfo;
        // Only the nickname and avatar URL are URI-encoded; the openid goes into the query as is.
        String format = String.format("http://www.shop-portal.example:8080/wap/passport/wxlogon?openid=%s&&nickname=%s&&headimgurl=%s",
                wxUserInfo.getOpenid(),
                Uri.encode(wxUserInfo.getNickname()),
                Uri.encode(wxUserInfo.getHeadimgurl()));
        x5WebView.loadUrl(format);
    }

    /**
     * Posts a Message whose what is the home radio button id, for a subscriber elsewhere to switch
     * tabs.
     */
    private void goHome() {
        Message msg = new Message();
        msg.what = R.id.radio_1;
        EventBus.getDefault().post(msg);
    }

    private void goMe() {
        Message msg = new Message();
        msg.what = R.id.radio_5;
        EventBus.getDefault().post(msg);
    }

    Tencent mTencent;

    /**
     * Shares the saved local image file to QQ as an image-only message; each outcome is shown as a
     * toast, and errors are also logged.
     */
    private void shareImgToQQ(String path) {
        Log.i("TAG", path);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext().getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        mTencent.shareToQQ(getActivity(), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                Log.i("TAG", "code==" + e.errorCode);
                Log.i("TAG", "detail==" + e.errorDetail);
                Log.i("TAG", "error==" + e.errorMessage);
                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * URLEncoder encodes a space as "+", unlike Uri.encode in onWxUserInfo, which uses "%20".
     */
    private String toUrlEncode(String str) throws Exception {
        return URLEncoder.encode(str, "utf-8");
    }

    /**
     * Receives the QQ login result as JSON and applies the openid, token and expiry to mTencent,
     * because getUserInfo builds its request from mTencent's token. Errors, cancels and parse
     * failures are dropped without any message.
     */
    IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            final JSONObject object = (JSONObject) o;
            try {
                // 设置openid和access_token
                openID = object.getString("openid");
                final String access_token = object.getString("access_token");
                String expires_in = object.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(access_token, expires_in);
                getUserInfo(openID, access_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Filled from the QQ login and profile replies; name and figureurl are the profile's nickname
     * and avatar.
     */
    String openID, name, figureurl;

    private void getUserInfo(final String openID, final String access_token) {
        // The profile request uses the token just stored on mTencent, then loads the server's QQ
        // login URL with the openid, token and URL-encoded nickname and avatar.
        final QQToken qqToken = mTencent.getQQToken();
        final UserInfo info = new UserInfo(getContext(), qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject object = (JSONObject) o;
                try {
                    name = object.getString("nickname");
                    figureurl = object.getString("figureurl_qq_2");
                    String url = String.format("http://www.shop-portal.example:8080/wap/passport/qqlogon?openid=%s&&access_token=%s&&nickname=%s&&headimgurl=%s",
                            openID,
                            access_token,
                            toUrlEncode(name),
                            toUrlEncode(figureurl));
                    x5WebView.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Serves both QQ login and the file chooser: the QQ SDK gets the result first, then any
     * pending upload callback is answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100 || resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
            Tencent.handleResultData(data, uiListener);
        }
        try {
            // If the picker was cancelled and data is null, getData throws; the catch then answers
            // each pending callback with null so the page's chooser is not left waiting.
            if (uploadFile != null) {
                Uri result = data.getData();
                uploadFile.onReceiveValue(result);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                Uri[] result = {data.getData()};
                uploadFiles.onReceiveValue(result);
                uploadFiles = null;
            }
        } catch (Exception e) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the start page; the shop index is rebuilt from the latest stored location and gets
     * fresh cookies, while other pages reload the plain start URL without resetting cookies.
     */
    public void onRefresh() {
        if (url.contains("wap/shop/index")) {
            String lat = (String) App.get("Latitude", "");
            String lng = (String) App.get("Longitude", "");
            String format = String.format(url, lat, lng);
            setCookie(format);
            x5WebView.loadUrl(format);
        } else {
            x5WebView.loadUrl(url);
        }
    }

}
