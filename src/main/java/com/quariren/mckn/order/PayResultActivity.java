/*
 * Shows the outcome of a payment, chosen by the type extra. "1" shows a success title and image
 * with a button that opens MainTabActivity. "2" (failure) and "3" (cancelled) share an image and a
 * button that opens MyOrderActivity. Each button finishes this screen after starting its target.
 */
package com.quariren.mckn.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.my.MyOrderActivity;

public class PayResultActivity extends BaseActivity{
	
	ImageView img;
	Button button;
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		img=(ImageView) findViewById(R.id.img);
		button=(Button) findViewById(R.id.button);
		// The type extra must be present, since equals is called on it. Any value other than 1, 2
		// or 3 leaves the title, image and button at their layout defaults, with no click handler
		// on the button.
		type=getIntent().getStringExtra("type");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		if(type.equals("1")){
			setTopText("付款成功");
			img.setImageResource(R.drawable.null_bg3);
			button.setText("返回首页");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PayResultActivity.this,MainTabActivity.class));
					finish();
				}
			});
		}else if(type.equals("2")){
			setTopText("付款失败");
			img.setImageResource(R.drawable.null_bg4);
			button.setText("订单列表");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PayResultActivity.this,MyOrderActivity.class));
					finish();
				}
			});
		}else if(type.equals("3")){
			setTopText("取消付款");
			img.setImageResource(R.drawable.null_bg4);
			button.setText("订单列表");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PayResultActivity.this,MyOrderActivity.class));
					finish();
				}
			});
		}
		
	}
}
