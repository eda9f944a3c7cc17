/* Stand-in for OkHttpUtils' PostRequest (com.lzy.okhttputils): an empty POST, tagged. */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest {
    private final String url;
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(FileCallback callback) {
        // The body is always empty here; OkHttpUtils' PostRequest can carry params.
        Request request = new Request.Builder().url(url).tag(tag).post(RequestBody.create(null, new byte[0])).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
    }
}
