/*
 * Shows the user's frequent contacts, fetched from the server, as a checkable list, and records
 * the picks in the shared static SavePersonData.selectMap, keyed by friend id. initView clears
 * that map, reads the launch extras and binds the adapter to cmmonContactsList. onResume and the
 * pull-down refresh both call getFrequentContacts, which refills that same list in place. Item
 * clicks toggle a row's checkbox and keep the map in step with it. The confirm button finishes
 * with RESULT_OK and an empty intent, so the selection travels only through the static map.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.OpenDialog;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListActivity;
import com.fendavo.sharecom.view.custom.PullDownLoadListView;
import com.fendavo.sharecom.view.msg.adapter.CommonContactsAdapter;
import com.fendavo.sharecom.view.msg.model.ContactItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员
 */
public class GroupSelectPersonActivity extends BaseListActivity {

    /**
     * Position 0 of this list view is never treated as a contact; a click at position n maps to
     * index n - 1 in cmmonContactsList.
     */
    private PullDownLoadListView listView;
    /**
     * isPersonSelect is handed to the adapter. isSingleSelect makes each new pick clear the map
     * first, so it holds at most one entry.
     */
    private boolean isPersonSelect,isSingleSelect;
    /**
     * Compared with GroupsInfoActivity.CONTINUE_ADD_MEMBER; it stays -1 when the launching intent
     * has no "operate" extra.
     */
    private int operate = -1;
    /**
     * The adapter keeps this reference, so the list must be changed in place and never reassigned
     * after the adapter is built.
     */
    private List<BaseItem> cmmonContactsList;
    private CommonContactsAdapter commenContactsAdapter;
    private Set<String> memberIdSet =  new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);
        initTitle(getString(R.string.commen_contacts));
        initView();
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightText.setText(R.string.confirm);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is fetched again and rebuilt each
        // time.
        getFrequentContacts();
    }

    private void initView() {
        // The map is static and outlives this screen, so it is created if absent and emptied so
        // picks from an earlier visit don't carry over.
        if(SavePersonData.selectMap == null){
            SavePersonData.selectMap = new LinkedHashMap<>();
        }

        if(SavePersonData.selectMap.size() > 0){
            SavePersonData.selectMap.clear();
        }

        isPersonSelect = getIntent().getBooleanExtra("isPersonSelect",false);
        isSingleSelect = getIntent().getBooleanExtra("isSingleSelect",false);
        operate = getIntent().getIntExtra("operate", -1);
        // Created before the adapter so the adapter and the network callback share one list
        // instance.
        if(cmmonContactsList == null){
            cmmonContactsList = new ArrayList<>();
        }

        listView = (PullDownLoadListView)findViewById(R.id.list_view);
        commenContactsAdapter = new CommonContactsAdapter(mContext, cmmonContactsList, isPersonSelect);
        listView.setAdapter(commenContactsAdapter);

        initRefreshListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a click at position 3 reads the ContactItem at index 2.
                if(position >= 1){
                    ContactItem infoItem = (ContactItem) cmmonContactsList.get(position - 1);
                    //如果是增加人员
                    if(operate == GroupsInfoActivity.CONTINUE_ADD_MEMBER){
                        // When adding members to a group, a contact whose id is already in
                        // memberAlreadyIdSet returns before any toggle, so that row can't be
                        // selected.
                        if(SavePersonData.memberAlreadyIdSet != null && SavePersonData.memberAlreadyIdSet.contains(infoItem.getFriendId())){
                            return;
                        }
                    }
                    // The ViewHolder comes from the row's tag. The checkbox is toggled first and
                    // its new state is copied into the item, so later redraws by the adapter keep
                    // it.
                    CommonContactsAdapter.ViewHolder viewHolder = (CommonContactsAdapter.ViewHolder) view.getTag();
                    viewHolder.selectCheck.toggle();
                    infoItem.setSelected(viewHolder.selectCheck.isChecked());
                    // A contact with an empty friend id still toggles on screen but never enters
                    // the map.
                    if(!StringUtil.isEmpty(infoItem.getFriendId())) {
                        if (infoItem.isSelected()) {
                            if(isSingleSelect){
                                SavePersonData.selectMap.clear();
                            }
                            // Since the map is linked, repeated picks keep the order in which they
                            // were first made.
                            SavePersonData.selectMap.put(infoItem.getFriendId(), infoItem);
                        } else {
                            if (SavePersonData.selectMap.containsKey(infoItem.getFriendId())) {
                                SavePersonData.selectMap.remove(infoItem.getFriendId());
                            }
                        }
                    }
                    commenContactsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleRightText:
                    // Confirm needs at least one entry in the map. The result intent carries no
                    // extras.
                    if (SavePersonData.selectMap != null && SavePersonData.selectMap.size() > 0) {
                        Intent sendIntent = new Intent();
                        setResult(RESULT_OK, sendIntent);
                        finish();
                    } else {
                        // Skips the dialog while the activity is finishing, so it is never shown
                        // on a closing window.
                        if (!isFinishing()) {
                            OpenDialog.getInstance().showDialog(mContext, getResources().getString(R.string.please_select));
                        }
                    }
                    break;
            }
        }
    };


    private void initRefreshListView() {

        listView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {

            @Override
            public void onRefresh() {
                // Resets the inherited paging offset before reloading.
                start = 0;
                getFrequentContacts();
            }
        });
    }

    /**
     * 获取常用联系人
     */
    public void getFrequentContacts() {
        String token = UserPrefs.getToken();
        // With no token, no request is sent and the list stays as it is.
        if(!StringUtil.isEmpty(token)) {
            // The body is a JSON object with operateType and token, turned into request params by
            // StringUtil.encryptParam.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "QUERY_FRIENDS");
                jsonObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostRequest stringPostRequest = OkHttpUtils
                    .post("http://im.example/app/friends")
                    .params(StringUtil.encryptParam(jsonObject));
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
                    // Only an HTTP 200 is handled. The body must be a JSON object with a "rows"
                    // array, and each element becomes one ContactItem.
                    if(response != null && response.code() == 200){
                        HhxhLog.i("Result:"+body);
                        try {
                            JSONObject jObject = new JSONObject(body);
                            if(JsonUtils.isExistObj(jObject, "rows")){
                                if(cmmonContactsList == null){
                                    cmmonContactsList = new ArrayList<>();
                                }
                                // Clearing rather than appending means a refresh replaces the old
                                // rows instead of duplicating them.
                                if(cmmonContactsList.size() > 0){
                                    cmmonContactsList.clear();
                                }
                                JSONArray jArray = jObject.optJSONArray("rows");
                                if(jArray.length() > 0){
                                    for (int i=0; i<jArray.length(); i++){
                                        ContactItem contactItem = new ContactItem(jArray.getJSONObject(i));
                                        cmmonContactsList.add(contactItem);
                                    }
                                }
                                // The adapter is notified only when "rows" was present; otherwise
                                // the list is left untouched.
                                commenContactsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // The failure toast is shown only while the activity is still live.
                    if(mContext != null && !isFinishing()){
                        showToast(mContext, getString(R.string.network_connection_fails));
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    // Shows the progress dialog before the request is sent; onAfter hides it
                    // again.
                    super.onBefore(request);
                    if(mContext != null && !isFinishing()){
                        startProgressDialog(mContext, getResources().getString(R.string.get_data));
                    }
                }

                @Override
                public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                    // Runs after success and after error alike. It closes the progress dialog and
                    // ends the pull-down refresh animation, but only while the activity is still
                    // live.
                    super.onAfter(isFromCache, s, call, response, e);
                    if(mContext != null && !isFinishing()){
                        stopProgressDialog(mContext);
                        listView.onRefreshComplete();
                    }
                }
            });
        }
    }

}
