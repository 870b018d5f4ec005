/*
 * Account screen that shows the account name and nickname from GetMemberInfo and fetches them
 * again on every resume, so a nickname changed in EditNik appears on return. The nickname and
 * password rows open EditNik and EditPwd. Logout clears the stored credentials and the session id
 * before moving to the login screen.
 */
package com.quariren.mckn.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.user.LoginActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccount extends BaseActivity implements View.OnClickListener {
	TextView zh,nc,xgmm;
	LinearLayout nik_lay,pwd_lay;
	Button logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit);
		setTopText("账号管理");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zh=(TextView) findViewById(R.id.zh);
		nc=(TextView) findViewById(R.id.nc);
		xgmm=(TextView) findViewById(R.id.xgmm);
		nik_lay=(LinearLayout) findViewById(R.id.nik_lay);
		pwd_lay=(LinearLayout) findViewById(R.id.pwd_lay);
		nik_lay.setOnClickListener(this);
		pwd_lay.setOnClickListener(this);
		logout=(Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the fields each time the user comes
		// back from an edit screen.
		load();
		
	}
	private void load(){
		new DataUtil().GetMemberInfo(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// The dialog opened here is closed in both processResp and fail.
				dialog = DialogUtil.showProgressDialog(EditAccount.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					// Only result 0 updates the fields; any other result, or a parse error, leaves
					// their previous text.
					if (obj.getInt("result") == 0) {
						obj=obj.getJSONObject("data");
						String nik=obj.getString("nik");
						String acc=obj.getString("acc");
						zh.setText(acc);
						nc.setText(nik);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nik_lay:
			intent=new Intent(this, EditNik.class);
			startActivity(intent);
			break;
		case R.id.pwd_lay:
			intent=new Intent(this, EditPwd.class);
			startActivity(intent);
			break;
		// Logging out blanks the stored username, password and session, opens the login screen and
		// closes this one.
		case R.id.logout:
			ShareUtil.set("login_username", "");
			ShareUtil.set("login_pwd", "");
			Configuration.setSID("");
			intent=new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from login does not
			// return to a logged-out account page.
			finish();
			break;
		default:
			break;
		}
	}

}
