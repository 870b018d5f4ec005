/*
 * Base activity giving subclasses title-bar helpers: title text and left and right image buttons,
 * found by fixed ids in the subclass's layout. Each helper does nothing when its view is absent
 * from the layout.
 */
package com.quariren.mckn;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvimex.cbgr.R;

/**
 * Every subclass registers itself with App while it lives, so App.exit() can finish it.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Must be called after setContentView; before that the lookup finds nothing and the call is
	 * silently ignored.
	 */
	protected void setTopText(String text) {
		View view = findViewById(R.id.top_text);
		if (view != null) {
			((TextView)view).setText(text);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers after super.onCreate, and onDestroy removes it, so the list holds only
		// activities between these two callbacks.
		App.get().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.get().removeActivity(this);
	}
	
	
	/**
	 * leftId is a drawable resource set as the button background; the button is made visible only
	 * when this is called.
	 */
	protected void setLeftButton(int leftId, View.OnClickListener listener) {
		ImageButton view = (ImageButton)findViewById(R.id.top_left);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(leftId);
			view.setOnClickListener(listener);
		}
	}

	protected void setRightButton(int rightId, View.OnClickListener listener) {
		ImageButton view = (ImageButton)findViewById(R.id.top_right);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(rightId);
			view.setOnClickListener(listener);
		}
	}
}
