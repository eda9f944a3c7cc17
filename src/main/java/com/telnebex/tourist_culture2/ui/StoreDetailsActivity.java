package com.telnebex.tourist_culture2.ui;

/**
 * A shop's detail page, for the "shop_id" that a web page's shop link carried.
 */
public class StoreDetailsActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return "http://www.app-host.example:8080/wap/shop/detail/shop_id/" + getIntent().getStringExtra("shop_id") + ".html";
    }
}
