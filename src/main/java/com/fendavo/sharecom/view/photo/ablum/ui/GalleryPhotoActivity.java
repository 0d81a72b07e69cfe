/*
 * Shows the photos of one album in a grid and turns the user's picks into shared image items. The
 * album index comes from the intent and selects an entry of SavePicture.galleryImageList, whose
 * photo list backs the ImageGridAdapter. The adapter reports its selection count through a
 * callback that relabels the complete button, and it is handed mHandler for messages. On complete,
 * the picked paths become ImageItems in SavePicture.picImgList, which are then copied into
 * SavePicture.imgList up to nine entries before returning RESULT_OK. Cancel builds the same items
 * but finishes without copying them or setting a result.
 */
package com.fendavo.sharecom.view.photo.ablum.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.view.BaseActivity;
import com.fendavo.sharecom.view.photo.ablum.adapter.ImageGridAdapter;
import com.fendavo.sharecom.view.photo.ablum.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ****************************************************************
 *               名称：某一相册的照片页面
 * *****************************************************************
 */
public class GalleryPhotoActivity extends BaseActivity {

    private Context mContext;
    private GridView photoGrid;

    private ImageGridAdapter adapter; // 自定义的适配器
    private Button completeBtn;// 完成按钮

    private List<PhotoInfo> dataList;// 照片数据
    private int gallerySubscript;// 上一个页面传递来的图库下标，该页面通过此数据进行匹配同下标的图库，然后读取其图库内部照片信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_photo_activity);
        mContext = this;
        
        initTitle(this.getString(R.string.photograph));
        titleLeftText.setText(getResources().getString(R.string.cancel));
        titleLeftText.setOnClickListener(onClickListener);
        initView();
    }

    private void initView() {
        dataList = new ArrayList<PhotoInfo>();
        // 获取传递来的图库下标
        gallerySubscript = getIntent().getIntExtra("gallerySubscript", -1);
        if (gallerySubscript >= 0) {
            // 将图库信息内的照片赋值
            dataList = SavePicture.galleryImageList.get(gallerySubscript).getList();
        }
        photoGrid = (GridView) findViewById(R.id.photoGrid);
        // A transparent selector keeps the grid from drawing its default highlight over tapped
        // cells.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(this, dataList, mHandler);
        photoGrid.setAdapter(adapter);
        completeBtn = (Button) findViewById(R.id.completeBtn);
        completeBtn.setOnClickListener(onClickListener);

        // 实现监听接口，监听按钮显示内容
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                // 计算该图库内的已选的图库数和暂时选择的全部图片数
                int picCount = SavePicture.picImgList.size() + count;
                completeBtn.setText(GalleryPhotoActivity.this.getString(R.string.left_parenthesis_complete) + picCount
                        + GalleryPhotoActivity.this.getString(R.string.right_parenthesis_complete));
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 重写父类的方法，主要用于当适配器改变的时候，重新刷新页面
                adapter.notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.completeBtn: {
                    // The string values of the adapter's map are taken as the paths of the picked
                    // photos, in the map's iteration order.
                    ArrayList<String> selectList = new ArrayList<String>();
                    Collection<String> selectC = adapter.map.values();
                    Iterator<String> selectIt = selectC.iterator();
                    while (selectIt.hasNext()) {
                        selectList.add(selectIt.next());
                    }
                    int i = 0;
                    for (i = 0; i < selectList.size(); i++) {
                        try {
                            ImageItem image = new ImageItem();
                            image.setImgURL("file://" + selectList.get(i));
                            image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext,
                                    Uri.parse(selectList.get(i))));
                            image.setPhotoName(ImageUtil.getPhotoName());
                            SavePicture.picImgList.add(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Each entry of picImgList, including ones added before this screen, is
                    // appended while imgList holds fewer than nine; e.g. with 7 in imgList and 4
                    // in picImgList only the first 2 are copied.
                    for (i = 0; i < SavePicture.picImgList.size(); i++) {
                        if (SavePicture.imgList.size() < 9) {
                            SavePicture.imgList.add(SavePicture.picImgList.get(i));
                        }
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case R.id.titleLeftText:
                    // Cancel still converts the picks into picImgList but leaves imgList and the
                    // result code untouched.
                    ArrayList<String> list = new ArrayList<String>();
                    Collection<String> c = adapter.map.values();
                    Iterator<String> it = c.iterator();
                    while (it.hasNext()) {
                        list.add(it.next());
                    }
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            ImageItem image = new ImageItem();
                            image.setImgURL("file://" + list.get(i));
                            image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext, Uri.parse(list.get(i))));
                            image.setPhotoName(ImageUtil.getPhotoName());
                            SavePicture.picImgList.add(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;
            }
        }
    };

    /**
     * 如果用这种方式，会导致当前页面泄露
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, showing the nine-photo limit message; other codes are
            // ignored.
            switch (msg.what) {
                case 0:
                    showToast(mContext, getResources().getString(R.string.up_to_nine));
                    break;
            }
        }
    };
}
