/*
 * Hosts four tabs whose fragments are created lazily on first selection and kept in fragments.
 * select detaches the previous fragment and attaches or adds the new one in one transaction, then
 * marks the tab views selected. onActivityResult puts a picked or photographed head image into the
 * My fragment's thumbnail, and back exits through App.exit.
 */
package com.quariren.mckn.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.classify.Classify;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.my.My;
import com.quariren.mckn.shopingcard.MainCart;
import com.telvimex.cbgr.R;

import java.io.File;

/**
 * 主页：首页、分类、购物车、我的四个标签。
 */
public class MainTabActivity extends BaseActivity {

	/** 拍照头像的文件名（在Configuration.HEAD_DIR下） */
	public static String fileName = "head.jpg";
	/**
	 * Tab view ids in tab order; index i here is index i in fragments and in select.
	 */
	private static final int[] TABS = {R.id.tab_home, R.id.tab_classify, R.id.tab_cart, R.id.tab_my};
	private final Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 until onCreate selects tab 0, so the first select has nothing to detach.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					select(index);
				}
			});
		}
		select(0);
	}

	void select(int index) {
		// Tapping the tab that is already shown does nothing.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			// Detach rather than remove keeps the fragment instance for a later attach; only its
			// view is torn down and rebuilt.
			ft.detach(fragments[current]);
			((TextView)findViewById(TABS[current])).setSelected(false);
		}
		if (fragments[index] == null) {
			// Index 0 is MainActivity, 1 Classify, 2 MainCart, and any other index My.
			fragments[index] = index == 0 ? new MainActivity() : index == 1 ? new Classify() : index == 2 ? new MainCart() : new My();
			ft.add(R.id.tab_content, fragments[index]);
		} else {
			ft.attach(fragments[index]);
		}
		ft.commit();
		((TextView)findViewById(TABS[index])).setSelected(true);
		current = index;
	}

	/**
	 * 1001：相册选择的图片，1002：拍照保存的图片；显示为"我的"页的头像。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that is not OK, is not a head-image request, or comes while the My fragment
		// has no view is ignored, e.g. a cancelled camera returns here.
		if (resultCode != RESULT_OK || (requestCode != 1001 && requestCode != 1002) || fragments[3] == null || fragments[3].getView() == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == 1001) {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} else {
				// The camera case reads the saved file from HEAD_DIR under fileName instead of the
				// intent data.
				bitmap = BitmapFactory.decodeFile(new File(Configuration.HEAD_DIR, fileName).getPath());
			}
		} catch (Exception e) {
			// A decoding failure leaves bitmap null, so the thumbnail stays unchanged.
			e.printStackTrace();
		}
		if (bitmap != null) {
			((BootstrapCircleThumbnail)fragments[3].getView().findViewById(R.id.thumbnailThree)).setImage(bitmap);
		}
	}

	@Override
	public void onBackPressed() {
		// Back exits through App.exit instead of only finishing this activity.
		App.get().exit();
	}
}
