/*
 * Adds a paging start offset, beginning at 0, to BaseFragment for list fragments.
 */
package com.fendavo.sharecom.view;

/**
 * 列表Fragment的基类：分页起点
 */
public class BaseListFragment extends BaseFragment {
    protected int start = 0;
}
