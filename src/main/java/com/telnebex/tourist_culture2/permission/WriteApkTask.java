/*
 * Copies the bundled asset android.apk to the root of external storage on a background thread,
 * then runs a caller-supplied Runnable on the main thread when the result is true. doInBackground
 * skips the copy when a file of that name already exists and reports true. It reports false on any
 * IOException, so the Runnable runs only when the file was already there or was fully copied.
 */
package com.telnebex.tourist_culture2.permission;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WriteApkTask extends AsyncTask<Void, Void, Boolean> {

    private AssetManager mAssetManager;

    private Runnable mRunnable;

    public WriteApkTask(final Context context, final Runnable runnable) {
        mAssetManager = context.getAssets();
        mRunnable = runnable;
    }

    @Override
    protected void onPostExecute(final Boolean ifExist) {
        if (ifExist) {
            mRunnable.run();
        }
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        // The asset is opened before the existence check, so a missing asset yields false even
        // when the target file already exists.
        try (final InputStream in = mAssetManager.open("android.apk")) {
            final File path = Environment.getExternalStorageDirectory();
            final File file = new File(path, "android.apk");
            if (file.exists()) {
                //文件存在就不再写入
                return true;
            }
            try (final OutputStream out = new FileOutputStream(file)) {
                final byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        } catch (final IOException e) {
            return false;
        }
        return true;
    }
}
