/*
 * Shows the single bitmap in SavePicture.mBitmap in a pager with a 1/1 page title. The bitmap is
 * wrapped in a DynamicAdItem so PictureAdapter gets a BaseItem list. When mBitmap is null, no
 * list, adapter or page listener is set and the screen stays empty.
 */
package com.fendavo.sharecom.view.photo.show;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.PictureAdapter;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.model.DynamicAdItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.view.BaseActivity;
import com.fendavo.sharecom.view.custom.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示单张图片（SavePicture.mBitmap）的预览页面
 */
public class ShowPictureActivity extends BaseActivity {

    private HackyViewPager viewpager;
    private Context mContext;
    private List<BaseItem> mList = null;
    private PictureAdapter photoAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_photo_activity);
        mContext = this;
        
        initTitle("");
        initView();
    }

    private void initView() {
        viewpager = (HackyViewPager) findViewById(R.id.viewpager);
        // mList stays null when this branch is skipped, so the page listener, which reads
        // mList.size(), is only registered inside it.
        if(SavePicture.mBitmap != null){
            mList = new ArrayList<BaseItem>();
            DynamicAdItem mItem = new DynamicAdItem();
            mItem.setBitmap(SavePicture.mBitmap);
            mList.add(mItem);
            if (mList != null && mList.size() > 0) {
                titleText.setText(1 + "/" + mList.size());
                photoAdapter = new PictureAdapter(mList,mContext);
                viewpager.setAdapter(photoAdapter);
            }
            viewpager.setOnPageChangeListener(onPageChangeListener);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // With one item the position is 0, so the title stays 1/1.
            titleText.setText(position + 1 + "/" + mList.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only drops the wrapper item; SavePicture.mBitmap itself stays set.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
    }
}
