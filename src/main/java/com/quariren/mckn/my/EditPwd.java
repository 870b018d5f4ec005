/*
 * Password change form: submit checks that the new password is not empty and that both new fields
 * match, then sends the old and new passwords through UpdatePassword. Result 0 shows a success
 * toast and closes the screen, and any other result shows the server's "data" text.
 */
package com.quariren.mckn.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPwd extends BaseActivity implements View.OnClickListener {
	EditText old,new1,new2;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pwd);
		setTopText("修改密码");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		old=(EditText) findViewById(R.id.old);
		new1=(EditText) findViewById(R.id.new1);
		new2=(EditText) findViewById(R.id.new2);
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}
	private void submit(){
		// Checks run in order: empty new password first, then mismatch; the old password is not
		// checked locally.
		if(new1.getText().toString().equals("")){
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!new1.getText().toString().equals(new2.getText().toString())){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			// The repeat field is only compared locally; just the old password and new1 are sent.
			new DataUtil().UpdatePassword(old.getText().toString(), new1.getText().toString(), new TaskCallback() {
				Dialog dialog;

				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(EditPwd.this, "", "");
				}

				@Override
				public void processResp(String resp) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						if (obj.getInt("result") == 0) {
							Toast.makeText(EditPwd.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							// The server's message is shown and the screen stays open for another
							// try.
							Toast.makeText(EditPwd.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
	}
	@Override
	public void onClick(View v) {
		// Only the submit button uses this listener, so any click submits the form.
		submit();
	}

}
