/*
 * Fills in the top bar of the current screen: the title text and the left and right image buttons,
 * each with a background and a click handler. Each view is looked up by id and skipped when the
 * layout lacks it, so on a screen without a top bar these calls do nothing.
 */
package com.quariren.mckn.shop;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

public class ActiveFragment extends BaseActivity {
    @Override
    protected void setTopText(String txt) {
        View textView = findViewById(R.id.top_text);
        if (textView != null) {
            ((TextView)textView).setText(txt);
        }
    }

    @Override
    protected void setLeftButton(int res, View.OnClickListener l) {
        // A button starts showing only when one of these setters runs, and the visibility is set
        // before the background and the listener.
        ImageButton lbtn = (ImageButton)findViewById(R.id.top_left);
        if(lbtn != null){
            lbtn.setVisibility(View.VISIBLE);
            lbtn.setBackgroundResource(res);
            lbtn.setOnClickListener(l);
        }
    }

    @Override
    protected void setRightButton(int res, View.OnClickListener l) {
        ImageButton rbtn = (ImageButton)findViewById(R.id.top_right);
        if(rbtn != null) {
            rbtn.setVisibility(View.VISIBLE);
            rbtn.setBackgroundResource(res);
            rbtn.setOnClickListener(l);
        }
    }
}
