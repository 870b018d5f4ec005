/*
 * Runs the auto-scrolling banner at the top of the page. initTopView looks up the banner views on
 * its first call and sizes the layout to screen width by a third of it; it then shows and starts
 * the banner when the list has items, or hides the layout when it is empty.
 */
package com.quariren.mckn.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.telvimex.cbgr.R;
import com.quariren.mckn.adapter.ImagePagerAdapter;
import com.quariren.mckn.bannerview.CircleFlowIndicator;
import com.quariren.mckn.bannerview.ViewFlow;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;

import java.util.List;

public class TopView extends ListviewFragment {
	private ViewFlipper notice_vf;
	private ViewFlow mViewFlow;
	List<JsonEntity> list;
	private CircleFlowIndicator mFlowIndicator;
	public RelativeLayout main_top_lay;
	private int currentItem = 1;
	private View view1;

	private void initBanner() {
		ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), list)
				.setInfiniteLoop(true);
		mViewFlow.setAdapter(adapter);
		mViewFlow.setmSideBuffer(list.size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(Configuration.TOPADVSLEEPTIME);
		// Starts far from position 0 at a multiple of the item count: 3 items start at 3000.
		mViewFlow.setSelection(list.size() * 1000);
		mViewFlow.startAutoFlowTimer();
	}

	protected void initTopView(View view, List<JsonEntity> list) {
		this.list = list;
		// mFlowIndicator is null only before the first call, so views are looked up once.
		if (mFlowIndicator == null) {
			mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
			mFlowIndicator = (CircleFlowIndicator) view
					.findViewById(R.id.viewflowindic);
			main_top_lay = (RelativeLayout) view
					.findViewById(R.id.main_top_lay);
			// Height is a third of the width: 1080 px gives 360 px.
			main_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH,
					Configuration.SCWIDTH / 3));
		}
		if (list.size() > 0) {
			main_top_lay.setVisibility(View.VISIBLE);
			initBanner();
		} else {
			main_top_lay.setVisibility(View.GONE);
		}

	}

}
