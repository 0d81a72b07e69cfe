/*
 * Shows the signed-in user's recent conversations, each with its last message, in a
 * pull-to-refresh list, and opens a chat or edits the list from it. Every refresh path goes
 * through getRecentNews: resume, pull-down, a "roster.newmessage" broadcast and each long-press
 * action. getRecentNews starts a getDataTask, which queries MessageManager in the background and
 * refills the shared inviteNotices list on the main thread. The receiver is registered in onResume
 * and unregistered in onPause, so broadcasts refresh the list only while the fragment is resumed.
 */
package com.fendavo.sharecom.view.msg.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.NoticeManager;
import com.fendavo.sharecom.im.manager.TopManager;
import com.fendavo.sharecom.im.model.MessageHistoryItem;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListFragment;
import com.fendavo.sharecom.view.custom.DialogFactory;
import com.fendavo.sharecom.view.custom.PullDownLoadListView;
import com.fendavo.sharecom.view.msg.adapter.RecentNewsAdapter;

import java.util.ArrayList;
import java.util.List;

public class MsgRecordFragment extends BaseListFragment{
	private PullDownLoadListView inviteList = null;
	private RecentNewsAdapter noticeAdapter = null;
	/**
	 * Backing list handed to the adapter in initView; getDataTask clears and refills this same
	 * instance rather than assigning a new one.
	 */
	private List<MessageHistoryItem> inviteNotices = null;
	long lastTimeGetData;
	private String toId = "";
	private TextView noDataText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getRecentNews reads the current user id again before each query.
		toId = UserPrefs.getUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent_news_list_fragment, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		inviteList = (PullDownLoadListView) view.findViewById(R.id.recent_news_list);
		noDataText = (TextView) view.findViewById(R.id.noDataText);
		inviteNotices = new ArrayList<MessageHistoryItem>();
		noticeAdapter = new RecentNewsAdapter(mActivity);
		noticeAdapter.setNoticeList(inviteNotices);
		inviteList.setAdapter(noticeAdapter);
		inviteList.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
			@Override
			public void onRefresh() {
				getRecentNews();
			}
		});
		inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-down header, so list position n maps to inviteNotices
				// index n-1; for example, a tap at position 3 opens the record at index 2.
				if (position >= 1) {
					MessageHistoryItem bean = inviteNotices.get(position - 1);
					String param = bean.getParam();
					// Scene 0 opens a one-to-one chat keyed by the sender. Scene 1 opens the group
					// chat keyed by the group id, and only this branch also passes msgScene. Any
					// other scene does nothing.
					switch (bean.getMsgScene()) {
					case 0:
						Intent intent = new Intent(mActivity, ChatActivity.class);
						intent.putExtra("sendId", bean.getSendId());
						intent.putExtra("sendName", bean.getSendNickName());
						intent.putExtra("sendUrl", bean.getSendUserAvatar());
						startActivity(intent);
						break;
					
					case 1:
						Intent intent2 = new Intent(mActivity, ChatActivity.class);
						intent2.putExtra("sendId", bean.getGroupId());
						intent2.putExtra("sendName", bean.getGroupName());
						intent2.putExtra("sendUrl", bean.getGroupUrl());
						intent2.putExtra("msgScene", bean.getMsgScene());
						startActivity(intent2);
						break;
						
					default:
						break;
					}
				}
			}
		});
		inviteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行为下拉刷新头部，不对应任何记录
				if (position < 1) {
					return false;
				}
				final MessageHistoryItem bean = inviteNotices.get(position - 1);
				final List<String> items = new ArrayList<String>();
				final String delMsg = getResources().getString(R.string.del_msg);
				final String topMsg = getResources().getString(R.string.top_msg);
				final String cancelTopMsg = getResources().getString(R.string.cancel_top_msg);
				items.add(delMsg);
				// A topNum above 1 offers the cancel option; 0 or 1 offers pinning instead.
				if (bean.getTopNum().intValue() > 1) {
					items.add(cancelTopMsg);
				} else {
					items.add(topMsg);
				}
				AlertDialog.Builder adb = DialogFactory.getAlertDialogBuilder(mActivity);
				// The chosen label is matched back by string equality against the three resource
				// strings, so the branch taken depends on the text, not on the index.
				adb.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String s = items.get(which);
						if (delMsg.equals(s)) {
							// Chat and notice history are both deleted by the row's sendId, the
							// conversation's id (for a group row, the group's).
							MessageManager.getInstance(mActivity).delChatHisWithSb(bean.getSendId());
							NoticeManager.getInstance(mActivity).delNoticeHisWithSb(bean.getSendId());
							// Announces the change to every receiver of "roster.newmessage",
							// including this fragment's own while resumed, which starts a refresh
							// on top of the direct call below.
							getActivity().sendBroadcast(new Intent("roster.newmessage"));
							getRecentNews();
						} else if (topMsg.equals(s)) {
							//置顶
							TopManager.getInstance(mActivity).saveTop(bean.getSendId());
							getRecentNews();

						} else if (cancelTopMsg.equals(s)) {
							//取消置顶
							TopManager.getInstance(mActivity).delTopBySendId(bean.getSendId());
							getRecentNews();
						}
					}
				}).show();
				return true;
			}
		});
	}
	
	/**
	 * 查询最近联系人以及最后发的一条消息
	 */
	private void getRecentNews() {
		// An empty user id skips the refresh and leaves the list as it was. Otherwise toId is
		// updated before the task runs, because doInBackground reads the field rather than a
		// parameter.
		if (!StringUtil.isEmpty(UserPrefs.getUserId())) {
			toId = UserPrefs.getUserId();
			getDataTask task = new getDataTask();
			task.execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on each return to the foreground, which covers changes made while the receiver
		// was unregistered.
		getRecentNews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("roster.newmessage");
		// Registered while the fragment is resumed; onPause unregisters it.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// onPause has normally unregistered the receiver already, and Android throws
			// IllegalArgumentException when unregistering a receiver that is not registered; the
			// catch keeps that from escaping onDestroy.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 聊天信息变化广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("roster.newmessage".equals(action)) {
				getRecentNews();
			}
		}
	};
	
	/**
	 * Queries the rows off the main thread, then refills inviteNotices on the main thread, where
	 * the adapter reads it.
	 */
	class getDataTask extends AsyncTask<Integer, Integer, String> {
		private List<MessageHistoryItem> notices;

		protected String doInBackground(Integer... p) {
			// Locking on the activity stops overlapping tasks, one per refresh, from querying at
			// the same time. The list is created here if it is null.
			synchronized (mActivity) {
				if (inviteNotices == null) {
					inviteNotices = new ArrayList<MessageHistoryItem>();
				}
				/**
				 * 查询最近联系人列表
				 */
				notices = MessageManager.getInstance(mActivity)
						.getChatRecentContactsWithLastMsg(toId, mActivity);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Empties and refills the list in place, shows the empty-state text only when the
			// query returned no rows, then ends the header's refresh state.
			if (inviteNotices.size() > 0) {
				inviteNotices.clear();
			}
			inviteNotices.addAll(notices);
			if (inviteNotices.size() > 0 ) {
				noDataText.setVisibility(View.GONE);
			} else {
				noDataText.setVisibility(View.VISIBLE);
			}
			noticeAdapter.setNoticeList(inviteNotices);
			inviteList.onRefreshComplete();
		}
	}
	
	// 添加好友
	public static final int ADD_FRIEND = 0;
	// 未读消息
	public static final int NO_READ_MSG = 1;
	// 群聊
	public static final int GROUP_CHAT = 1;
	// 收到推送消息
	public static final int RECEIVE_NEW_MSG = 2;
}
