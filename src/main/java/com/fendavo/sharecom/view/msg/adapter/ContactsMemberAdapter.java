/*
 * Binds contact items from the base adapter's list into rows that show an avatar, a name, a phone
 * number and an exchange-card button. A tap on that button passes the row's friend id to the
 * listener given to setAddFavoriteContactsListener. Until a listener is set, those taps do
 * nothing.
 */
package com.fendavo.sharecom.view.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.BaseListAdapter;
import com.fendavo.sharecom.impl.AddFavoriteContactsInterface;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.custom.RoundImageView;
import com.fendavo.sharecom.view.msg.model.ContactItem;

public class ContactsMemberAdapter extends BaseListAdapter {

	private UniversalImageLoader imageLoader;
	private AddFavoriteContactsInterface addFavoriteContactsInterface;

	public ContactsMemberAdapter(Context context) {
		super(context);
		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each entry must be a ContactItem; list and mInflater come from BaseListAdapter.
		final ContactItem item = (ContactItem) list.get(position);
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled view without a ViewHolder tag is replaced by a newly inflated row.
		if (convertView == null || viewHolder == null) {
			convertView = mInflater.inflate(R.layout.contacts_item, null);
			viewHolder = new ViewHolder();
			viewHolder.personAvatarImage = (RoundImageView) convertView
					.findViewById(R.id.personAvatarImage);
			viewHolder.personNameText = (TextView) convertView
					.findViewById(R.id.personNameText);
			viewHolder.exchangeCardText = (TextView) convertView
					.findViewById(R.id.exchangeCardText);
			viewHolder.departmentDutyText = (TextView) convertView
					.findViewById(R.id.departmentDutyText);

			convertView.setTag(viewHolder);
		}
		viewHolder.personNameText.setText(item.getFriendName());
		// The phone number is shown in the department/duty field.
		viewHolder.departmentDutyText.setText(item.getFriendPhone());
		// The listener is replaced on every bind, so a recycled row reports the contact it now
		// shows, not the one it was first built for.
		viewHolder.exchangeCardText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addFavoriteContactsInterface != null) {
					addFavoriteContactsInterface.addFavoriteContacts(item
							.getFriendId());
				}
			}
		});
		imageLoader.imgLoader(ImageUtil.photoSizeUrl(
				item.getFriendAvatarUrl(), 1),
				viewHolder.personAvatarImage, R.drawable.ic_default_avatar, true);
		return convertView;
	}

	public void setAddFavoriteContactsListener(
			AddFavoriteContactsInterface addFavoriteContactsInterface) {
		this.addFavoriteContactsInterface = addFavoriteContactsInterface;
	}

	private static class ViewHolder {
		private RoundImageView personAvatarImage;
		private TextView personNameText;
		private TextView departmentDutyText;
		private TextView exchangeCardText;

	}
}
