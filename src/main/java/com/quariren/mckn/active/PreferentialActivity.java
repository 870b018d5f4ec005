/*
 * Shows three PreferentialListFragment sort pages in tabs, clearing the fragment class's static
 * cache both when the screen opens and when it is destroyed.
 */
package com.quariren.mckn.active;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.TabPages;

/**
 * 优惠套餐：三个排序页（PreferentialListFragment 0..2）。
 */
public class PreferentialActivity extends BaseActivity {

	private PreferentialListFragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list);
		setTopText("优惠套餐");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一次打开的界面，先清掉
		PreferentialListFragment.destroy();
		pages = new PreferentialListFragment[3];
		for (int i = 0; i < pages.length; i++) {
			// Each page gets only its sort index, 0 to 2, and the other two arguments stay null.
			pages[i] = PreferentialListFragment.newInstance(i, null, null);
		}

		((TextView) findViewById(R.id.tab2)).setText("价格");
		// No page-change listener is passed, so switching tabs triggers no reload from this
		// activity.
		TabPages.set(this, pages, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferentialListFragment.destroy();
	}
}
