/*
 * Adds a search box to list screens: initSearch, called after setContentView, wires both the
 * search button and any keyboard action to doSearch, which stores the trimmed keyword and then
 * calls the subclass's search.
 */
package com.fendavo.sharecom.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavo.sharecom.R;

/**
 * 带搜索框(R.id.searchEdit, R.id.searchBtn)的列表页面：搜索按钮或键盘的搜索键调用search()，
 * 空的关键字表示不在搜索中。
 */
public abstract class BaseSearchListActivity extends BaseListActivity {
    protected boolean isInSearch = false;
    protected String searchText = "";
    private EditText searchEdit;

    protected void initSearch() {
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSearch();
                // Any editor action triggers a search and is consumed, whatever its actionId.
                return true;
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    private void doSearch() {
        searchText = searchEdit.getText().toString().trim();
        // Whitespace-only input gives searchText "" and isInSearch false, yet search still runs so
        // the subclass can reload the unfiltered list.
        isInSearch = !TextUtils.isEmpty(searchText);
        search();
    }

    protected abstract void search();
}
