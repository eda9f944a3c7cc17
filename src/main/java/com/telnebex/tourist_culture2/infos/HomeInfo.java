/*
 * Holds the home data's four lists: ads, banner for the second banner, nav for the navigation
 * entries, and goods. Any list that is never set stays null, so a reader must check it before
 * iterating.
 */
package com.telnebex.tourist_culture2.infos;

import java.util.List;

public class HomeInfo {
    private List<AdsBean> ads;
    private List<BannerBean> banner;
    private List<NavBean> nav;
    private List<GoodsBean> goods;

    public List<AdsBean> getAds() {
        return ads;
    }

    public void setAds(List<AdsBean> ads) {
        this.ads = ads;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public List<NavBean> getNav() {
        return nav;
    }

    public void setNav(List<NavBean> nav) {
        this.nav = nav;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }
}
