/*
 * Login screen that prefills the account saved by the last successful login and checks that
 * account and password are non-empty. It then passes both to AutoLogin.login with fromLogin true,
 * so a failure only shows a message and the screen stays open.
 */
package com.quariren.mckn.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.util.AutoLogin;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

/**
 * 登录页：账号和密码，登录成功进入主页。
 */
public class LoginActivity extends BaseActivity {

	EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTopText("登录");
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		username.setText(ShareUtil.get("login_username"));
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String acc = username.getText().toString().trim();
				// Only the account is trimmed; the password is sent exactly as typed.
				String pwd = password.getText().toString();
				if (acc.equals("") || pwd.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				AutoLogin.login(acc, pwd, LoginActivity.this, true);
			}
		});
	}
}
