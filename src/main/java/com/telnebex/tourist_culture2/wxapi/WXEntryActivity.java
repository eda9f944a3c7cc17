/*
 * Lives for a single WeChat callback. onCreate hands the intent to the WeChat API, which calls
 * back onReq or onResp. A successful login then runs two chained requests, code to access token,
 * then token and openid to user info, before the screen closes. Every path ends in finish,
 * including network errors. Nothing is kept in fields; the values travel as method arguments.
 */
package com.telnebex.tourist_culture2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.telnebex.tourist_culture2.infos.WxUserInfo;
import com.telnebex.tourist_culture2.utils.WxShareAndLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers the app here. A login answer (state diandi_wx_login) with a code is turned into
 * the user's info through WeChat's API and posted sticky, for the web page that asked
 * (X5WebFragment.onWxUserInfo); every answer closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Sent with the code to WeChat's access_token endpoint.
     */
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent answers false, no callback will follow, so the screen closes itself
        // here.
        if (!WXAPIFactory.createWXAPI(this, WxShareAndLoginUtils.APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // All three must hold: an auth answer, success, and the state the login request carried. A
        // share's answer or a cancelled or refused login goes to finish.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && "diandi_wx_login".equals(((SendAuth.Resp) resp).state)) {
            // No finish here; the screen stays open until the request chain below ends.
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        // Exchanges the one-time code for an access token and the user's openid, proving the app
        // with its id and secret.
        OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token")
                .params("appid", WxShareAndLoginUtils.APP_ID)
                .params("secret", APP_SECRET)
                .params("code", code)
                .params("grant_type", "authorization_code")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject token = JSON.parseObject(response.body());
                        // WeChat reports failures in the body rather than by HTTP status, so
                        // onSuccess still has to check for access_token.
                        if (token.containsKey("access_token")) {
                            getUserInfo(token.getString("access_token"), token.getString("openid"));
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request also closes the screen, with nothing posted.
                        finish();
                    }
                });
    }

    private void getUserInfo(String accessToken, String openid) {
        OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo")
                .params("access_token", accessToken)
                .params("openid", openid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        WxUserInfo info = JSON.parseObject(response.body(), WxUserInfo.class);
                        // An error answer maps to an object with no openid; only a real user is
                        // posted.
                        if (info.getOpenid() != null) {
                            // Sticky, so a subscriber that registers after this post still
                            // receives it.
                            EventBus.getDefault().postSticky(info);
                        }
                        // Closes whether or not a user was posted.
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        finish();
                    }
                });
    }
}
