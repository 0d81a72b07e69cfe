/*
 * Holds a single Bitmap for display. The bitmap is null until setBitmap is called.
 */
package com.fendavo.sharecom.model;

import android.graphics.Bitmap;

/**
 * 只有一张图片(位图)的展示项
 */
public class DynamicAdItem implements BaseItem {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
