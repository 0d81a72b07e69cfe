/*
 * Groups the PhotoInfo entries of one image folder under its bucket name. getImage_id and
 * getPath_file read the first entry as the album cover.
 */
package com.fendavo.sharecom.view.photo.ablum.model;

import java.util.List;

/**
 * ****************************************************************
 *               名称：相册(文件夹)
 *               功能：用于标记一个相册(文件夹)
 * *****************************************************************
 */

public class AlbumInfo {
    /**
     * Number of images in the bucket; nothing in this class keeps it in step with imageList.
     */
    public int count = 0;
    public String bucketName;
    public List<PhotoInfo> imageList;

    public String getName_album() {
        return bucketName;
    }

    public List<PhotoInfo> getList() {
        return imageList;
    }

    /**
     * 封面(第一张照片)的id
     */
    public String getImage_id() {
        // get(0) throws if imageList is null or empty, so the cover must only be asked for on an
        // album that has at least one photo.
        return imageList.get(0).imageId;
    }

    /**
     * 封面(第一张照片)的文件路径
     */
    public String getPath_file() {
        return imageList.get(0).imagePath;
    }
}
