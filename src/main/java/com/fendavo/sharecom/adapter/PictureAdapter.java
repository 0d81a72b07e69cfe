/*
 * Pager adapter that shows one full-size ImageView per BaseItem. instantiateItem builds the view
 * from the item, adds it to the container and returns it as the page key, and destroyItem removes
 * that same view again.
 */
package com.fendavo.sharecom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.model.DynamicAdItem;
import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.util.UniversalImageLoader;

import java.util.List;

/**
 * 大图浏览：每页一张图片。DynamicAdItem 显示它的位图；ImageItem 有位图时显示位图，否则加载它的地址
 */
public class PictureAdapter extends PagerAdapter {
    protected List<BaseItem> mList;
    protected Context mContext;

    public PictureAdapter(List<BaseItem> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(mContext);
        BaseItem item = mList.get(position);
        if (item instanceof DynamicAdItem) {
            img.setImageBitmap(((DynamicAdItem) item).getBitmap());
        } else if (((ImageItem) item).getBitmap() != null) {
            img.setImageBitmap(((ImageItem) item).getBitmap());
        } else {
            // With no bitmap in memory, the URL, the target view and the loading drawable are
            // handed to UniversalImageLoader.
            new UniversalImageLoader(mContext).imgLoader(((ImageItem) item).getImgURL(), img,
                    R.drawable.ic_refresh_loading_default, false);
        }
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
