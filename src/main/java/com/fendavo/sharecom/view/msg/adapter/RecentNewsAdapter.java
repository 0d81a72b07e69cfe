/*
 * Shows recent conversations, one row per message history item, with name, message preview,
 * avatar, send time and an unread badge. setNoticeList replaces the adapter's own copy of the
 * items and refreshes the list. getView picks the row background from the top number, reformats
 * the send time, and hands name, preview and avatar to setWorkView, which varies them by chat
 * scene. Both date formatters are static, so every instance shares them.
 */
package com.fendavo.sharecom.view.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.im.model.MessageHistoryItem;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.PhizHelper;
import com.fendavo.sharecom.util.PrettyDateFormat;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.view.custom.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MessageHistoryItem> inviteUsers = new ArrayList<MessageHistoryItem>();
	/**
	 * Pattern the stored send time must match; a value that does not match throws on parse, and
	 * getView catches it.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Reassigned by each constructor, so every instance formats with the context and
	 * message_date_type string of the most recently built adapter.
	 */
	private static PrettyDateFormat prettyDateFormat;
	private Context context;
	private UniversalImageLoader imageLoader;

	public RecentNewsAdapter(Context mContext) {
		this.context = mContext;
		prettyDateFormat = new PrettyDateFormat("# HH:mm",
				context.getString(R.string.message_date_type), context);
		mInflater = LayoutInflater.from(context);// 创建视图容器并设置上下文
		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 加载布局为一个视图

		final MessageHistoryItem notice = inviteUsers.get(position);
		final Integer unReadSum = notice.getMsgUnReadSum();

		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || viewHolder == null) {
			convertView = mInflater.inflate(R.layout.recent_news_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.recordLayout = (LinearLayout) convertView
					.findViewById(R.id.recordLayout);
			viewHolder.chatAvatarImage = (RoundImageView) convertView
					.findViewById(R.id.chatAvatarImage);
			viewHolder.chatNameText = (TextView) convertView
					.findViewById(R.id.chatNameText);
			viewHolder.chatContentText = (TextView) convertView
					.findViewById(R.id.chatContentText);
			viewHolder.noReadChatText = (TextView) convertView
					.findViewById(R.id.noReadChatText);
			viewHolder.chatDateText = (TextView) convertView
					.findViewById(R.id.chatDateText);
			viewHolder.dividerLine = convertView
					.findViewById(R.id.dividerLine);
			convertView.setTag(viewHolder);
		}
		// A top number of zero or less gives white; null or any positive value gives default_bg.
		// For example, 0 gives white, while 3 and null both give default_bg.
		if (notice.getTopNum() != null && notice.getTopNum() <= 0) {
			viewHolder.recordLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		} else {
			viewHolder.recordLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.default_bg));
		}
		// Any failure here, including a malformed or missing send time, falls back to showing the
		// raw string.
		try {
			Date sendTime = simpleDateFormat.parse(notice.getSendTime());
			String sendTimeStr = prettyDateFormat.format(sendTime);
			viewHolder.chatDateText.setText(sendTimeStr.trim());
		} catch (Exception e) {
			viewHolder.chatDateText.setText(notice.getSendTime());
		}
		setWorkView(viewHolder, notice);
		// The count shows only when positive; null or 0 hides the badge, so a recycled row drops
		// its old count.
		if (unReadSum != null && unReadSum > 0) {
			viewHolder.noReadChatText.setText("" + unReadSum);
			viewHolder.noReadChatText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.noReadChatText.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void setWorkView(ViewHolder viewHolder, MessageHistoryItem notice) {
		// Scenes other than 1 show the sender's nickname and load the sender's avatar. In every
		// scene, message types 1, 2 and 3 show a fixed photo, voice or location label. Any other
		// type shows the content with emoticons converted at the text's current size.
		switch (notice.getMsgScene()) {
		// group chat: group name and group icon
		case 1:
			viewHolder.chatNameText.setText(notice.getGroupName());
			if (notice.getMsgType() == 1) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_photo));
			} else if (notice.getMsgType() == 2) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_voice));
			} else if (notice.getMsgType() == 3) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_location));
			} else {
				viewHolder.chatContentText
						.setText(PhizHelper
								.convertNormalStringToSpannableString(context,
										notice.getContent(),
										viewHolder.chatContentText
												.getTextSize()));
			}
			viewHolder.chatAvatarImage.setImageResource(R.drawable.ic_contacts_group);
			break;
		default:
			viewHolder.chatNameText.setText(notice.getSendNickName());
			if (notice.getMsgType() == 1) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_photo));
			} else if (notice.getMsgType() == 2) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_voice));
			} else if (notice.getMsgType() == 3) {
				viewHolder.chatContentText.setText(context
						.getString(R.string.type_location));
			} else {
				viewHolder.chatContentText
						.setText(PhizHelper
								.convertNormalStringToSpannableString(context,
										notice.getContent(),
										viewHolder.chatContentText
												.getTextSize()));
			}
			imageLoader.imgLoader(ImageUtil.photoSizeUrl(
					notice.getSendUserAvatar(), 1),
					viewHolder.chatAvatarImage, R.drawable.ic_default_avatar,
					true);
			break;
		}
	}
	

	/**
	 * Clears, then copies the given items into the adapter's own list, so later changes to the
	 * caller's list do not show. A null argument leaves the adapter empty.
	 */
	public void setNoticeList(List<MessageHistoryItem> inviteUsers) {
		clearNoticeList();
		if (null != inviteUsers) {
			this.inviteUsers.addAll(inviteUsers);
			this.notifyDataSetChanged();
		}
	}

	public void clearNoticeList() {
		if (this.inviteUsers != null) {
			this.inviteUsers.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return inviteUsers == null ? 0 : inviteUsers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for any position outside the list, such as -1 or
		// size().
		return inviteUsers == null || inviteUsers.size() <= 0
				|| position >= inviteUsers.size() || position <= -1 ? null
				: inviteUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		private RoundImageView chatAvatarImage;
		private TextView chatNameText;
		private TextView chatContentText;
		private TextView noReadChatText;
		private TextView chatDateText;
		private LinearLayout recordLayout;
		private View dividerLine;
	}

}
