/*
 * Signs in through DataUtil.Login and routes by the outcome. On success it stores the session id,
 * the account and the password, starts MainTabActivity and closes the calling activity. On
 * failure, a caller with fromLogin true only shows the server's message; any other caller is sent
 * to LoginActivity and closed.
 */
package com.quariren.mckn.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.user.LoginActivity;

import org.json.JSONObject;

/**
 * 用保存的账号自动登录：成功进入主页，失败进入登录页，两种情况都关闭调用它的页面。
 */
public class AutoLogin {

	/**
	 * Login without a login screen behind it, so any failure sends the user to LoginActivity.
	 */
	public static void method(final String username, final String password, final Activity activity) {
		login(username, password, activity, false);
	}

	/**
	 * 登录；成功后保存sid和账号，进入主页并关闭activity。失败时，fromLogin为true只提示服务器的信息，否则转到登录页。
	 */
	public static void login(final String username, final String password, final Activity activity, final boolean fromLogin) {
		new DataUtil().Login(username, password, "", "", new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				String msg = "登录失败";
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// The session id from data.sid is stored before the main screen starts,
						// and the return below skips the failure path.
						Configuration.setSID(obj.getJSONObject("data").getString("sid"));
						ShareUtil.set("login_username", username);
						ShareUtil.set("login_pwd", password);
						activity.startActivity(new Intent(activity, MainTabActivity.class));
						activity.finish();
						return;
					}
					// A non-zero result takes its message from "data"; if that read or the parsing
					// fails, msg keeps the default failure text.
					msg = obj.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				fail(msg);
			}

			@Override
			public void fail() {
				// A failed request passes null, so the login screen shows no message while other
				// callers still go to LoginActivity.
				fail(null);
			}

			private void fail(String msg) {
				if (fromLogin) {
					if (msg != null) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				}
			}
		}, activity);
	}
}
