/*
 * Helpers that read the given Context's display metrics. They are reached through one shared
 * instance created when the class loads.
 */
package com.fendavo.sharecom.util;

import android.content.Context;

/**
 * 屏幕尺寸和dp换算
 */
public class DensityUtil {
    private static DensityUtil instance = new DensityUtil();

    public static DensityUtil getInstance() {
        return instance;
    }

    /**
     * 屏幕宽度(像素)
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转像素，四舍五入
     */
    public int dipToPixels(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
