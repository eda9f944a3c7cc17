/*
 * Writes image bytes to a file in the public Pictures directory and has the media scanner index
 * it.
 */
package com.telnebex.tourist_culture2.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * 说明：把图片存进相册目录并通知媒体库；返回保存的路径，失败时返回 ""
     */
    public static String savaBitmap(Context context, String name, byte[] bytes) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name);
        // The Pictures directory may not exist yet. mkdirs' result is not checked; if it fails,
        // the write below fails with an IOException.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return "";
        }
        // The scan starts only after the stream is closed, so it sees the complete file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }
}
