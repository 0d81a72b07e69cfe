/*
 * Shows the user's frequent contacts below a fixed header with a group-chat entry and a
 * customer-service chat entry, and opens a one-to-one chat when a contact row is tapped.
 * onCreateView builds the list, header and pull-down listener. getFrequentContacts fetches the
 * contacts each time the fragment becomes visible and on pull-down. Each response clears and
 * refills cmmonContactsList, the list instance given to the adapter in initView, so
 * notifyDataSetChanged is enough to redraw. The header's contacts section is hidden whenever the
 * fetched list is empty.
 */
package com.fendavo.sharecom.view.msg.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.groupchat.ui.GroupListActivity;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListFragment;
import com.fendavo.sharecom.view.custom.PullDownLoadListView;
import com.fendavo.sharecom.view.msg.adapter.CommonContactsAdapter;
import com.fendavo.sharecom.view.msg.model.ContactItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用联系人
 */
public class CommonContactsFragment extends BaseListFragment {

    private View headView;
    private LinearLayout commenContactLayout,contactsHeaderRootLayout;
    private RelativeLayout contactGroupLayout,serviceLayout;
    /**
     * Handed to CommonContactsAdapter by reference in initView; later fetches clear and refill it
     * rather than replacing it, so the adapter sees each update.
     */
    private List<BaseItem> cmmonContactsList;
    private PullDownLoadListView listView;
    private CommonContactsAdapter commenContactsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contactsView = inflater.inflate(R.layout.fragmentcommon_contacts, container,false);
        initView(contactsView);
        return contactsView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the fragment becomes visible, not only on first display.
        if(isVisibleToUser) {
            getFrequentContacts();
        }
    }

    /**
     * 初始化页面数据
     *
     * @param view
     */
    private void initView(View view){
        // An existing list is reused and emptied when the view is rebuilt, so stale rows never
        // appear under a fresh adapter.
        if( cmmonContactsList == null ) {
            cmmonContactsList = new ArrayList<>();
        }
        if( cmmonContactsList.size()>0 ) {
            cmmonContactsList.clear();
        }
        listView = (PullDownLoadListView)view.findViewById(R.id.list_view);
        commenContactsAdapter =  new CommonContactsAdapter(mActivity,cmmonContactsList, false);
        listView.setAdapter(commenContactsAdapter);
        // Inflated with a null parent, so the header has no LayoutParams; measureView falls back
        // to defaults for that case.
        headView =  LayoutInflater.from(mContext).inflate(R.layout.contacts_header, null);
        initHeadView(headView);
        // The header is measured up front with unspecified constraints before it is added to the
        // list.
        measureView(headView);
        listView.addHeaderView(headView);
        initRefreshListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Positions 0 and 1 are taken by views ahead of the contacts, including headView,
                // so contacts start at 2; for example, tapping position 2 opens cmmonContactsList
                // index 0.
                if(position>1) {
                    ContactItem contactItem = (ContactItem)cmmonContactsList.get(position-2);
                    Intent chatIntent = new Intent();
                    chatIntent.setClass(mContext, ChatActivity.class);
                    // ChatActivity receives the friend's id and name as sendId and sendName.
                    chatIntent.putExtra("sendId", contactItem.getFriendId());
                    chatIntent.putExtra("sendName", contactItem.getFriendName());
                    chatIntent.putExtra("msgScene",0);
                    startActivity(chatIntent);
                }
            }

        });
    }

    /**
     * 初始化header数据
     * @param headView
     */
    private void initHeadView(View headView){
        contactsHeaderRootLayout = (LinearLayout)headView.findViewById(R.id.contactsHeaderRootLayout);
        contactsHeaderRootLayout.setVisibility(View.VISIBLE);
        contactGroupLayout = (RelativeLayout)headView.findViewById(R.id.contactGroupLayout);
        serviceLayout = (RelativeLayout)headView.findViewById(R.id.serviceLayout);
        commenContactLayout = (LinearLayout)headView.findViewById(R.id.commenContactLayout);
        contactGroupLayout.setOnClickListener(onClickListener);
        serviceLayout.setOnClickListener(onClickListener);
    }

    /**
     * 计算headerview大小
     * @param child
     */
    private void measureView(View child) {
        // Falls back to match-parent width and wrap-content height when the view has no
        // LayoutParams, which is the case for headView.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0, so MATCH_PARENT or WRAP_CONTENT yields
        // an UNSPECIFIED width and the header measures to its content; only a fixed positive width
        // is measured exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured EXACTLY; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // fall through to UNSPECIFIED, so the header takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * One listener shared by both header rows, which are told apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contactGroupLayout:
                    Intent groupIntent = new Intent();
                    groupIntent.setClass(mActivity, GroupListActivity.class);
                    startActivity(groupIntent);
                    break;
                case R.id.serviceLayout:
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(mContext, ChatActivity.class);
                    // The service chat opens with a fixed send id and display name instead of data
                    // from a contact row.
                    serviceIntent.putExtra("sendId", "f72ae9bd4a204671b45321d14042e63e");
                    serviceIntent.putExtra("sendName", "客服");
                    serviceIntent.putExtra("msgScene",0);
                    startActivity(serviceIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化下拉刷新数据
     */
    private void initRefreshListView() {
        // 下拉刷新
        listView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {

            @Override
            public void onRefresh() {
                start = 0;
                // Pull-down reloads the whole list; the request sends no offset, so start has no
                // effect on it.
                getFrequentContacts();
            }
        });
    }

    /**
     * 获取常用联系人数据
     */
    public void getFrequentContacts() {
        String token = UserPrefs.getToken();
        // Without a stored token nothing is fetched and the current list stays.
        if(!StringUtil.isEmpty(token)){
            JSONObject jsonObject = new JSONObject();
            try {
                // Only the operation and token are sent, with no paging fields, so each response
                // is treated as the complete list.
                jsonObject.put("operateType", "QUERY_FRIENDS");
                jsonObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON body goes through StringUtil.encryptParam before it is posted as request
            // params.
            PostRequest post = OkHttpUtils.post("http://www.server.example/weixunimapp/friends").params(StringUtil.encryptParam(jsonObject));
            post.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    if( response != null ){
                        if(response.code() == 200){
                            // 获取成功
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject jObject = new JSONObject(s);
                                // A response without rows leaves the list and the header section
                                // as they were.
                                if( JsonUtils.isExistObj(jObject, "rows") ) {
                                    if( cmmonContactsList == null )
                                        cmmonContactsList = new ArrayList<>();
                                    // Old rows are dropped only once a usable response has
                                    // arrived, so a failed fetch keeps the previous contacts on
                                    // screen.
                                    if( cmmonContactsList.size()>0 ) {
                                        cmmonContactsList.clear();}
                                    JSONArray jArray = jObject.optJSONArray("rows");
                                    if( jArray.length()>0 ){
                                        for(int i=0;i<jArray.length();i++) {
                                            ContactItem contactItem = new ContactItem(jArray.getJSONObject(i));
                                            cmmonContactsList.add(contactItem);
                                        }
                                    }

                                    // The header's contacts section is shown only when at least
                                    // one contact came back; the group and service rows stay
                                    // visible either way.
                                    if( cmmonContactsList.size() > 0 ){
                                        commenContactLayout.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        commenContactLayout.setVisibility(View.GONE);
                                    }
                                    commenContactsAdapter.notifyDataSetChanged();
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
                    // getActivity() is checked because a detached fragment has no activity to host
                    // the dialog.
                    if( getActivity()!=null && !getActivity().isFinishing() ){

                        startProgressDialog(getResources().getString(R.string.get_data));
                    }
                }

                @Override
                public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onAfter(isFromCache, s, call, response, e);
                    if( getActivity()!=null && !getActivity().isFinishing() ) {
                        stopProgressDialog();
                        // Ending the refresh in onAfter covers success, error and
                        // visibility-triggered fetches alike.
                        listView.onRefreshComplete();  }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // Failure only shows a toast; the previous contacts remain in the list.
                    if( getActivity()!=null && !getActivity().isFinishing() ) {
                        showToast(mContext, getString(R.string.network_connection_fails));
                    }
                }
            });

        }
    }
}
