/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect): asks QQ's profile service over HTTP
 * for the signed-in user's profile and answers on the main thread with its JSON (ret 0), or an
 * error. The service's address is the system property qq.graph.url, by default QQ's own.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        HttpUrl url = HttpUrl.get(System.getProperty("qq.graph.url", "https://graph.qq.com/"))
                .newBuilder("user/get_user_info")
                .addQueryParameter("access_token", token.getAccessToken())
                .addQueryParameter("oauth_consumer_key", token.getAppId())
                .addQueryParameter("openid", token.getOpenId())
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(listener, null, new UiError(-2, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject profile = new JSONObject(body);
                    int ret = profile.optInt("ret", -1);
                    answer(listener, ret == 0 ? profile : null,
                            ret == 0 ? null : new UiError(ret, profile.optString("msg"), body));
                } catch (JSONException e) {
                    answer(listener, null, new UiError(-4, e.getMessage(), body));
                }
            }
        });
    }

    private void answer(final IUiListener listener, final JSONObject profile, final UiError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onComplete(profile);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
