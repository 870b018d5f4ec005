/*
 * Wires a layout's tab1..tab3 views and its pager to an array of fragments. Tapping a tab moves
 * the pager to that tab's index. Each page change marks the matching tab selected and then passes
 * the position on to the caller's listener. The pager is returned so callers can read the current
 * page.
 */
package com.quariren.mckn.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvimex.cbgr.R;

/**
 * 标签页：界面里的 tab1..tab3 和 pager，一个标签一页。
 */
public class TabPages {

	/**
	 * Tab ids are looked up by page index, so pages may hold at most three fragments.
	 */
	private static final int[] TABS = { R.id.tab1, R.id.tab2, R.id.tab3 };

	/**
	 * 装上各页并连好标签，选中第一页；listener（可为null）在换页时收到新页的位置。
	 */
	public static ViewPager set(final FragmentActivity activity, final Fragment[] pages, final ViewPager.SimpleOnPageChangeListener listener) {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pages.length; i++) {
			final int index = i;
			activity.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		// 各页都留在内存里，页面缓存的view不会被重新挂载
		pager.setOffscreenPageLimit(pages.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		// Replaces any earlier listener on this pager, so the caller's listener is reached only
		// through this one.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < pages.length; i++) {
					activity.findViewById(TABS[i]).setSelected(i == position);
				}
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}
		});
		// Marked by hand because ViewPager does not call onPageSelected for the first page it
		// shows.
		activity.findViewById(TABS[0]).setSelected(true);
		return pager;
	}
}
