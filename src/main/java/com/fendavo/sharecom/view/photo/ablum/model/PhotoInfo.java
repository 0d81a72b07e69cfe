/*
 * Describes one picture by its id, thumbnail path and file path, plus a selection flag that starts
 * false.
 */
package com.fendavo.sharecom.view.photo.ablum.model;

import java.io.Serializable;

/**
 * Serializable, so instances can be put into Intent extras or a Bundle.
 */
public class PhotoInfo implements Serializable {
    
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;

    /**
     * 照片文件的绝对路径
     */
    public String getPath_absolute() {
        return imagePath;
    }
}
