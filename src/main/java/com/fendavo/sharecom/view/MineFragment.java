/*
 * Web tab page built on the fragment_home layout that loads Constant.MINE_URL through
 * BaseWebFragment.
 */
package com.fendavo.sharecom.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.configs.Constant;

/**
 * 我的
 */
public class MineFragment extends BaseWebFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both fields are set before super.onCreateView so they hold this page's values while that
        // call runs; its return value is the fragment's view.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        url = Constant.MINE_URL;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
