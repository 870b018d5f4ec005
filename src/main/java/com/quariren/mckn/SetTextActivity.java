/*
 * Screen for entering one line of text for a caller. The "type" extra picks the label: 1 for
 * invoice title, 2 for remarks. The result carries the type and the entered text back to the
 * caller.
 */
package com.quariren.mckn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvimex.cbgr.R;

public class SetTextActivity extends BaseActivity{


	TextView tt;
	EditText name;
	Button submit;
	int type = 1;
	String typeName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_text_activity);
		// Defaults to 1 when the extra is missing; any value other than 1 or 2 leaves typeName
		// empty, so the title is blank and the prompt reads "填写:".
		type = getIntent().getIntExtra("type", type);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (type == 1) {
			typeName = "发票抬头";
		} else if (type == 2) {
			typeName = "备注信息";
		}
		
		setTopText(typeName);
		
		tt = (TextView)findViewById(R.id.tt);
		submit = (Button)findViewById(R.id.submit);
		tt.setText("填写"+typeName+":");
		
		name = (EditText)findViewById(R.id.name);
		
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so the caller gets its original extras back plus
				// "type" and "text". The back button finishes without setting a result.
				Intent intent = getIntent();
				intent.putExtra("type", type);
				intent.putExtra("text", name.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}});
	}
}
