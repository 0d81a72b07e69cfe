/*
 * Pages through full-size previews of images held in SavePicture and lets the user delete the
 * current one. The operateTag extra chooses the source: "single" uses SavePicture.mImage,
 * "screenShot" wraps each bitmap of screenBmpList, and anything else copies imgList. The pager
 * shows a local list, mList, built from that source, so a delete must remove the same index from
 * both mList and the source list to keep them aligned. currentItem tracks the last selected page
 * and drives the "n/total" title, and RESULT_OK is set on every confirmed delete.
 */
package com.fendavo.sharecom.view.photo.show;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.ImagePreviewAdapter;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.model.DynamicAdItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.OpenDialog;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseActivity;
import com.fendavo.sharecom.view.custom.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击已压缩后添加的图片预览,当删除时一定要删除图片队列和压缩图片队列的数据
 */
public class ImagePreviewActivity extends BaseActivity {

    private HackyViewPager viewpager;
    private int currentItem;

    private boolean isEdit;
    private Context mContext;
    private List<BaseItem> mList = null;
    private ImagePreviewAdapter previewAdapter = null;
    private RelativeLayout titleLayout;
    /**
     * Read once from the intent and checked again in the delete handler, so the source chosen at
     * start is the one edited later.
     */
    private String operateTag;// 操作标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_activity);
        mContext = this;

        initTitle("");
        initView();
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // The title bar starts nearly transparent over the image.
        titleLayout.setAlpha(0.2f);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        titleRightImg.setImageResource(android.R.drawable.ic_menu_delete);
        // The delete icon is made visible only when isEdit was passed as true.
        if (isEdit) {
            titleRightImg.setVisibility(View.VISIBLE);
        }
        viewpager = (HackyViewPager) findViewById(R.id.viewpager);
        currentItem = getIntent().getIntExtra("currentItem", 0);
        operateTag = getIntent().getStringExtra("operateTag");

        mList = new ArrayList<BaseItem>();
        // The isEmpty check runs before equals; a null or unmatched tag falls through to imgList.
        if (!StringUtil.isEmpty(operateTag) && "single".equals(operateTag)) {
            if (SavePicture.mImage != null) {
                mList.add(SavePicture.mImage);
            }
        } else if (!StringUtil.isEmpty(operateTag) && "screenShot".equals(operateTag)) {
            if (SavePicture.screenBmpList != null) {
                for (int i = 0; i < SavePicture.screenBmpList.size(); i++) {
                    // Bitmaps are wrapped in DynamicAdItem so every source fits the same BaseItem
                    // list.
                    DynamicAdItem mItem = new DynamicAdItem();
                    mItem.setBitmap(SavePicture.screenBmpList.get(i));
                    mList.add(mItem);
                }
            }
        } else {
            if (SavePicture.imgList != null) {
                // addAll copies the references into a new list, so removing from mList alone would
                // not change imgList.
                mList.addAll(SavePicture.imgList);
            }
        }
        if (mList != null && mList.size() > 0) {
            previewAdapter = new ImagePreviewAdapter(mList, mContext, titleLayout);
            viewpager.setAdapter(previewAdapter);
            // An out-of-range start index leaves the pager on its first page and labels it 1.
            if (currentItem < mList.size()) {
                viewpager.setCurrentItem(currentItem, true);
                // e.g. currentItem 2 with 5 images gives 3/5.
                titleText.setText(currentItem + 1 + "/" + mList.size());
            } else {
                titleText.setText(1 + "/" + mList.size());
            }
        }

        viewpager.setOnPageChangeListener(onPageChangeListener);
        viewpager.setClickable(true);

        titleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                            mContext.getResources().getString(R.string.delete_or_not),
                            mContext.getResources().getString(R.string.my_delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            // The pager index is read again for the source list below; the adapter
                            // is not yet notified, so it is the same index.
                            mList.remove(viewpager.getCurrentItem());
                            if (!StringUtil.isEmpty(operateTag) && "single".equals(operateTag)) {
                                if (SavePicture.mImage != null) {
                                    SavePicture.mImage = null;
                                }
                            } else if (!StringUtil.isEmpty(operateTag) && "screenShot".equals(operateTag)) {
                                // The size check keeps the removal in range when the source list
                                // is shorter than mList.
                                if (SavePicture.screenBmpList != null
                                        && SavePicture.screenBmpList.size() > viewpager.getCurrentItem()) {
                                    SavePicture.screenBmpList.remove(viewpager.getCurrentItem());
                                }
                            } else {
                                if (SavePicture.imgList != null && SavePicture.imgList.size() > viewpager.getCurrentItem()) {
                                    SavePicture.imgList.remove(viewpager.getCurrentItem());
                                }
                            }
                            // Deleting the last remaining image closes the preview.
                            if (mList.size() == 0) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                previewAdapter.notifyDataSetChanged();
                                titleLayout.setVisibility(View.VISIBLE);
                                // The title uses the last selected page; if that now points past
                                // the end, e.g. index 2 after deleting from 3 images, the title
                                // becomes 2/2.
                                if (currentItem < mList.size()) {
                                    titleText.setText(currentItem + 1 + "/" + mList.size());
                                } else {
                                    titleText.setText(mList.size() + "/" + mList.size());
                                }
                            }
                        }
                    }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            titleText.setText(position + 1 + "/" + mList.size());
            // Paging hides the title bar; a confirmed delete shows it again.
            titleLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the local list is cleared; the source lists in SavePicture keep their entries.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
    }
}
