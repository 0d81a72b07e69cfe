/*
 * Returns a line height for a text size: descent minus the negative ascent, rounded up, e.g. -18.6
 * and 4.9 give 24.
 */
package com.fendavo.sharecom.util;

import android.graphics.Paint;

/**
 * 公共方法
 */
public class SharedMothed {

    /**
     * 指定字号的文字高度
     */
    public static int getFontHeightByTextSize(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
