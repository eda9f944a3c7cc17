/*
 * Stand-in for OkGo's GET and POST requests (com.lzy.okgo). T names the body type; this app reads
 * String bodies only. Params go in the query of a GET and as form fields of a POST. A request that
 * fails on the network is sent again up to OkGo's retry count; an HTTP error status is an error.
 * A call cancelled by its tag answers nothing.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class Request<T> {
    private final String method;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(StringCallback callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        if ("GET".equals(method)) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            builder.url(url).post(form.build());
        }
        send(builder.build(), callback, OkGo.getInstance().getRetryCount());
    }

    private void send(final okhttp3.Request request, final StringCallback callback, final int retries) {
        Call started = OkGo.getInstance().getOkHttpClient().newCall(request);
        OkGo.getInstance().started(started);
        started.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries > 0 && !call.isCanceled()) {
                    OkGo.getInstance().finished(call);
                    send(request, callback, retries - 1);
                } else {
                    deliver(call, callback, null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, callback, body, null);
                    } else {
                        deliver(call, callback, body, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(call, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Call call, final StringCallback callback, final String body, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().finished(call);
                if (call.isCanceled()) {
                    return;
                }
                // Only onSuccess or onError reaches the callback here; OkGo also calls onStart
                // before the request and onFinish after it.
                if (error == null) {
                    callback.onSuccess(new Response<>(body, null));
                } else {
                    callback.onError(new Response<>(body, error));
                }
            }
        });
    }
}
