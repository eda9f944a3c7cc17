/*
 * Converts dp to pixels with the screen's density.
 */
package com.telnebex.tourist_culture2.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * 说明：dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
        // plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }
}
