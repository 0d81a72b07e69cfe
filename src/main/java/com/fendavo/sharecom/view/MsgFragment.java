/*
 * The message tab shown inside MainActivity: the same two-page tab and ViewPager logic as
 * MsgActivity, but without a back button. The pages are owned by this fragment's child fragment
 * manager. Each time the view is built, initView makes fresh page fragments and a fresh adapter
 * and resets the selection to page 0. Tab taps and swipes both go through setFocus, whose
 * currentTemp guard keeps the pager's callback from repeating the selection.
 */
package com.fendavo.sharecom.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.view.msg.adapter.ResourceMainPagerAdapter;
import com.fendavo.sharecom.view.msg.view.AddFriendListActivity;
import com.fendavo.sharecom.view.msg.view.CommonContactsFragment;
import com.fendavo.sharecom.view.msg.view.MsgRecordFragment;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MsgFragment extends BaseFragment {

    private ViewPager contactViewpager;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Tab views, index-aligned with the pages: 0 is the message list, 1 is contacts.
     */
    public LinearLayout[] linearLayouts;
    /**
     * Page last selected; reset in initView so each new view starts unselected.
     */
    private int currentTemp = -1;
    private ImageView addMoreImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to its container.
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        contactViewpager = (ViewPager) view.findViewById(R.id.msgViewpager);
        addMoreImg = (ImageView) view.findViewById(R.id.addMoreImg);
        addMoreImg.setOnClickListener(clickListener);
        linearLayouts = new LinearLayout[2];
        linearLayouts[0] = (LinearLayout) view.findViewById(R.id.msgLayout);
        linearLayouts[1] = (LinearLayout) view.findViewById(R.id.newsletterLayout);

        linearLayouts[0].setOnClickListener(clickListener);
        linearLayouts[1].setOnClickListener(clickListener);

        // New page fragments each time the view is built, for example when MainActivity puts this
        // fragment back into its container.
        fragmentsList = new ArrayList<Fragment>();
        initFragment();
        // Child fragment manager, because these pages are nested inside this fragment rather than
        // in the activity.
        contactViewpager.setAdapter(new ResourceMainPagerAdapter(getChildFragmentManager(), fragmentsList));
        contactViewpager.addOnPageChangeListener(new MainOnPageChangeListener());
        // A kept fragment gets new tab views here, so the highlight starts over.
        currentTemp = -1;
        // Page 0 becomes current and its tab is highlighted; the listener added above is already
        // in place.
        setFocus(0);
    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        MsgRecordFragment msgRecordFragment = new MsgRecordFragment();
        msgRecordFragment.setArguments(bundle);
        fragmentsList.add(msgRecordFragment);

        CommonContactsFragment newsletterFragment = new CommonContactsFragment();
        newsletterFragment.setArguments(bundle);
        fragmentsList.add(newsletterFragment);
    }

    /**
     * Runs only when the page changes. currentTemp is updated before setCurrentItem, so a call
     * back through onPageSelected with the same index returns at once.
     */
    public void setFocus(int temp) {
        if(currentTemp != temp) {
            for (int i = 0; i < linearLayouts.length; i++) {
                if (i == temp) {
                    currentTemp = temp;
                    linearLayouts[i].setSelected(true);
                    contactViewpager.setCurrentItem(i);
                } else {
                    linearLayouts[i].setSelected(false);
                }
            }
        }
    }

    public class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int position2) {
        }

        @Override
        public void onPageSelected(int position) {
            // On a swipe this highlights the tab; the pager is already on that page.
            setFocus(position);
        }
    }

    /**
     * Maps the two tab ids to page indexes and the add image to the friend list; ids not listed
     * are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.msgLayout:
                    setFocus(0);
                    break;
                case R.id.newsletterLayout:
                    setFocus(1);
                    break;
                case R.id.addMoreImg:
                    // mContext comes from the base fragment and is used as the launch context; no
                    // result is expected back.
                    Intent intent = new Intent();
                    intent.setClass(mContext, AddFriendListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
