/*
 * The guide screen's start button opens LoginActivity and finishes this one.
 */
package com.quariren.mckn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quariren.mckn.user.LoginActivity;
import com.telvimex.cbgr.R;

/**
 * 首次启动的引导页，看完进入登录页。
 */
public class FirstShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_show);
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstShowActivity.this, LoginActivity.class));
				// Finishing takes the guide out of the back stack, so Back from the login screen
				// does not return to it.
				finish();
			}
		});
	}
}
