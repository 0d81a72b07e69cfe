/*
 * Base for list screens, holding paging counters plus the list, adapter and RefreshListView they
 * share. A subclass must assign adapter before calling initListView, which runs after
 * setContentView and needs R.id.listView in the layout.
 */
package com.fendavo.sharecom.view;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.adapter.BaseListAdapter;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.view.custom.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面的基类：分页参数(start 起点, limit 每页条数, total 本次条数)、数据、适配器和列表
 */
public class BaseListActivity extends BaseActivity {
    protected int start = 0;
    protected int limit = 20;
    protected int total = 0;
    protected List<BaseItem> list;
    protected BaseListAdapter adapter;
    protected RefreshListView listView;

    /**
     * 绑定R.id.listView，子类先创建adapter。列表和适配器共用list。
     */
    protected void initListView() {
        listView = (RefreshListView) findViewById(R.id.listView);
        // Each call starts a new empty list and passes it to the adapter, so earlier items are
        // dropped.
        list = new ArrayList<BaseItem>();
        adapter.setList(list);
        listView.setAdapter(adapter);
    }
}
