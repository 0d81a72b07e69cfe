/*
 * Base for list adapters backed by a List of BaseItem. It supplies the count, item lookup and
 * position-as-id, and subclasses read the list and inflater fields in their getView.
 */
package com.fendavo.sharecom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.fendavo.sharecom.model.BaseItem;

import java.util.List;

/**
 * 列表适配器的基类，子类只写getView
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<BaseItem> list;

    public BaseListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<BaseItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // setList must run before the adapter is attached, because a null list makes this throw.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
