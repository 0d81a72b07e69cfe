/*
 * Mutable holder that pairs an in-memory bitmap with a name and a URL string, passed around
 * wherever a BaseItem is expected.
 */
package com.fendavo.sharecom.model;

import android.graphics.Bitmap;

/**
 * 图片对象：位图、图片名称、图片地址
 */
public class ImageItem implements BaseItem {
    /**
     * All three fields start null, and the setters store values without checks, so readers must
     * handle any of them being absent.
     */
    private Bitmap bitmap;
    private String photoName;
    private String imgURL;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
}
