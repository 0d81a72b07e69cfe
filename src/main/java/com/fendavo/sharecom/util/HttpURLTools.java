/*
 * Uploads images as a multipart/form-data POST and downloads responses into memory, both over
 * HttpURLConnection. readAll drains a stream into a byte array for both paths. A non-200 status
 * gives null instead of an exception, while I/O errors propagate to the caller.
 */
package com.fendavo.sharecom.util;

import android.graphics.Bitmap;

import com.fendavo.sharecom.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * HttpURLConnection 上传、下载
 */
public class HttpURLTools {
    /**
     * Every part begins with "--" plus this boundary, and the body ends with "--" plus the
     * boundary plus "--".
     */
    private static final String BOUNDARY = "----HhxhFormBoundary";

    /**
     * 以 multipart 上传图片，每张图片的字段名和文件名都是它的图片名称；返回服务器应答
     */
    public static String uploadPhoto(String url, List<ImageItem> images) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (ImageItem image : images) {
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + image.getPhotoName()
                    + "\"; filename=\"" + image.getPhotoName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            // Each bitmap is JPEG-compressed at quality 90 straight into the request stream, so no
            // separate encoded copy is built first.
            image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        // Closing the output ends the request body. getResponseCode then waits for the server's
        // reply.
        out.close();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        // The reply body is always decoded as UTF-8, whatever charset the response declares.
        return new String(readAll(conn.getInputStream()), "UTF-8");
    }

    /**
     * 下载为字节数组
     */
    public static byte[] downloadBytes(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        return readAll(conn.getInputStream());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1 at end of stream; the output buffer
        // grows as needed.
        byte[] buff = new byte[4096];
        int len;
        while ((len = in.read(buff)) != -1) {
            bos.write(buff, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
