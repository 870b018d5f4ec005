/*
 * Titles the page and adds a MyMarkMerchantFragment into content, clearing that fragment's static
 * cache before adding and again in onDestroy so each visit starts fresh.
 */
package com.quariren.mckn.my;

import android.os.Bundle;
import android.view.View;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * 我的收藏：收藏的店铺（MyMarkMerchantFragment）。
 */
public class MyMark extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mark);
		setTopText("我的收藏");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyMarkMerchantFragment.destroy();
		// The arguments 0 and null are passed as they stand; the fragment is added without a back
		// stack.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, MyMarkMerchantFragment.newInstance(0, null)).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyMarkMerchantFragment.destroy();
	}
}
