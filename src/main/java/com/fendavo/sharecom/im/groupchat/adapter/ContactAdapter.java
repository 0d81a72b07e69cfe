/*
 * Binds each group member entry to a contact row showing its avatar, name, phone and a selection
 * checkbox, reusing row views through a holder kept in the view's tag. Rows come from the
 * inherited list and inflater. The checkbox only mirrors the item's selected flag, so selection
 * must be changed on the item and the list redrawn.
 */
package com.fendavo.sharecom.im.groupchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.BaseListAdapter;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.custom.RoundImageView;

import java.util.List;

/**
 * 联系人列表中的每一项，包括头像、名字、号码等信息
 */
public class ContactAdapter extends BaseListAdapter {

	/**
	 * Created in the constructor after super(context), because it reads the inherited mContext;
	 * one loader serves every row's avatar.
	 */
	private UniversalImageLoader imgLoader = null;
	
	@SuppressWarnings("unused") 
	private List<String> sections;

	public ContactAdapter(Context context) {
		super(context);
		imgLoader = new UniversalImageLoader(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes every element of the inherited list is a GroupsMemberItem; any other
		// type throws ClassCastException.
		GroupsMemberItem friendItem = (GroupsMemberItem) list.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled view whose tag is not a holder is inflated again as well, so holder is never
		// null below.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.contact_item,
					parent, false);

			holder = new ViewHolder();
			holder.alphaText = (TextView) convertView.findViewById(R.id.alphaText);
			holder.contactAvatarImg = (RoundImageView) convertView.findViewById(R.id.contactAvatarImg);
			holder.contactNameText = (TextView) convertView.findViewById(R.id.contactNameText);
			holder.contactPhoneText = (TextView) convertView.findViewById(R.id.contactPhoneText);
			holder.contactSelectCkBox = (CheckBox) convertView.findViewById(R.id.contactSelectCkBox);
			
			convertView.setTag(holder);
		}

		// The box cannot toggle itself; its checked state comes only from the item, set further
		// down.
		holder.contactSelectCkBox.setClickable(false);
		imgLoader.imgLoader(friendItem.getMemberAvatarUrl(), 
				holder.contactAvatarImg, R.drawable.ic_default_avatar, false);
		holder.contactNameText.setText(friendItem.getMemberName());
		holder.contactPhoneText.setText(friendItem.getMemberPhone());
		holder.contactSelectCkBox.setVisibility(View.VISIBLE);
		
		// Both branches set the state explicitly because a recycled row still carries the previous
		// item's check.
		if (friendItem.isSelected()) {
			holder.contactSelectCkBox.setChecked(true);
		} else {
			holder.contactSelectCkBox.setChecked(false);
		}
		
		return convertView;

	}

	public static class ViewHolder {
		private TextView alphaText, contactNameText, contactPhoneText;
		private RoundImageView contactAvatarImg;
		public CheckBox contactSelectCkBox;
	}

}
