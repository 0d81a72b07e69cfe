/*
 * Grid adapter for one page of the chat's extra-function panel. It cuts the full function list
 * down to this page's window and binds each item's icon and name into a recycled row view.
 */
package com.fendavo.sharecom.im.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.BaseListAdapter;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.model.ChatMoreFunctionItem;
import com.fendavo.sharecom.model.BaseItem;

import java.util.List;

/**
 * 更多功能的一页：第 page 页的功能（每页 ChatActivity.FUNCTION_NUM 个），图标和名称
 */
public class ChatMoreFunctionAdapter extends BaseListAdapter {

    public ChatMoreFunctionAdapter(Context context, List<BaseItem> functionList, int page) {
        super(context);
        // The window is [page*N, min(size, (page+1)*N)). For 10 functions and N of 8, page 1
        // covers indices 8 and 9. The slice is a view of the caller's list, not a copy.
        setList(functionList.subList(page * ChatActivity.FUNCTION_NUM,
                Math.min(functionList.size(), (page + 1) * ChatActivity.FUNCTION_NUM)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_more_function_item, parent, false);
        }
        ChatMoreFunctionItem item = (ChatMoreFunctionItem) list.get(position);
        ((ImageView) convertView.findViewById(R.id.functionImg)).setImageResource(item.getFunctionIcon());
        ((TextView) convertView.findViewById(R.id.functionText)).setText(item.getFunctionName());
        return convertView;
    }
}
