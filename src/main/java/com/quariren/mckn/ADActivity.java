/*
 * Shows a full-screen ad image from the "url" extra and keeps it up for the "time" extra's seconds
 * on a background thread. Then it goes on to login: LoginActivity when no username is saved,
 * otherwise AutoLogin.method with the stored credentials. It extends Activity rather than
 * BaseActivity, so it is never added to App's list that exit() finishes.
 */
package com.quariren.mckn;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.user.LoginActivity;
import com.quariren.mckn.util.AutoLogin;
import com.quariren.mckn.util.ShareUtil;

public class ADActivity extends Activity{


	ImageView img;
	String url;
	String time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		img = (ImageView)findViewById(R.id.img);
		time = getIntent().getStringExtra("time");
		url = getIntent().getStringExtra("url");
		
		((App)getApplication()).display(img, url);
		// The wait runs in doInBackground off the main thread, and onPostExecute runs back on the
		// main thread, where starting an activity is allowed.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The "time" extra is whole seconds as decimal text, for example "3" waits
					// 3000 ms; a missing or non-numeric time waits none.
					Thread.sleep(Integer.parseInt(time)*1000);
				} catch (InterruptedException | NumberFormatException e) {
					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// An empty saved username means nobody has logged in; in the other branch this
				// activity stays open and the next step is left to AutoLogin.method, which
				// receives it.
				if (ShareUtil.get("login_username").equals("")) {
					startActivity(new Intent(ADActivity.this, LoginActivity.class));
					finish();
				} else {
					AutoLogin.method(ShareUtil.get("login_username"), ShareUtil.get("login_pwd"), ADActivity.this);
				}
			}
		}.execute();
	}
}
