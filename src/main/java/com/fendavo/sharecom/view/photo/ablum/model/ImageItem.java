package com.fendavo.sharecom.view.photo.ablum.model;

import java.io.Serializable;

/**
 * Serializable, so instances can be put into Intent extras or a Bundle.
 */
public class ImageItem implements Serializable {
    
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
