/*
 * Opens WebViewActivity and StoreDetailsActivity with intent extras and checks the URL that each
 * one's X5WebFragment loads. It then drives the first screen's file chooser and back key, and a
 * home link that closes a second screen.
 */
package com.telnebex.tourist_culture2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.telnebex.tourist_culture2.TestBase;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends TestBase {

    @Test
    public void showsTheUrlKeyPageTakesItsResultsAndClosesOnHomeLinksAndBack() {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url_key", "http://www.tourist-mall.example:8080/wap/all/index.html")).setup().get();
        X5WebFragment web = screen.fragment;
        // The .html page given in url_key is loaded without its suffix and with /app/1 appended.
        assertEquals("http://www.tourist-mall.example:8080/wap/all/index/app/1", web.x5WebView.getUrl());
        final Uri[] picked = new Uri[1];
        web.webChromeClient.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                picked[0] = uri;
            }
        }, "image/*", "");
        Uri file = Uri.parse("content://media/external/images/2");
        // The picked file is sent back through the activity under request code 65536 and must
        // reach the callback passed to openFileChooser.
        screen.onActivityResult(65536, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
        // Back is sent as a down and an up event through dispatchKeyEvent, and the pair must
        // finish the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url_key", "http://www.tourist-mall.example:8080/wap/all/index.html")).setup().get();
        assertFalse(other.isFinishing());
        // A tap on the app's home page link is taken over (true) and closes this screen.
        assertTrue(X5WebFragmentTest.tap(other.fragment, "http://www.app-host.example:8080/wap/index/index.html"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void storeDetailsShowsTheShopsPage() {
        StoreDetailsActivity shop = Robolectric.buildActivity(StoreDetailsActivity.class,
                new Intent().putExtra("shop_id", "12")).setup().get();
        // The shop_id extra becomes a path segment of the shop detail URL, followed by /app/1.
        assertEquals("http://www.app-host.example:8080/wap/shop/detail/shop_id/12/app/1", shop.fragment.x5WebView.getUrl());
    }
}
