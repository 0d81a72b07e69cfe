package com.fendavo.sharecom.view.photo.ablum.model;

import java.util.List;

/**
 * ****************************************************************
 *               名称：相册(文件夹)
 *               功能：用于标记一个相册(文件夹)
 * *****************************************************************
 */

public class ImageBucket {
    /**
     * Number of images in the bucket; nothing in this class keeps it in step with imageList.
     */
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
