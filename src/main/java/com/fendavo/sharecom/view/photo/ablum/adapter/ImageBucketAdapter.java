/*
 * Lays out album folders as square tiles, two per row, each with a cover thumbnail, the album name
 * and its picture count. The constructor measures the screen width and a 15dp gap once. getView
 * reuses a row's Holder when one is present, sizes the cover from those numbers and passes a
 * thumbnail key to UniversalImageLoader.
 */
package com.fendavo.sharecom.view.photo.ablum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.util.DensityUtil;
import com.fendavo.sharecom.util.ThumbnailsUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.photo.ablum.model.AlbumInfo;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {
	private UniversalImageLoader imgLoader; // 自定义图片异步加载类
	private List<AlbumInfo> dataList; // 数据集合
	private Context mContext;
	private int windowsWidth; // 屏幕宽度
	private int spacePx; // 间隙像素值

	public ImageBucketAdapter(Context context, List<AlbumInfo> dataList) {
		this.mContext = context;
		this.dataList = dataList;
		imgLoader = new UniversalImageLoader(context);
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		// spacePx holds pixels: 15dp converted for this screen.
		spacePx = DensityUtil.getInstance()
				.dipToPixels(mContext, 15);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final AlbumInfo albumInfo = dataList.get(position);

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		}
		// A recycled view without a Holder tag is treated like no view and inflated afresh, so the
		// code below never works with a null holder.
		if (convertView == null || holder == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_bucket_item,
					null);

			holder.galleryDefaultImg = (ImageView) convertView
					.findViewById(R.id.galleryDefaultImg);
			holder.galleryName = (TextView) convertView
					.findViewById(R.id.galleryName);
			holder.galleryCount = (TextView) convertView
					.findViewById(R.id.galleryCount);
			convertView.setTag(holder);
		}
		// 设置显示图片的宽高
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.galleryDefaultImg
				.getLayoutParams();
		// Two tiles share the screen width less two gaps. On a 1080px screen at 3x density,
		// spacePx is 45, giving (1080 - 90) / 2 = 495px per side. Integer division drops any odd
		// pixel.
		params.width = (windowsWidth - spacePx * 2) / 2;
		params.height = params.width; // 设置宽高想等
		holder.galleryDefaultImg.setLayoutParams(params);

		// 设置相册名称
		holder.galleryName.setText(albumInfo.getName_album());
		// 设置文件夹中图片数量
		holder.galleryCount.setText(mContext.getString(R.string.left_parenthesis) + albumInfo.getList().size()
				+ mContext.getString(R.string.right_parenthesis));
		// 返回共享图片键值
		String imgKey = ThumbnailsUtil.MapgetHashValue(albumInfo.getImage_id(),
				albumInfo.getPath_file());
		//加载显示图片
		imgLoader.imgLoader(imgKey, holder.galleryDefaultImg,
				R.drawable.ic_refresh_loading_default, false);
		return convertView;
	}

	private class Holder {
		private ImageView galleryDefaultImg;
		private TextView galleryName;
		private TextView galleryCount;
	}
}
