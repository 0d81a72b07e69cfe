package com.fendavo.sharecom.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.fendavo.sharecom.ShareApplication;

/**
 * 相册缩略图
 */
public class ThumbnailsUtil {

    /**
     * 图片加载用的地址：系统为该图片id生成过缩略图时用缩略图，否则用原图路径
     */
    public static String MapgetHashValue(String imageId, String path) {
        // imageId must be a decimal long, since Long.parseLong throws NumberFormatException
        // otherwise.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                ShareApplication.getContext().getContentResolver(), Long.parseLong(imageId),
                MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA});
        String thumbnail = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                thumbnail = cursor.getString(0);
            }
            cursor.close();
        }
        return "file://" + (thumbnail != null ? thumbnail : path);
    }
}
