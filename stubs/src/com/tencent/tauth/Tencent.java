/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth): QQ sign-in and share are a service, so
 * this only opens the QQ client's screen for a result (login 11101, share 10103) and hands the
 * answer the client put in the result Intent to the right listener, once: the JSON in
 * KEY_RESPONSE to onComplete, an error code in KEY_ERROR_CODE to onError, nothing to onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.SHARE_TO_QQ";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_HANDLED = "key_handled";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;

    private static IUiListener shareListener;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return open(activity, new Intent(ACTION_LOGIN).putExtra("scope", scope), REQUEST_LOGIN, listener);
    }

    public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shareListener = listener;
        return open(activity, new Intent(ACTION_SHARE).putExtras(params), REQUEST_QQ_SHARE, listener);
    }

    private int open(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent.setPackage(QQ_PACKAGE).putExtra("appid", token.getAppId()), requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            // When QQ is missing, this stub only reports an error; for login, the QQ SDK instead
            // falls back to signing in on a web page.
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return -1;
        }
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** A login answer goes to listener, a share answer to the listener given to shareToQQ. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode == REQUEST_QQ_SHARE) {
            listener = shareListener;
            shareListener = null;
        } else if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null || data.getBooleanExtra(KEY_HANDLED, false)) {
            return;
        }
        data.putExtra(KEY_HANDLED, true);
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        String response = data.getStringExtra(KEY_RESPONSE);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), null));
        } else if (response == null) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), response));
            }
        }
    }
}
