/*
 * Static fields hold bitmaps, image items and album lists, so one part of the code can set images
 * and another can read them. No method is involved; any code with access can read or overwrite any
 * field. Every field starts null and stays null until something assigns it, so callers must
 * null-check before use.
 */
package com.fendavo.sharecom.savedata;

import android.graphics.Bitmap;

import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.view.photo.ablum.model.AlbumInfo;

import java.util.List;

public class SavePicture
{
    /**
       消息列表中查看大图****************************************************
           保存单张图片对象
       */
    public static Bitmap mBitmap =null;
    /**
          对方给的图片
      */
    public static List<Bitmap> bmpList =null;
    
    /**
          保存单张图片对象(自己发送的图片)
      */
     public static ImageItem mImage =null;
     /**
           对方给的图片(多张)
       */
     public static List<ImageItem> imgList =null;
  /**
        临时保存图片对象*/
    public static Bitmap screenBitmap = null;
   /** 临时保存屏幕截图图片对象 */
    public static List<Bitmap> screenBmpList =null;
    /**保存相册列表图片（对应文件夹名称）*/
    public static List<AlbumInfo> galleryImageList =null;
    /**保存所有图片 ,已选择*/
    public static List<ImageItem> picImgList =null;
}
