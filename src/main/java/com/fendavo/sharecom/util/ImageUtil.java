/*
 * Starts camera and gallery intents, names and saves JPEGs under DIR_PATH, and decodes large
 * images at reduced size. Both decode paths first read only the image bounds. sampleSize then
 * picks a power-of-two divisor that brings the longest side to at most 1280, and the image is
 * decoded again with it. photoSizeUrl appends a size query parameter to an image address.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片工具：拍照、相册、图片名称、图片压缩与保存
 */
public class ImageUtil {
    /**
     * Computed once, when the class loads, from the external storage path.
     */
    public static final String DIR_PATH = FileUtil.getSDCardPath() + "/Hhxh/images/";
    /** 图片最长边 */
    private static final int MAX_SIDE = 1280;
    private static int photoCount = 0;

    /**
     * 拍照，照片存放在 dir/name
     */
    public static void takePhoto(Activity activity, String dir, String name, int requestCode) {
        File dirFile = new File(dir);
        dirFile.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the photo to dir/name, so the caller finds it
        // there by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirFile, name)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选择图片
     */
    public static void choosePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 生成不重复的图片名称
     */
    public static synchronized String getPhotoName() {
        // The counter separates names made in the same millisecond, for example
        // IMG_<millis>_3.jpg. synchronized stops two callers from getting the same count.
        photoCount++;
        return "IMG_" + System.currentTimeMillis() + "_" + photoCount + ".jpg";
    }

    /**
     * 取相册图片并按最长边缩小
     */
    public static Bitmap getAlbumsSuitableBigBitmap(Context context, Uri uri) {
        try {
            // A file URI or a bare path is decoded from disk. A content URI goes through the
            // ContentResolver and must be opened twice, because the bounds pass consumes the first
            // stream.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return getSuitableBigBitmap(context, uri.getPath());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取本地图片并按最长边缩小
     */
    public static Bitmap getSuitableBigBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        // Returns null when the path is not a decodable image.
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int size = 1;
        // Example: a 4000x3000 image gives 4000, then 2000, then 1000, which is at most 1280. The
        // size is 4, so the image decodes as 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }

    /**
     * 保存图片到 DIR_PATH，返回保存路径
     */
    public static String saveBitmapToLocal(Bitmap bitmap, String name) {
        File dir = new File(DIR_PATH);
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            // Any existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * 指定尺寸的图片地址
     */
    public static String photoSizeUrl(String url, int size) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        // Example with size 200: p.jpg becomes p.jpg?size=200, and p.jpg?a=1 becomes
        // p.jpg?a=1&size=200. A null or empty url is returned unchanged.
        return url + (url.contains("?") ? "&" : "?") + "size=" + size;
    }
}
