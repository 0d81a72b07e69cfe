/*
 * Contract for a page indicator that listens to a ViewPager's page changes, can jump to an item,
 * accepts another page change listener and refreshes when data changes.
 */
package com.fendavo.sharecom.view.custom.face;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
		
		public void setViewPager(ViewPager view);
		
		public void setViewPager(ViewPager view, int initialPosition);
		
		public void setCurrentItem(int item);
		
		public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
		
		public void notifyDataSetChanged();
		
}
