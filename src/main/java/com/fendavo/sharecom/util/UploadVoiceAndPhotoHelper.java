/*
 * Uploads locally held pictures to an image server, collects the final image URLs and reports the
 * outcome to a Handler. uploadPhoto copies the shared SavePicture.imgList once and passes remote
 * URLs straight through. It turns local images into bitmaps with generated names, then posts those
 * bitmaps on a worker thread and fills in their returned URLs. getUploadImgList should be read
 * after UPLOAD_IMG_SUCCESS arrives, since the worker appends to that list.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.savedata.SavePicture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传语音,图片
 *
 */
public class UploadVoiceAndPhotoHelper {
    public static final int UPLOAD_VOICE_SUCCESS = 10;// 上传语音成功
    public static final int UPLOAD_VOICE_FAIL = 20;// 上传语音失败
    public static final int UPLOAD_IMG_SUCCESS = 2;// 上传图片成功
    public static final int FAIL = 1;// 上传图片失败
    private String voicePath;
    /**
     * Items with a bitmap and generated name waiting to be sent.
     */
    private List<ImageItem> uploadImgList;
    /**
     * Snapshot of SavePicture.imgList, taken on the first call that finds it non-empty and reused
     * by later calls.
     */
    private List<ImageItem> imageList;
    /**
     * Result list: already-remote images in input order, then the uploaded ones; getUploadImgList
     * returns it.
     */
    private List<ImageItem> allImgList;
    private Context mContext;
    private Handler mHandler;

    /**
     * @param handler 接收上传结果(UPLOAD_IMG_SUCCESS / FAIL)
     */
    public UploadVoiceAndPhotoHelper(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void uploadPhoto() {
        if (uploadImgList == null) {
            uploadImgList = new ArrayList<ImageItem>();
            allImgList = new ArrayList<ImageItem>();
        }

        // Cleared on each call so a repeat run does not duplicate entries.
        if (uploadImgList.size() > 0 || allImgList.size() > 0) {
            uploadImgList.clear();
            allImgList.clear();
        }

        // Copied only while still null, so this instance does not pick up changes made to
        // SavePicture.imgList after the first copy.
        if (imageList == null) {
            if (SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
                imageList = new ArrayList<ImageItem>();
                imageList.addAll(SavePicture.imgList);
            }
        }

        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                // An exception on one item skips just that item.
                try {
                    ImageItem uploadImg = new ImageItem();
                    if (imageList.get(i).getImgURL().startsWith("http")) {
                        uploadImg.setImgURL(imageList.get(i).getImgURL());
                        allImgList.add(uploadImg);

                    } else {
                        Bitmap temp = imageList.get(i).getBitmap();
                        if (temp != null) {
                            uploadImg.setBitmap(imageList.get(i).getBitmap());
                        } else {
                            String path = imageList.get(i).getImgURL();

                            temp = ImageUtil.getAlbumsSuitableBigBitmap(mContext,
                                    Uri.parse(path));
                            uploadImg.setBitmap(temp);
                        }
                        if (uploadImg.getBitmap() == null) {
                            // An image whose bitmap cannot be obtained is left out of both lists,
                            // and the upload goes on without it.
                            continue;
                        }
                        uploadImg.setPhotoName(ImageUtil.getPhotoName());
                        uploadImgList.add(uploadImg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (uploadImgList != null && uploadImgList.size() > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String resultPhoto = HttpURLTools.uploadPhoto(
                                "http://www.images.example:8036/eagle/image/doImage", uploadImgList);
                        HhxhLog.i("resultPhoto:" + resultPhoto);
                        if (!TextUtils.isEmpty(resultPhoto)) {
                            JSONObject resultObj = new JSONObject(resultPhoto);
                            if (JsonUtils.isExistObj(resultObj, "success")) {
                                JSONObject successObj = resultObj
                                        .getJSONObject("success");

                                for (int i = 0; i < uploadImgList.size(); i++) {
                                    ImageItem image = uploadImgList.get(i);
                                    // The "success" object maps each generated photo name to its
                                    // URL; optString gives "" for a name the response leaves out.
                                    image.setImgURL(successObj.optString(image
                                            .getPhotoName()));
                                    allImgList.add(image);
                                }
                            }
                            // Success is reported only for a response that contains "success".
                            handleUploadState(JsonUtils.isExistObj(resultObj, "success")
                                    ? UPLOAD_IMG_SUCCESS : FAIL);
                        } else {
                            handleUploadState(FAIL);
                        }
                    } catch (Exception e) {
                        handleUploadState(FAIL);
                    }
                }

            }).start();
        } else {
            // With nothing local to send, success is posted at once on the caller's thread, and
            // allImgList holds only the remote images.
            handleUploadState(UPLOAD_IMG_SUCCESS);
        }
    }

    /**
     * This runs on the worker thread too; delivery happens on the thread of the constructor's
     * handler.
     */
    private void handleUploadState(int state) {
        Message msg = new Message();
        msg.what = state;
        mHandler.sendMessage(msg);
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public List<ImageItem> getUploadImgList() {
        return allImgList;
    }
}
