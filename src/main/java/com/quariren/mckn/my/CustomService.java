/*
 * Shows Configuration.servicetel and, on the button, opens the dialer with it; ACTION_DIAL only
 * fills the number in, and the user still places the call.
 */
package com.quariren.mckn.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.config.Configuration;

/**
 * 客服中心：显示客服电话，按钮拨打。
 */
public class CustomService extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_service);
		setTopText("客服中心");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tel)).setText(Configuration.servicetel);
		((Button) findViewById(R.id.call)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// The tel: URI is built from the same number shown above.
				intent.setData(Uri.parse("tel:" + Configuration.servicetel));
				startActivity(intent);
			}
		});
	}
}
