/*
 * Shows shop search results as three tabbed pages, one per sort order, each built by
 * ShopListFragmentForSearchAll.newInstance from its index and the intent's shop id and keyword.
 * The fragment class's cache is cleared before the pages are built and again on destroy.
 */
package com.quariren.mckn.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.TabPages;

/**
 * 店铺搜索结果：三个排序页（ShopListFragmentForSearchAll 0..2）。
 * Extras: "id" shop id ("" for all shops), "keyword".
 */
public class ShopListForSearchAll extends BaseActivity {

	private Fragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		String id = getIntent().getStringExtra("id");
		String keyword = getIntent().getStringExtra("keyword");
		// Callers must pass a non-null "keyword" extra; an empty one shows the generic title.
		setTopText(keyword.equals("") ? "搜索结果" : keyword);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一次搜索，先清掉
		ShopListFragmentForSearchAll.destroy();
		pages = new Fragment[3];
		for (int i = 0; i < pages.length; i++) {
			// Page index i, from 0 to 2, picks the sort order and matches tab1..tab3 in
			// TabPages.set.
			pages[i] = ShopListFragmentForSearchAll.newInstance(i, id, keyword, null);
		}
		TabPages.set(this, pages, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShopListFragmentForSearchAll.destroy();
	}
}
