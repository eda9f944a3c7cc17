package com.telnebex.tourist_culture2.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The web view of the web tabs and screens (fg_x5). The shop's pages call JavaScript, phoneBack()
 * among them, so it is switched on.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
