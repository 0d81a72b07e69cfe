/*
 * Draws one dot per ViewPager page and highlights the selected one. setViewPager registers this
 * view as the pager's page-change listener. onPageSelected then updates mCurrentPage and redraws,
 * and every pager callback is passed on to the listener set through setOnPageChangeListener.
 * setViewPager must come before setCurrentItem, which uses mViewPager without a null check.
 */
package com.fendavo.sharecom.view.custom.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 下方的圆点指示：每页一个点，当前页为实心深色；翻页事件转给 setOnPageChangeListener 设置的监听
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager or an adapter nothing is drawn, so the view stays blank until
        // setViewPager is called.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The radius is 3 dp and centres are 12 dp apart. At density 2 with 5 pages and a width of
        // 300 px, the gap is 24, the row spans 96 px, and the first centre sits at (300 - 96) / 2
        // = 102.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float left = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? 0xFF757575 : 0xFFDDDDDD);
            canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, mPaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // The current page is read from the pager so the first draw matches a pager that is
        // already on a later page.
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * This only redraws: the page count is read from the adapter on every onDraw, so a changed
     * count shows on the next draw.
     */
    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
