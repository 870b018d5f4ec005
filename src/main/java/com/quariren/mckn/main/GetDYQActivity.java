/*
 * Titles the page and adds a freshly created GetDYQFragment into getdyq_content, after clearing
 * that fragment's static cache.
 */
package com.quariren.mckn.main;

import android.os.Bundle;
import android.view.View;

import com.quariren.mckn.BaseActivity;
import com.telvimex.cbgr.R;

/**
 * 领取优惠券：显示GetDYQFragment的可领优惠券列表。
 */
public class GetDYQActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdyq_activity);
		setTopText("领取优惠券");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 缓存的fragment属于上一次打开的页面，每次打开重新创建
		GetDYQFragment.destroy();
		// The newInstance arguments 0, "" and null are passed as they stand; the fragment is added
		// without a back stack, so back finishes the activity.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.getdyq_content, GetDYQFragment.newInstance(0, "", null)).commit();
	}
}
