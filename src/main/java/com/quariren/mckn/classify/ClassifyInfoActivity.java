package com.quariren.mckn.classify;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

/**
 * The goods of one type ("tpid", "isqn"), titled "name", in three sort tabs; each tab is a
 * ClassifyInfoListFragment.
 */
public class ClassifyInfoActivity extends BaseActivity {
	private String tpid, isqn;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_info);
		tpid = getIntent().getStringExtra("tpid");
		isqn = getIntent().getStringExtra("isqn");
		setTopText(getIntent().getStringExtra("name"));
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragments are cached statically; a cache left by another type would show its goods.
		ClassifyInfoListFragment.destroy();
		tabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int position = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					show(position);
				}
			});
		}
		show(0);
	}

	private void show(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xffff6600 : 0xff333333);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, ClassifyInfoListFragment.newInstance(tpid, isqn, position, null))
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClassifyInfoListFragment.destroy();
	}
}
