/*
 * Grid adapter for one page of the face picker. It takes the face map's drawable ids in the map's
 * iteration order, keeps this page's NUM-long slice, and adds one extra cell after them for
 * delete. Cells are square ImageViews built in code and reused.
 */
package com.fendavo.sharecom.im.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.util.DensityUtil;
import com.fendavo.sharecom.util.FaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择的一页：FaceData 中第 page 页的 NUM 个表情，最后一格为删除
 */
public class FaceAdapter extends BaseAdapter {
    private Context mContext;
    private List<Integer> faces;

    public FaceAdapter(Context context, int page) {
        mContext = context;
        List<Integer> all = new ArrayList<Integer>(FaceData.getMFaceData().getFaceMap().values());
        // The slice must be full. If fewer than (page+1)*NUM faces exist, subList throws
        // IndexOutOfBoundsException, so only pages that the face data fills may be requested.
        faces = all.subList(page * FaceData.NUM, (page + 1) * FaceData.NUM);
    }

    @Override
    public int getCount() {
        return FaceData.NUM + 1;
    }

    @Override
    public Object getItem(int position) {
        // The delete cell at index NUM has no face, so it returns null.
        return position < FaceData.NUM ? faces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img = (ImageView) convertView;
        if (img == null) {
            img = new ImageView(mContext);
            // Converts 36 dp to pixels so that cells keep the same physical size on every screen
            // density.
            int size = DensityUtil.getInstance().dipToPixels(mContext, 36);
            img.setLayoutParams(new AbsListView.LayoutParams(size, size));
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (position == FaceData.NUM) {
            img.setImageResource(R.drawable.ic_face_delete);
        } else {
            img.setImageResource(faces.get(position));
        }
        return img;
    }
}
