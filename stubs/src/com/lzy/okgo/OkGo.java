/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry serves: the members this app calls, doing
 * their work on OkHttp 3, cancelled by tag.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.Request;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient = new OkHttpClient();
    private int retryCount = 3;
    /** Calls from their start until their answer has run on the main thread. */
    private final Set<Call> calls = new HashSet<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> Request<T> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>("POST", url);
    }

    /** Nothing here needs the application: there is no cache to open. */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Only {@link CacheMode#NO_CACHE} exists here, so every request goes to the network. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    /** Without a cache there is nothing to expire. */
    public OkGo setCacheTime(long time) {
        return this;
    }

    /** How many times a request that failed on the network is sent again. */
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public synchronized void started(Call call) {
        calls.add(call);
    }

    public synchronized void finished(Call call) {
        calls.remove(call);
    }

    /**
     * Cancels every call tagged with tag, also one whose answer already waits on the main thread;
     * their callbacks are not called.
     */
    public synchronized void cancelTag(Object tag) {
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
