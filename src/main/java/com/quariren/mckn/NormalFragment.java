/*
 * Fragment counterpart of BaseActivity's title-bar helpers, looking views up inside the fragment's
 * own root view.
 */
package com.quariren.mckn;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvimex.cbgr.R;

public class NormalFragment extends Fragment {

	
	protected void setTopText(String text) {
		
		// getView() is null until onCreateView has returned and after the view is destroyed, so
		// calling any helper outside that window throws NullPointerException.
		View view = getView().findViewById(R.id.top_text);
		if (view != null) {
			((TextView)view).setText(text);
		}
	}
	
	
	protected void setLeftButton(int leftId, View.OnClickListener listener) {
		
		ImageButton view = (ImageButton)getView().findViewById(R.id.top_left);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(leftId);
			view.setOnClickListener(listener);
		}
	}

	protected void setRightButton(int rightId, View.OnClickListener listener) {
		ImageButton view = (ImageButton)getView().findViewById(R.id.top_right);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(rightId);
			view.setOnClickListener(listener);
		}
	}
}
