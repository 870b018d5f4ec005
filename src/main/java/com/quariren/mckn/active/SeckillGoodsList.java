/*
 * Opens three SeckillGoodsListFragment sort pages for one shop and one seckill item. Each page is
 * passed the same "id", "seck_skuid" and "atid" extras, so the pages differ only in sort index.
 * The fragment class's static cache is cleared on open and on destroy.
 */
package com.quariren.mckn.active;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.TabPages;

/**
 * 秒杀商品所在店铺的商品：三个排序页（SeckillGoodsListFragment 0..2）。
 * Extras: "id" 店铺id, "seck_skuid" 秒杀商品, "atid" 秒杀时段。
 */
public class SeckillGoodsList extends BaseActivity {

	private SeckillGoodsListFragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list);
		setTopText("店铺商品");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一次打开的界面，先清掉
		SeckillGoodsListFragment.destroy();
		pages = new SeckillGoodsListFragment[3];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = SeckillGoodsListFragment.newInstance(i, getIntent().getStringExtra("id"), null,
					getIntent().getStringExtra("seck_skuid"), getIntent().getStringExtra("atid"), null);
		}

		((TextView) findViewById(R.id.tab2)).setText("价格");
		// A null listener means tabs switch with no extra reload from here.
		TabPages.set(this, pages, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SeckillGoodsListFragment.destroy();
	}
}
