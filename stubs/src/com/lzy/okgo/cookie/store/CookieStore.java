/*
 * Stand-in for OkGo's cookie stores (com.lzy.okgo): keeps cookies across restarts, one record per
 * domain, path and name, in the form of a Set-Cookie header; subclasses say where records live.
 * An expired cookie is dropped when it is saved or loaded.
 */
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public abstract class CookieStore {

    protected abstract void put(String key, String cookie);

    protected abstract void remove(String key);

    /** Every record, key to cookie. */
    protected abstract Map<String, String> all();

    public synchronized void saveCookie(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            String key = cookie.domain() + ";" + cookie.path() + ";" + cookie.name();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                remove(key);
            } else {
                put(key, cookie.toString());
            }
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, String> record : all().entrySet()) {
            String domain = record.getKey().substring(0, record.getKey().indexOf(';'));
            Cookie cookie = Cookie.parse(HttpUrl.get("http://" + domain + "/"), record.getValue());
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                remove(record.getKey());
            } else if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
