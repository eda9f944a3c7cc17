/*
 * Plain holder for one goods entry of the home data: picture, title, two prices and goods_id.
 * HomeFgTest expects tapping a goods row to open a detail page whose address ends in that row's
 * goods_id.
 */
package com.telnebex.tourist_culture2.infos;

/**
 * A goods entry of the home data; mall_price (points) and price (yuan) come in hundredths.
 */
public class GoodsBean {
    private String photo;
    private String title;
    /**
     * An int, so if it is never set it stays 0, Java's default.
     */
    private int mall_price;
    private int price;
    private String goods_id;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMall_price() {
        return mall_price;
    }

    public void setMall_price(int mall_price) {
        this.mall_price = mall_price;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
}
