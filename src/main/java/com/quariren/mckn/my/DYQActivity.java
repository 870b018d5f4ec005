/*
 * Three coupon tabs, each a DYQListFragment for its position. select looks both fragments up again
 * by position through DYQListFragment.newInstance, hides the old one, and shows the new one or
 * adds it, depending on isAdded. The fragment's static cache is cleared on create and on destroy,
 * so each visit starts with new tabs.
 */
package com.quariren.mckn.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * 我的抵用券：平台券、店铺券、品牌券三个标签，各是一个DYQListFragment（位置0..2）。
 */
public class DYQActivity extends BaseActivity {
	private static final int[] TABS = { R.id.tab0, R.id.tab1, R.id.tab2 };
	/**
	 * -1 until onCreate selects tab 0, so the first select has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dyq_activity);
		setTopText("我的抵用券");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DYQListFragment.destroy();
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
		}
		select(0);
	}

	private void select(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			// Hide keeps the fragment and its view alive, so switching back shows the list as it
			// was left.
			ft.hide(DYQListFragment.newInstance(current, null));
			((TextView) findViewById(TABS[current])).setSelected(false);
		}
		DYQListFragment f = DYQListFragment.newInstance(index, null);
		// isAdded tells a fragment already in this activity apart from one that still needs
		// adding.
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.add(R.id.content, f);
		}
		ft.commit();
		((TextView) findViewById(TABS[index])).setSelected(true);
		current = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the fragment cache on leaving, matching the clear in onCreate.
		DYQListFragment.destroy();
	}
}
