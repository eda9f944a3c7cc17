/* Stand-in for OkGo's SPCookieStore (com.lzy.okgo): cookies kept in SharedPreferences. */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SPCookieStore extends CookieStore {
    private final SharedPreferences preferences;

    public SPCookieStore(Context context) {
        preferences = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    @Override
    protected void put(String key, String cookie) {
        preferences.edit().putString(key, cookie).apply();
    }

    @Override
    protected void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    protected Map<String, String> all() {
        Map<String, String> records = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            records.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return records;
    }
}
