package com.quariren.mckn.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.mckn.App;
import com.quariren.mckn.config.Configuration;
import com.telvimex.cbgr.R;

import java.util.Map;

/**
 * Row marks: the activity badges of a goods or shop row, and a shop's open/closed state.
 */
public class GoodsFootUtil {

	/**
	 * Fills the row's foot_lay with one badge per code of ats (comma separated), using the
	 * badge images of Configuration.ICONLIST; the layout is hidden when no badge is shown.
	 */
	public static void set(View view, String ats) {
		LinearLayout foot = (LinearLayout) view.findViewById(R.id.foot_lay);
		if (foot == null) {
			return;
		}
		foot.removeAllViews();
		if (ats != null) {
			int size = (int) (16 * Configuration.DENSITY);
			for (String code : ats.split(",")) {
				String url = Configuration.ICONLIST.get(code.trim());
				if (url != null && !url.equals("")) {
					ImageView img = new ImageView(view.getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
					lp.rightMargin = size / 4;
					foot.addView(img, lp);
					App.get().display(img, url);
				}
			}
		}
		foot.setVisibility(foot.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows shop_state ("休息中") when the row's "status" is "0"; hides it otherwise.
	 */
	public static void setShopState(View view, Map<String, ?> row) {
		TextView state = (TextView) view.findViewById(R.id.shop_state);
		if (state == null) {
			return;
		}
		if ("0".equals(row.get("status"))) {
			state.setText("休息中");
			state.setVisibility(View.VISIBLE);
		} else {
			state.setVisibility(View.GONE);
		}
	}
}
