package com.fendavo.sharecom.model;

import android.graphics.Bitmap;

/**
 * 只有一张图片(位图)的展示项
 */
public class DynamicAdItem implements BaseItem {
    private Bitmap imageView;

    public Bitmap getImageView() {
        return imageView;
    }

    public void setImageView(Bitmap imageView) {
        this.imageView = imageView;
    }
}
