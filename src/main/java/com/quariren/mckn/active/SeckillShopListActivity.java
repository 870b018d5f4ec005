/*
 * Hosts one SeckillShopListFragment in R.id.content, built from the "id", "seck_skuid", "atid" and
 * "resp" extras, with the "name" extra as the title.
 */
package com.quariren.mckn.active;

import android.os.Bundle;
import android.view.View;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * 一个秒杀商品的店铺列表（SeckillShopListFragment，第一页是传来的 resp）。
 * Extras: "id" 商品id, "seck_skuid", "name" 商品名, "atid" 秒杀时段, "resp" 店铺列表第一页。
 */
public class SeckillShopListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seckill_shop_list);
		setTopText(getIntent().getStringExtra("name"));
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 缓存的页面属于上一个商品，先清掉
		SeckillShopListFragment.destroy();
		// Sort index 0 is passed because this screen has a single list and no sort tabs.
		getSupportFragmentManager().beginTransaction().add(R.id.content,
				SeckillShopListFragment.newInstance(0, getIntent().getStringExtra("id"), getIntent().getStringExtra("seck_skuid"),
						getIntent().getStringExtra("atid"), getIntent().getStringExtra("resp"), null)).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the cache again on destroy leaves nothing of this item for the next screen that
		// opens the list.
		SeckillShopListFragment.destroy();
	}
}
