/*
 * Lays out group members as square avatar tiles with names, sizing each tile from the screen width
 * so that four fit in a row. Unlike the other adapters, it keeps its own list, supplied through
 * setMemberList. That list must be set before the view first asks for getCount, since getCount,
 * getItem and getView all read it directly. A member with a positive avatar resource id shows that
 * local drawable; every other member loads from its URL.
 */
package com.fendavo.sharecom.im.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;
import com.fendavo.sharecom.util.DensityUtil;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.custom.RoundImageView;

import java.util.List;

public class GroupsMemberAdapter extends BaseAdapter {

	private UniversalImageLoader imageLoader;
	private LayoutInflater mInflater;
	/**
	 * Null until setMemberList is called; getCount then throws NullPointerException.
	 */
	private List<GroupsMemberItem> memberList;
	private Context mContext;
	/**
	 * Screen width and the 15dp spacing in pixels are read once in the constructor and reused for
	 * every tile.
	 */
	private int windowsWidth;
	private int spacePx;

	public List<GroupsMemberItem> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<GroupsMemberItem> memberList) {
		// Only replaces the reference and does not call notifyDataSetChanged, so callers must
		// refresh the view themselves.
		this.memberList = memberList;
	}

	public GroupsMemberAdapter(Context context) {
		imageLoader = new UniversalImageLoader(context);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		spacePx = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupsMemberItem groupItem = memberList.get(position);

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.groups_member_item, null);
			holder = new ViewHolder();

			holder.memberAvatarImg = (RoundImageView) convertView.findViewById(R.id.memberAvatarImg);
			holder.memberNameText = (TextView) convertView.findViewById(R.id.memberNameText);

			convertView.setTag(holder);
		}

		// square avatar, four per row
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.memberAvatarImg.getLayoutParams();
		// Integer division truncates. For example, windowsWidth 1080 and spacePx 45 give (1080 -
		// 180) / 4 = 225 px per side.
		params.width = (windowsWidth - spacePx * 4) / 4;
		// Height copies the truncated width, so the tile stays exactly square.
		params.height = params.width;
		holder.memberAvatarImg.setLayoutParams(params);

		holder.memberNameText.setText(groupItem.getMemberName());

		// A positive id takes priority over the URL; zero or a negative id falls back to loading
		// from the network.
		if (groupItem.getMemberAvatarId() > 0) {
			holder.memberAvatarImg.setImageResource(groupItem.getMemberAvatarId());
		} else {
			imageLoader.imgLoader(ImageUtil.photoSizeUrl(groupItem.getMemberAvatarUrl(), 1),
					holder.memberAvatarImg, R.drawable.ic_default_avatar, false);
		}
		return convertView;
	}

	public class ViewHolder {
		public RoundImageView memberAvatarImg;
		public TextView memberNameText;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order or contents
		// change.
		return position;
	}

}
