/*
 * Adapts a list of contact items to rows with an avatar, a name and either a navigation arrow or a
 * selection checkbox, depending on the mode chosen at construction. getView reuses a row through
 * its tagged ViewHolder. It then reads the shared selectMap and memberAlreadyIdSet in
 * SavePersonData to set the checkbox, so the list must be redrawn after those change before new
 * selections show.
 */
package com.fendavo.sharecom.view.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.msg.model.ContactItem;

import java.util.List;

public class CommonContactsAdapter extends BaseAdapter {
	public Context mContext;
	private UniversalImageLoader imgLoader;
	public List<BaseItem> contactLists;
	public LayoutInflater mInflater;
	private boolean isPersonSelect;

	public CommonContactsAdapter(Context context, List<BaseItem> contactLists,
			boolean isPersonSelect) {
		imgLoader = new UniversalImageLoader(context);
		mContext = context;
		this.contactLists = contactLists;
		mInflater = LayoutInflater.from(mContext);
		this.isPersonSelect = isPersonSelect;
	}

	@Override
	public int getCount() {
		return contactLists.size();
	}

	@Override
	public Object getItem(int position) {
		return contactLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every entry must be a ContactItem despite the BaseItem list type; any other subclass
		// fails this cast.
		final ContactItem contactItem = (ContactItem) contactLists
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled view without a ViewHolder tag is dropped and a new row is inflated.
		if (convertView == null || viewHolder == null) {
			convertView = mInflater.inflate(R.layout.common_contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iconImage = (ImageView) convertView
					.findViewById(R.id.iconImage);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			viewHolder.selectCheck = (CheckBox) convertView
					.findViewById(R.id.selectCheck);
			viewHolder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrowImage);
			convertView.setTag(viewHolder);
		}
		if (isPersonSelect) {
			// The checkbox is not clickable, so taps reach the list row. Its drawable and its checked
			// state, which a tap toggles, both follow selectMap below.
			viewHolder.selectCheck.setClickable(false);
			viewHolder.arrowImage.setVisibility(View.GONE);
			viewHolder.selectCheck.setVisibility(View.VISIBLE);
			// Checked in order: an id in selectMap shows as selected even if it is also in
			// memberAlreadyIdSet; an existing member not selected gets the no-choose drawable;
			// everyone else shows unselected. A null map or set counts as not holding the id.
			if (SavePersonData.selectMap != null
					&& SavePersonData.selectMap.containsKey(contactItem
							.getFriendId())) {
				viewHolder.selectCheck.setButtonDrawable(R.drawable.btn_blue_s);
				viewHolder.selectCheck.setChecked(true);
			} else if (SavePersonData.memberAlreadyIdSet != null
					&& SavePersonData.memberAlreadyIdSet.contains(contactItem
							.getFriendId())) {
				viewHolder.selectCheck
						.setButtonDrawable(R.drawable.btn_no_choose);
				viewHolder.selectCheck.setChecked(false);
			} else {
				viewHolder.selectCheck.setButtonDrawable(R.drawable.btn_blue_n);
				viewHolder.selectCheck.setChecked(false);
			}
		} else {
			// Browse mode shows the arrow and hides the checkbox.
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
			viewHolder.selectCheck.setVisibility(View.GONE);
		}
		imgLoader.imgLoader(
				ImageUtil
						.photoSizeUrl(contactItem.getFriendAvatarUrl(),
								1), viewHolder.iconImage,
				R.drawable.ic_default_avatar, true);
		String name = contactItem.getFriendName();
		// An empty name falls back to the no_name string.
		if (StringUtil.isEmpty(name)) {
			name = mContext.getString(R.string.no_name);
		}
		viewHolder.nameText.setText(name);
		return convertView;
	}

	public static class ViewHolder {
		private ImageView iconImage;
		private TextView nameText;
		/**
		 * Public, unlike the other holder fields, so code that reads a row's tag can reach the
		 * checkbox.
		 */
		public CheckBox selectCheck;
		private ImageView arrowImage;
	}

}
