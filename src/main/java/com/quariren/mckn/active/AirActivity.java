/*
 * Builds three sort pages for one shop type and a row of type buttons above them. The chosen type
 * is held in id, and each page's tid is compared against it when that page is shown.
 */
package com.quariren.mckn.active;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.TabPages;

/**
 * 空中超市：一种店铺类型的店铺，三个排序页（AirListFragment 0..2），上面一排店铺类型可切换。
 * Extras: "ids"/"names" 店铺类型，先显示第一个。
 */
public class AirActivity extends BaseActivity {

	ViewPager pager;
	String id;
	private AirListFragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_activity);
		final String[] ids = getIntent().getStringArrayExtra("ids");
		final String[] names = getIntent().getStringArrayExtra("names");
		// With no "ids" extra, or an empty one, the pages start with an empty type id.
		id = ids == null || ids.length == 0 ? "" : ids[0];
		setTopText("空中超市");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一次打开的界面，先清掉
		AirListFragment.destroy();
		pages = new AirListFragment[3];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = AirListFragment.newInstance(i, id, null);
		}

		// 店铺类型，点一个切换当前排序页的类型
		LinearLayout type_lay = (LinearLayout) findViewById(R.id.type_lay);
		// No type buttons are built unless both arrays are present, and names must be at least as
		// long as ids or the text lookup runs past its end.
		final TextView[] typeViews = new TextView[ids == null || names == null ? 0 : ids.length];
		for (int i = 0; i < typeViews.length; i++) {
			final int index = i;
			typeViews[i] = (TextView) getLayoutInflater().inflate(R.layout.shop_list_type_item, type_lay, false);
			typeViews[i].setText(names[i]);
			typeViews[i].setSelected(i == 0);
			typeViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (TextView tv : typeViews) {
						tv.setSelected(tv == v);
					}
					id = ids[index];
					// Only the page in view reloads at once. pager is assigned further down, but
					// clicks can only come after onCreate returns, by which time it is set.
					pages[pager.getCurrentItem()].reLoad(id);
				}
			});
			type_lay.addView(typeViews[i]);
		}

		pager = TabPages.set(this, pages, new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 切换类型后，其他排序页到被看到时再按新类型加载
				if (!id.equals(pages[position].tid)) {
					// A page left on an older type catches up here, the first time it is shown
					// after the switch.
					pages[position].reLoad(id);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AirListFragment.destroy();
	}
}
