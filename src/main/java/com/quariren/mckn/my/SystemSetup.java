/*
 * Builds a settings screen whose rows are the direct LinearLayout children of main_lay, gathered
 * in layout order into lays once the content view is set. setClick then binds the first row to
 * clearing the application cache with a toast, and the second to opening BaseWebview on
 * Configuration.ABOUT_US.
 */
package com.quariren.mckn.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.BaseWebview;
import com.quariren.mckn.config.Configuration;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SystemSetup extends BaseActivity{
	List<LinearLayout> lays;
	LinearLayout main_lay;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_setup);
		setTopText("系统设置");
		main_lay=(LinearLayout) findViewById(R.id.main_lay);
        lays=new ArrayList<LinearLayout>();
        
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only LinearLayout children are kept, so indexes in lays count those rows alone. setClick
		// needs at least two of them, or get(1) throws IndexOutOfBoundsException.
		for(int i=0;i<main_lay.getChildCount();i++){
			if(main_lay.getChildAt(i) instanceof LinearLayout){
				lays.add((LinearLayout) main_lay.getChildAt(i));
			}
		}
		setClick();
	}
    
    private void setClick(){
    	// Casting getApplication() to App throws ClassCastException unless the manifest's
    	// application class is App.
    	lays.get(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((App) getApplication()).clearCache();
				Toast.makeText(SystemSetup.this, "成功清除缓存", Toast.LENGTH_LONG).show();
			}
		});
    	lays.get(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SystemSetup.this,BaseWebview.class);
				intent.putExtra("url", Configuration.ABOUT_US);
				intent.putExtra("title", "关于我们");
				
				startActivity(intent);
			}
		});
    }
}
