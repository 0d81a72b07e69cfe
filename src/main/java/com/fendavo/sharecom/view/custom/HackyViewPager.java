/*
 * ViewPager subclass with only the inflation constructor, so it can be declared in layouts but not
 * created from just a Context.
 */
package com.fendavo.sharecom.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager(布局中使用)
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
