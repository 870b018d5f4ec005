package com.quariren.mckn.active;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * 优惠套餐：三个排序页（PreferentialListFragment 0..2）。
 */
public class PreferentialActivity extends BaseActivity {

	ViewPager pager;
	private TextView[] tabViews;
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
			pages[i] = PreferentialListFragment.newInstance(i, null, null);
		}

		tabViews = new TextView[] { (TextView) findViewById(R.id.tab1),
				(TextView) findViewById(R.id.tab2), (TextView) findViewById(R.id.tab3) };
		tabViews[1].setText("价格");
		for (int i = 0; i < tabViews.length; i++) {
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		pager = (ViewPager) findViewById(R.id.pager);
		// 三页都留在内存里，页面缓存的view不会被重新挂载
		pager.setOffscreenPageLimit(pages.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferentialListFragment.destroy();
	}
}
