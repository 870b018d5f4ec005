/*
 * Shows the shops of one category as three sort-order pages, with a row of sibling categories
 * above them. Tapping a sibling makes it the current id and reloads only the visible page; any
 * other page reloads when it is selected if its tid differs from id. The ShopListFragment cache is
 * cleared before the pages are built and again on destroy.
 */
package com.quariren.mckn.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.TabPages;

/**
 * 分类下的店铺列表：三个排序页（ShopListFragment 0..2），上面一排同级分类可切换。
 * Extras: "id" category id, "title", "ids"/"names" the sibling categories.
 */
public class ShopListActivity extends BaseActivity {

	ViewPager pager;
	String id;
	/**
	 * Typed as ShopListFragment rather than Fragment, so that reLoad and tid can be reached.
	 */
	private ShopListFragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复上次的页面：排序页用下面新建的pages，恢复的页面不在pages里
		super.onCreate(null);
		setContentView(R.layout.shop_list_activity);
		id = getIntent().getStringExtra("id");
		final String[] ids = getIntent().getStringArrayExtra("ids");
		final String[] names = getIntent().getStringArrayExtra("names");
		setTopText(getIntent().getStringExtra("title"));
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一个分类，先清掉
		ShopListFragment.destroy();
		pages = new ShopListFragment[3];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = ShopListFragment.newInstance(i, id, null);
		}

		// 同级分类，点一个切换当前排序页的分类
		LinearLayout type_lay = (LinearLayout) findViewById(R.id.type_lay);
		// No sibling row is built when either array is missing. ids and names are read by the same
		// index, so names must be at least as long as ids.
		final TextView[] typeViews = new TextView[ids == null || names == null ? 0 : ids.length];
		for (int i = 0; i < typeViews.length; i++) {
			final int index = i;
			typeViews[i] = (TextView) getLayoutInflater().inflate(R.layout.shop_list_type_item, type_lay, false);
			typeViews[i].setText(names[i]);
			// The sibling whose id matches the starting category starts out selected.
			typeViews[i].setSelected(ids[i].equals(id));
			typeViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (TextView tv : typeViews) {
						tv.setSelected(tv == v);
					}
					// id is a field, so the page listener below compares each page's tid against
					// the latest choice.
					id = ids[index];
					setTopText(names[index]);
					pages[pager.getCurrentItem()].reLoad(id);
				}
			});
			type_lay.addView(typeViews[i]);
		}

		pager = TabPages.set(this, pages, new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 切换分类后，其他排序页到被看到时再按新分类加载
				if (!id.equals(pages[position].tid)) {
					pages[position].reLoad(id);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShopListFragment.destroy();
	}
}
