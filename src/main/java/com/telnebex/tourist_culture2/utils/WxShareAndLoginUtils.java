/*
 * Keeps one process-wide IWXAPI registered with APP_ID and uses it to send images to WeChat. Each
 * share carries the full picture plus a small JPEG preview, for the scene the caller picks.
 */
package com.telnebex.tourist_culture2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WxShareAndLoginUtils {
    /**
     * WXEntryActivity creates its handler with this same id.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** 分享给微信好友 */
    public static final int WECHAT_FRIEND = SendMessageToWX.Req.WXSceneSession;

    /**
     * Shared by every call. It is created by initWXAPI, or by the first share if initWXAPI was
     * never called.
     */
    private static IWXAPI api;

    public static void initWXAPI(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    /**
     * 说明：把图片分享到微信，scene 为 WECHAT_FRIEND 等；缩略图为 100x100 的 JPEG
     */
    public static void WxBitmapShare(Context context, byte[] bytes, int scene) {
        // Lazy set-up, so sharing works even without an earlier initWXAPI call; later calls reuse
        // the same instance.
        if (api == null) {
            initWXAPI(context);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // The full bytes go into WXImageObject unchanged, and only the preview is scaled, at
        // quality 80. The aspect ratio is not kept: a 400x200 picture gives a square 100x100
        // preview.
        Bitmap.createScaledBitmap(bitmap, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bytes));
        message.thumbData = thumb.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Lets this request be told apart in WeChat's answer; the millisecond time makes each
        // value different.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
