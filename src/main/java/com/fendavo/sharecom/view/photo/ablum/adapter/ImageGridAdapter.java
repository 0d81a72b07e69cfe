/*
 * Shows photos in a three-column grid and lets the user tick them, with at most 9 pictures picked
 * across the shared SavePicture lists and this adapter's own count. Selection lives on each
 * PhotoInfo's isSelected flag, so getView repaints it correctly when a recycled cell is bound to
 * another photo. Each tick or untick updates selectTotal, reports the new count through
 * TextCallback and adds or removes the path in map. Tapping an unticked photo once the limit is
 * reached sends message 0 to the supplied Handler instead.
 */
package com.fendavo.sharecom.view.photo.ablum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.DensityUtil;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.photo.ablum.model.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	private Handler mHandler;
	private UniversalImageLoader imgLoader; //自定义图片加载
	private TextCallback textcallback = null;
	private List<PhotoInfo> dataList; //数据集合
	private Context mContext;
	/**
	 * Holds the selected absolute paths, each stored as both key and value, so a path appears at
	 * most once.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private int windowsWidth;
	private int spacePx;
	/**
	 * Counts only the ticks made in this adapter; when the limit is checked, the pictures already
	 * held in SavePicture.imgList and picImgList are added to it.
	 */
	private int selectTotal = 0;

	public ImageGridAdapter(Context context, List<PhotoInfo> dataList, Handler mHandler) {
		this.mContext = context;
		this.imgLoader = new UniversalImageLoader(context);
		this.dataList = dataList;
		this.mHandler = mHandler;
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		spacePx = DensityUtil.getInstance()
				.dipToPixels(mContext, 15);
	}

	/**
	 * Called after every change to selectTotal, with its new value.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	class Holder {
		private ImageView photoImg;//图片
		private ImageView selectImg;//选择图片
		private TextView frameText;//选择外框
	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoInfo item = dataList.get(position);

		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_grid_item, null);
			holder.photoImg = (ImageView) convertView
					.findViewById(R.id.photoImg);
			holder.selectImg = (ImageView) convertView
					.findViewById(R.id.selectImg);
			holder.frameText = (TextView) convertView.findViewById(R.id.frameText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 设置显示图片的宽高
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.photoImg
				.getLayoutParams();
		// Three cells share the width less three gaps. The photo is 2dp narrower than its cell and
		// 1dp shorter than it is wide. At 1080px and 3x density, (1080 - 135) / 3 gives a 315px
		// cell, so the photo is 309 by 306px and the frame 315 by 315px.
		params.width = (windowsWidth - spacePx * 3) / 3 - DensityUtil
				.getInstance().dipToPixels(mContext, 2);
		params.height = params.width
				- DensityUtil.getInstance().dipToPixels(mContext, 1);
		holder.photoImg.setLayoutParams(params);

		android.widget.RelativeLayout.LayoutParams paramsFrame = (android.widget.RelativeLayout.LayoutParams) holder.frameText
				.getLayoutParams();
		paramsFrame.width = (windowsWidth - spacePx * 3) / 3;
		paramsFrame.height = paramsFrame.width;
		holder.frameText.setLayoutParams(paramsFrame);

		imgLoader.imgLoaderNoRepeat("file://" + item.getPath_absolute(),
				holder.photoImg, R.drawable.ic_default_avatar, false);
		// 默认选择效果
		if (item.isSelected == true) {
			holder.selectImg.setImageResource(R.drawable.ic_data_select);
			holder.frameText.setBackgroundResource(R.drawable.bg_relatly_line);
		} else {
			holder.selectImg.setImageResource(-1);
			holder.frameText.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = dataList.get(position).getPath_absolute();
				// The shared lists are created if absent, so their sizes can be read below.
				if (SavePicture.imgList == null) {
					SavePicture.imgList = new ArrayList<>();
				}
				if (SavePicture.picImgList == null) {
					SavePicture.picImgList = new ArrayList<>();
				}
				HhxhLog.i("imgList:" + SavePicture.imgList.size()
						+ "----picImgList:" + SavePicture.picImgList.size()
						+ "selectTotal:" + selectTotal);
				// 已选图片总数不超过9张
				if ((SavePicture.imgList.size() + SavePicture.picImgList.size() + selectTotal) < 9) {

					item.isSelected = !item.isSelected;

					if (item.isSelected == true) {
						holder.selectImg
								.setImageResource(R.drawable.ic_data_select);
						holder.frameText
								.setBackgroundResource(R.drawable.bg_relatly_line);

						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.put(path, path);
					} else if (item.isSelected == false) {
						holder.selectImg.setImageResource(-1);
						holder.frameText.setBackgroundColor(Color.TRANSPARENT);
						
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
					}
				} else if ((SavePicture.imgList.size()
						+ SavePicture.picImgList.size() + selectTotal) >= 9) {
					if (item.isSelected == true) {
						item.isSelected = !item.isSelected;
						holder.selectImg.setImageResource(-1);
						holder.frameText.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
					} else {
						Message msg = Message.obtain(mHandler,0);
						msg.sendToTarget();
					}
				}
			}
		});
		return convertView;
	}
}
