/*
 * Reads the installed app's own versionCode through the PackageManager.
 */
package com.telnebex.tourist_culture2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    /**
     * 说明：当前安装的版本号，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned instead of throwing, so callers always get a number.
            return 0;
        }
    }
}
