/*
 * Builds on PictureAdapter so that tapping any page toggles the given title view between visible
 * and invisible. It also reports every page as changed, so notifyDataSetChanged rebuilds all pages
 * after the list shrinks.
 */
package com.fendavo.sharecom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fendavo.sharecom.model.BaseItem;

import java.util.List;

/**
 * 可删除的图片预览：点击图片显示或隐藏标题栏；删除后刷新时所有页面重建
 */
public class ImagePreviewAdapter extends PictureAdapter {
    private View titleLayout;

    public ImagePreviewAdapter(List<BaseItem> list, Context context, View titleLayout) {
        super(list, context);
        this.titleLayout = titleLayout;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View img = (View) super.instantiateItem(container, position);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(titleLayout.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE : View.VISIBLE);
            }
        });
        return img;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on each
        // notifyDataSetChanged, so a deleted image does not stay at its old index.
        return POSITION_NONE;
    }
}
