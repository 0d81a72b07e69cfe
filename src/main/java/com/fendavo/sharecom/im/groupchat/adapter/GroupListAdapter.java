/*
 * Fills one list row per group with the group's name and avatar, reusing row views through a
 * holder kept in the view's tag. The avatar URL goes through ImageUtil.photoSizeUrl with size 1
 * before loading, with a group icon passed as the fallback image.
 */
package com.fendavo.sharecom.im.groupchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.BaseListAdapter;
import com.fendavo.sharecom.im.groupchat.model.GroupItem;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.custom.RoundImageView;

public class GroupListAdapter extends BaseListAdapter {

	private UniversalImageLoader imageLoader;
	
	public GroupListAdapter(Context mContext) {
		super(mContext);
		imageLoader = new UniversalImageLoader(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element of the inherited list must be a GroupItem, or this cast throws
		// ClassCastException.
		GroupItem groupItem = (GroupItem) list.get(position);

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null || holder == null) {
			// Inflated with no parent, so LayoutInflater does not apply the root layout params
			// declared in the XML.
			convertView = mInflater.inflate(R.layout.groups_list_item, null);
			holder = new ViewHolder();

			holder.chatAvatarImage = (RoundImageView) convertView
					.findViewById(R.id.chatAvatarImage);

			holder.chatNameText = (TextView) convertView
					.findViewById(R.id.chatNameText);

			convertView.setTag(holder);
		} else {
			convertView.setTag(holder);
		}
		
		holder.chatNameText.setText(groupItem.getGroupName());
		
		// Size argument 1 is passed unchanged to photoSizeUrl, and ic_contacts_group is handed to
		// the loader as the fallback image.
		imageLoader.imgLoader(ImageUtil.photoSizeUrl(groupItem.getGroupUrl(), 1), 
				holder.chatAvatarImage, R.drawable.ic_contacts_group, false);
		
		return convertView;
	}

	private class ViewHolder {
		public RoundImageView chatAvatarImage;
		public TextView chatNameText;
	}

}
