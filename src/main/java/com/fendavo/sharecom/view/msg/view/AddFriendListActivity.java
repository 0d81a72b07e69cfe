/*
 * Shows a paged list of users that can be added as friends, filtered by a search keyword when one
 * is active, and sends an add-friend request when a row asks for it. onCreate hands the adapter a
 * callback that forwards to addFriend, sets up search and the list, then calls getMemberData for
 * the first page before attaching the refresh listeners. The inherited fields start, limit, total,
 * list, isInSearch and searchText are shared by every path. Search, pull-down and a successful add
 * reset start to 0, so the next response replaces the list, while pull-up advances start so the
 * next page is appended. Each request opens a progress dialog in onBefore and closes it in
 * onAfter.
 */
package com.fendavo.sharecom.view.msg.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.impl.AddFavoriteContactsInterface;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseSearchListActivity;
import com.fendavo.sharecom.view.custom.RefreshListView;
import com.fendavo.sharecom.view.msg.adapter.ContactsMemberAdapter;
import com.fendavo.sharecom.view.msg.model.ContactItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendListActivity extends BaseSearchListActivity {
    private Context mContext;
    /**
     * Receives add actions from ContactsMemberAdapter rows and forwards the user id to addFriend;
     * it is registered on the adapter in onCreate right after the adapter is built.
     */
    private AddFavoriteContactsInterface addFavoriteContactsListener = new AddFavoriteContactsInterface(){

        @Override
        public void addFavoriteContacts(String userId) {
            addFriend(userId);
        }
    };
    /**
     * 初始化方法
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_list_activity);
        // Kept so the network callbacks can check it before showing dialogs or toasts.
        mContext = this;
        initTitle(getResources().getString(R.string.add_friend));
        adapter = new ContactsMemberAdapter(mContext);
        ((ContactsMemberAdapter)adapter).setAddFavoriteContactsListener(addFavoriteContactsListener);
        initSearch();
        initListView();
        initView();
        // The first page is requested with whatever start value the base class holds, before the
        // pull listeners exist.
        getMemberData();
        initRefreshListView();
    }

    /**
     * init view
     */
    private void initView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



            }
        });
    }
    /**
     * 获取联系人数据
     */
    private void getMemberData(){
        // Without a stored token no request is sent and the list stays unchanged.
        String token = UserPrefs.getToken();
        if(!StringUtil.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "queryUser");
                jsonObject.put("token", token);
                // start is the row offset and limit the page size, both sent as strings; for
                // example, start 0 with limit 20 asks for the first 20 rows.
                jsonObject.put("start",String.valueOf(start));
                if(isInSearch){
                    jsonObject.put("keyValue",searchText);
                }else{
                    // Outside search mode an empty keyword is sent, so an old searchText is never
                    // reused after leaving search.
                    jsonObject.put("keyValue","");
                }
                jsonObject.put("rownum",String.valueOf(limit));
                jsonObject.put("firstC","");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON body goes through StringUtil.encryptParam before it is posted as request
            // params.
            PostRequest post = OkHttpUtils.post("http://www.server.example/weixunimapp/user").params(StringUtil.encryptParam(jsonObject));
            post.execute(new StringCallback(){

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    // A null or non-200 response changes nothing here; onAfter still closes the
                    // dialog and ends the pull animation.
                    if(response!=null){
                        if(response.code() == 200){
                            // 获取成功
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject obj = new JSONObject(s);
                                if( list == null ){
                                    list = new ArrayList<>();
                                }
                                // start 0 marks a fresh query (first load, search, pull-down or
                                // after an add), so old rows are dropped; any other offset appends
                                // this page to the existing rows.
                                if( start == 0 ){
                                    list.clear();
                                }
                                if( JsonUtils.isExistObj(obj, "rows") ) {
                                    JSONArray array = obj.getJSONArray("rows");
                                    // total takes the server's count when present and otherwise
                                    // this page's size; pull-up adds it to start. For example,
                                    // start 0 and 15 rows with no total field gives total 15, so
                                    // the next pull-up sends start 15.
                                    if (JsonUtils.isExistObj(obj, "total")) {
                                        total = obj.optInt("total");
                                    } else {
                                        total = array.length();
                                    }
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ContactItem item = new ContactItem(object);
                                            list.add(item);
                                        }
                                    } else {
                                        // The no-result toast appears only for an empty first
                                        // page, not when a later page comes back empty.
                                        if (start == 0) {

                                            showToast(mContext,getResources().getString(R.string.no_search_result_sorry),R.drawable.btn_search_result_data);
                                        }
                                    }
                                }
                                // Runs even when rows is missing, so a start-0 response without
                                // rows shows an emptied list.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    // Skips UI work if the activity is closing by the time the request starts.
                    if( mContext!=null&&!isFinishing() ){

                        startProgressDialog(mContext, getResources().getString(R.string.get_data));
                    }
                }


                @Override
                public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onAfter(isFromCache, s, call, response, e);
                    if( mContext!=null&&!isFinishing() ) {
                        stopProgressDialog(mContext);
                        // Ending the refresh here means success, error and non-200 paths all stop
                        // the pull animation.
                        listView.onRefreshComplete();}
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    if( mContext!=null&&!isFinishing() ) {
                        showToast(mContext, getString(R.string.network_connection_fails));
                    }
                }
            });


        }
    }
    /**
     * 添加好友
     */
    private void addFriend(String userId){
        String token = UserPrefs.getToken();
        // No token means no add request and no reload.
        if(!StringUtil.isEmpty(token)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "ADD_FRIENDS");
                jsonObject.put("token", token);
                jsonObject.put("friendID", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostRequest post = OkHttpUtils.post("http://www.server.example/weixunimapp/friends").params(StringUtil.encryptParam(jsonObject));
            post.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    if( response!=null ){
                        if(response.code()==200) {
                            // 获取成功
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject obj = new JSONObject(s);
                                // Only a code field equal to the string "1" counts as success; a
                                // missing code reads as an empty string and shows the failure
                                // toast.
                                if(obj.optString("code").equals("1")){
                                    showToast(mContext, getString(R.string.add_success));
                                    // Resets paging so the reload below replaces the whole list
                                    // instead of appending.
                                    start = 0;
                                    if( mContext!=null&&!isFinishing() ) {
                                        // The add request's dialog is stopped before getMemberData
                                        // starts its own request.
                                        stopProgressDialog(mContext);
                                    }
                                    getMemberData();
                                }else{
                                    showToast(mContext, getString(R.string.add_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    if( mContext!=null&&!isFinishing() ) {
                        startProgressDialog(mContext, getString(R.string.get_data));
                    }
                }

                @Override
                public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onAfter(isFromCache, s, call, response, e);
                    if( mContext!=null&&!isFinishing() ) {
                        stopProgressDialog(mContext);
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    if( mContext!=null&&!isFinishing() ) {
                        showToast(mContext, getString(R.string.network_connection_fails));
                    }
                }
            });
        }
    }
    /**
     * 刷新listview
     */
    private void initRefreshListView() {
        // 下拉刷新
        listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener(){

            @Override
            public void onRefresh() {
                start = 0;
                getMemberData();
            }
        });

        // 上拉加载
        listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener(){

            @Override
            public void onRefresh() {
                // Pull-up paging is skipped entirely for user type "0".
                if( !UserPrefs.getUserType().equals("0")){
                    // start moves forward by the last total, which is then zeroed. For example,
                    // start 0 and total 15 gives start 15 and total 0, and total is filled again
                    // only when the next response arrives.
                    start = start + total;
                    total = 0;
                    getMemberData();}
            }
        });
    }
    @Override
    protected void search() {
        // A new search always restarts at offset 0 so the result replaces the list; getMemberData
        // reads isInSearch and searchText to choose the keyword.
        start = 0;
        getMemberData();
    }
}
