/* Stand-in for OkGo's DBCookieStore (com.lzy.okgo): cookies kept in an SQLite table. */
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DBCookieStore extends CookieStore {
    private final SQLiteOpenHelper helper;

    public DBCookieStore(Context context) {
        helper = new SQLiteOpenHelper(context, "okgo_cookie.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cookie (cookie_key TEXT PRIMARY KEY, cookie TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    protected void put(String key, String cookie) {
        ContentValues values = new ContentValues();
        values.put("cookie_key", key);
        values.put("cookie", cookie);
        helper.getWritableDatabase().insertWithOnConflict("cookie", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    protected void remove(String key) {
        helper.getWritableDatabase().delete("cookie", "cookie_key = ?", new String[]{key});
    }

    @Override
    protected Map<String, String> all() {
        Map<String, String> records = new HashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().query("cookie", new String[]{"cookie_key", "cookie"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                records.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return records;
    }
}
