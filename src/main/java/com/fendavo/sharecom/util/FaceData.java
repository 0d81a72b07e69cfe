/*
 * Builds, once, an ordered map from bracketed face names to image resource ids. It pairs the
 * face_names string array with the face_images typed array by index. The iteration order of the
 * map follows the resource arrays.
 */
package com.fendavo.sharecom.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.ShareApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情数据：每个表情以 "[名称]" 为键，对应一张图片
 */
public class FaceData {
    /** 每页表情个数，每页最后一格为删除 */
    public static final int NUM = 20;
    private static FaceData mFaceData = null;
    private Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

    private FaceData() {
        Resources res = ShareApplication.getContext().getResources();
        String[] names = res.getStringArray(R.array.face_names);
        TypedArray images = res.obtainTypedArray(R.array.face_images);
        for (int i = 0; i < names.length; i++) {
            // For example, the name smile becomes the key "[smile]". A repeated name keeps its
            // first position in the map but takes the later image id.
            faceMap.put("[" + names[i] + "]", images.getResourceId(i, 0));
        }
        // Releases the TypedArray once the ids have been copied; it must not be read afterwards.
        images.recycle();
    }

    public static FaceData getMFaceData() {
        if (mFaceData == null) {
            mFaceData = new FaceData();
        }
        return mFaceData;
    }

    public Map<String, Integer> getFaceMap() {
        return faceMap;
    }
}
