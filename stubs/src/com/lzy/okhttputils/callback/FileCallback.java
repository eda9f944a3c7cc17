/*
 * Stand-in for OkHttpUtils' FileCallback (com.lzy.okhttputils): saves the body to a file named
 * from the URL under external storage's download folder, reporting progress (a fraction from 0
 * to 1) and then the file, or the error, on the main thread. A cancelled call reports nothing.
 */
package com.lzy.okhttputils.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class FileCallback implements Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(File file, Call call, Response response);

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        post(call, new Runnable() {
            @Override
            public void run() {
                onError(call, null, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final File file = save(call, response);
            post(call, new Runnable() {
                @Override
                public void run() {
                    onSuccess(file, call, response);
                }
            });
        } catch (final IOException e) {
            post(call, new Runnable() {
                @Override
                public void run() {
                    onError(call, response, e);
                }
            });
        } finally {
            response.close();
        }
    }

    private File save(Call call, Response response) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        // Only the URL's last path segment names the file; OkHttpUtils' FileCallback can also be
        // given a folder and a file name.
        File file = new File(dir, call.request().url().pathSegments().get(call.request().url().pathSize() - 1));
        final long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                current += read;
                final long size = current;
                final long speed = size * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(size, total, total > 0 ? (float) size / total : 0, speed);
                    }
                });
            }
        }
        return file;
    }

    private void post(final Call call, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }
}
