/*
 * Entry screen. With a stored session ID it goes straight to MainTabActivity. Otherwise it
 * requests the app config and the corner icon list, which fill Configuration statics and the ad
 * fields, and waits three seconds. Then it routes in this order: first launch to
 * FirstShowActivity, an ad URL to ADActivity, a saved username to AutoLogin, otherwise
 * LoginActivity.
 */
package com.quariren.mckn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.user.LoginActivity;
import com.quariren.mckn.util.AutoLogin;
import com.quariren.mckn.util.ShareUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {


	ImageView img;
	String imgURL;
	String time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty session ID means a session is still active; App.exit() clears it to "".
		if (!Configuration.getSID().equals("")) {
			startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
			finish();
		} else {
			setContentView(R.layout.splash);
			img = (ImageView)findViewById(R.id.img);
			new DataUtil().getConfig4App(ShareUtil.get("city"), new TaskCallback() {
				
				@Override
				public void start() {
					
				}
				
				@Override
				public void processResp(String resp) {
					try {
						JSONObject obj = new JSONObject(resp);
						// Only result 0 updates fields. A missing key throws midway, so the fields
						// before it stay set: without "protocol", for example, ABOUT_US,
						// servicetel and GUIDE are already updated.
						if (obj.getInt("result") == 0) {
							obj = obj.getJSONObject("data");
							imgURL = obj.getString("rsurl");
							time = obj.getString("rst");
							Configuration.ABOUT_US = obj.getString("about");
							Configuration.servicetel = obj.getString("servicetel");
							Configuration.GUIDE = obj.getString("hurl");
							Configuration.protocol = obj.getString("protocol");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void fail() {
					
				}
			}, this);
			loading();
			
			GetCornerImgList();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void GetCornerImgList() {
		new DataUtil().GetCornerImgList(new TaskCallback() {
			
			@Override
			public void start() {
			
			}
			
			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						// Each "_clst" entry stores its "url" under its "code" in ICONLIST.
						JSONArray array = obj.getJSONArray("_clst");
						for (int i=0;i<array.length();i++) {
							Configuration.ICONLIST.put(array.getJSONObject(i).getString("code"), array.getJSONObject(i).getString("url"));
						}
					}
					
				} catch (JSONException e) {
				
				}
			}
			
			@Override
			public void fail() {
				
			}
		} , this);
	}
	
	/**
	 * Routing happens only when the fixed 3000 ms delay ends, and it reads imgURL and time as the
	 * config callback has left them by then.
	 */
	public void loading() {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
			
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				// The flag is written before leaving, so only the very first launch shows
				// FirstShowActivity, and that launch skips the ad.
				if (ShareUtil.get("firstshow").equals("")) {
					ShareUtil.set("firstshow", "1");
					startActivity(new Intent(SplashActivity.this, FirstShowActivity.class));
					finish();
				} else {
					if (imgURL != null && !imgURL.equals("")) {
						Intent intent = new Intent(SplashActivity.this, ADActivity.class);
						intent.putExtra("url", imgURL);
						intent.putExtra("time", time);
						startActivity(intent);
						finish();
					} else {
						if (ShareUtil.get("login_username").equals("")) {
							startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							finish();
						} else {
							// This branch does not finish the splash; AutoLogin.method receives
							// this activity and handles the rest.
							AutoLogin.method(ShareUtil.get("login_username"), ShareUtil.get("login_pwd"), SplashActivity.this);
						}
					}
				}
				
			
			}
		}.execute();
	}
}
