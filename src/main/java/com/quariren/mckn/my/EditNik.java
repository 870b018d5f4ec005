/*
 * Form for a new nickname: submit rejects empty input, sends the text through UpdateInfo, and
 * closes the screen when the server answers with result 0.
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

public class EditNik extends BaseActivity implements View.OnClickListener {
	EditText nik;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nikname);
		setTopText("修改昵称");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nik=(EditText) findViewById(R.id.nik);
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}
	private void submit(){
		// Only the exact empty string is rejected; text made only of spaces is sent as typed.
		if(nik.getText().toString().equals("")){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else{
			new DataUtil().UpdateInfo(nik.getText().toString(), new TaskCallback() {
				Dialog dialog;

				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(EditNik.this, "", "");
				}

				@Override
				public void processResp(String resp) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// Any other result shows nothing and keeps the form open, so the user can
						// try again.
						if (obj.getInt("result") == 0) {
							Toast.makeText(EditNik.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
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
		// Only the submit button registers this listener, so every click here is a submit.
		submit();
	}

}
