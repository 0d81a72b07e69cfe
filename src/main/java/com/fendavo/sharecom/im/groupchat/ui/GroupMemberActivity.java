/*
 * Lets the user pick members of a group and hand their ids back to the caller. The member list
 * arrives as JSON text in the "selectMemberId" extra. resolveData turns each "rows" entry into a
 * GroupsMemberItem and leaves out the logged-in user. Tapping a row toggles its checkbox and the
 * item's selected flag. Confirm returns the selected ids as a JSON array under "memberIds" with
 * result code GroupsInfoActivity.DEL_MEMBER. This screen makes no network request.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.groupchat.adapter.ContactAdapter;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListActivity;
import com.fendavo.sharecom.view.custom.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseListActivity {
	private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_list_activity);
        // Set before initView, which passes it to the adapter and to the toasts.
        mContext = this;
        initView();
    }

	private void initView() {
        initTitle(getString(R.string.group_member));
        adapter = new ContactAdapter(mContext);
		listView = (RefreshListView) findViewById(R.id.listView);
        list = new ArrayList<BaseItem>();
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // The list is filled at once from the intent, so it is complete when onCreate returns.
        getAlreadyGroupMember();
	}

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightText.setText(getString(R.string.confirm));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(onClickListener);
    }

    @Override
    protected void initListView() {
        super.initListView();
        listView = (RefreshListView) findViewById(R.id.listView);
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 has no item, so the tapped row's item is at i - 1.
            if (i >= 1) {
                GroupsMemberItem groupsMemberItem = (GroupsMemberItem) list.get(i - 1);
                ContactAdapter.ViewHolder viewHolder = (ContactAdapter.ViewHolder) view.getTag();
                // The checkbox is toggled first and its new state is copied into the item, so the
                // item follows the view; the adapter refresh then redraws from the item.
                viewHolder.contactSelectCkBox.toggle();
                groupsMemberItem.setSelected(viewHolder.contactSelectCkBox.isChecked());
                adapter.notifyDataSetChanged();
            }
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titleRightText:
                    boolean isData = false;
                    JSONArray memberIdArray = new JSONArray();
                    // For example, three rows with the first and third selected give a two-id
                    // array in list order.
                    for (int i = 0; i < list.size(); i++) {
                        GroupsMemberItem workerItem = (GroupsMemberItem) list.get(i);
                        if (workerItem.isSelected()) {
                            isData = true;
                            memberIdArray.put(workerItem.getMemberId());
                        }
                    }

                    if (isData) {
                        Intent intent = new Intent();
                        intent.putExtra("memberIds", memberIdArray.toString());
                        // The result code is DEL_MEMBER, not RESULT_OK, so the caller must check
                        // for that value to read this intent.
                        GroupMemberActivity.this.setResult(GroupsInfoActivity.DEL_MEMBER, intent);
                        GroupMemberActivity.this.finish();
                    } else {
                        // With nothing selected the screen stays open and shows a prompt.
                        showToast(mContext, getString(R.string.please_select_group_person));
                    }
                    break;
            }
        }
    };

    private void getAlreadyGroupMember() {
        String selectMemberIds = getIntent().getStringExtra("selectMemberId");
        // A missing or empty extra leaves the list empty.
        if (!StringUtil.isEmpty(selectMemberIds)) {
            resolveData(selectMemberIds);
        }
    }

    /**
     * Search reloads the same intent data; no filtering by text happens here.
     */
    protected void search() {
        getAlreadyGroupMember();
    }

    /**
     * Sorting compares firstC, which the JSON constructor never sets, so each item needs setFirstC
     * before this runs.
     */
    public void sortList() {
        Collections.sort(list, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem baseItem1, BaseItem baseItem2) {
                GroupsMemberItem contact1 = (GroupsMemberItem) baseItem1;
                GroupsMemberItem contact2 = (GroupsMemberItem) baseItem2;
                // 按首字母排序
                return contact1.getFirstC().compareTo(contact2.getFirstC());

            }
        });
    }

    private void resolveData(String resultStr) {
        try {
            // start comes from the base class; only when it is 0 is the list cleared, otherwise
            // parsed rows are added after the existing ones.
            if (start == 0) {
                list.clear();
            }

            JSONObject jsonObject = new JSONObject(resultStr);
            if (JsonUtils.isExistObj(jsonObject, "rows")) {
                JSONArray array = jsonObject.getJSONArray("rows");
                int length = array.length();

                if (length > 0) {

                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        GroupsMemberItem item = new GroupsMemberItem(obj);
                        // A row whose id equals the logged-in user's id is skipped, so the user is
                        // never offered in the list; a row with no "id" gets an empty id and is
                        // kept.
                        if (!item.getMemberId().equals(UserPrefs.getUserId())) {
                            list.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Any exception, including malformed JSON, is only printed, and the list keeps the
            // rows added so far.
            e.printStackTrace();
        }
    }
}
