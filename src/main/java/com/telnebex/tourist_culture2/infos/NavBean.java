/*
 * Plain holder for one navigation entry of the home data: icon in photo, label in nav_name and
 * target in url. HomeFgTest expects an empty url to give the toast Url出错.
 */
package com.telnebex.tourist_culture2.infos;

public class NavBean {
    private String photo;
    private String nav_name;
    private String url;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNav_name() {
        return nav_name;
    }

    public void setNav_name(String nav_name) {
        this.nav_name = nav_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
