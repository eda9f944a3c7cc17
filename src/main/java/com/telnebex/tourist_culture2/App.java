/*
 * Sets up process-wide services when the application starts. It enables multidex, keeps a static
 * context, opens the private "info" preferences behind static put/get helpers, configures the OkGo
 * HTTP client, and starts the X5 web engine. The static helpers use fields set in onCreate, so
 * they work only after the application has been created.
 */
package com.telnebex.tourist_culture2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.telnebex.baidumap.MapApplication;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class App extends MapApplication {
    public static Context context;
    /**
     * One editor is shared by all calls to put, and each call commits its change with apply.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;
    @Override
    public void onCreate() {
        /*
        * 解决方法数超过64K而报错的问题
        * */
        MultiDex.install(this);
        // MultiDex.install runs before super.onCreate so classes in secondary dex files can load
        // during the parent's setup.
        super.onCreate();
        context = this;
        preferences = getSharedPreferences("info", MODE_PRIVATE);
        editor = preferences.edit();
        try {
            initOkGo();
        } catch (Exception e) {
        }

        //腾讯tbs
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("TAG", " 腾讯内核加载 is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 说明:返回上下文
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 说明：共享参数的保存
     */
    public static void put(String key, Object object) {
        if (object instanceof String) {
            editor.putString(key, (String) object);
        }
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        }
        if (object instanceof Set) {
            editor.putStringSet(key, (Set) object);
        }

        editor.apply();
    }

    /**
     * 说明：获取数据
     */
    public static Object get(String key, Object object) {
        if (object instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) object);
        }
        if (object instanceof String) {
            return preferences.getString(key, (String) object);
        }
        if (object instanceof Integer) {
            return preferences.getInt(key, (Integer) object);
        }
        if (object instanceof Set) {
            return preferences.getStringSet(key, (Set<String>) object);
        }
        return object;
    }

    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("http");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor);                                 //添加OkGo默认debug日志

        //超时时间设置，60秒
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);   //全局的连接超时时间

        //自动管理cookie（或者叫session的保持），后设置的数据库方式生效
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this))); //使用sp保持cookie，如果cookie不过期，则一直有效
        // The builder keeps only the last cookie jar given, so the database-backed store replaces
        // the preferences-backed one set just above.
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this))); //使用数据库保持cookie，如果cookie不过期，则一直有效

        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，默认不使用缓存，可以不传
                .setCacheTime(-1)                               //全局统一缓存时间，默认永不过期，可以不传
                .setRetryCount(3);                              //全局统一超时重连次数，默认为三次，那么最差的情况会请求4次(一次原始请求，三次重连请求)，不需要可以设置为0

    }
}
