package com.telnebex.tourist_culture2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

/**
 * A secondary web screen: one X5WebFragment for the page in "url_key", with status 2 so that the
 * page's home and member links close it after switching MainActivity's tab.
 */
public class WebViewActivity extends AppCompatActivity {

    X5WebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new X5WebFragment();
            Bundle args = new Bundle();
            args.putString(X5WebFragment.URL_KEY, getUrl());
            args.putInt("status", 2);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "web").commit();
        } else {
            fragment = (X5WebFragment) getSupportFragmentManager().findFragmentByTag("web");
        }
    }

    protected String getUrl() {
        return getIntent().getStringExtra(X5WebFragment.URL_KEY);
    }

    /**
     * As on MainActivity's web tabs, the page sees the key first and false means it took it;
     * otherwise the key does what it does on any screen, so Back closes this one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return fragment.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
    }

    /**
     * Every result goes to the page, as on MainActivity's web tabs: the QQ answers through
     * Tencent, and the file chooser's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
