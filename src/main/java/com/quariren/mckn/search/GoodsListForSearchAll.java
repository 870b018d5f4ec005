package com.quariren.mckn.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * 商品搜索结果：三个排序页（GoodsListFragmentForSearchAll 0..2）。
 * Extras: "id" shop id ("" for all shops), "keyword".
 */
public class GoodsListForSearchAll extends BaseActivity {

	ViewPager pager;
	private TextView[] tabViews;
	private Fragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		String id = getIntent().getStringExtra("id");
		String keyword = getIntent().getStringExtra("keyword");
		setTopText(keyword.equals("") ? "搜索结果" : keyword);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tab2)).setText("价格");

		// 缓存的页面属于上一次搜索，先清掉
		GoodsListFragmentForSearchAll.destroy();
		pages = new Fragment[3];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = GoodsListFragmentForSearchAll.newInstance(i, id, keyword, null);
		}
		tabViews = new TextView[] { (TextView) findViewById(R.id.tab1),
				(TextView) findViewById(R.id.tab2), (TextView) findViewById(R.id.tab3) };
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
		GoodsListFragmentForSearchAll.destroy();
	}
}
