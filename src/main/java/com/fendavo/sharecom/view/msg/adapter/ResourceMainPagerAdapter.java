/*
 * Supplies fragments from a fixed list to a view pager; with the one-argument constructor the list
 * stays null, so the pager has no pages.
 */
package com.fendavo.sharecom.view.msg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ResourceMainPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentsList;

	public ResourceMainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ResourceMainPagerAdapter(FragmentManager fm,
			List<Fragment> fragmentList) {
		super(fm);
		fragmentsList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return fragmentsList == null || fragmentsList.size() <= 0
				|| position >= fragmentsList.size() || position <= -1 ? null
				: fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList == null ? 0 : fragmentsList.size();
	}
}
