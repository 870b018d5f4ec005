/*
 * An auto-scrolling image banner fed by a list of JsonEntity. initTopView runs first: on the first
 * call it finds the banner views and sizes the container to the screen width with a third of that
 * as its height. On every call it stores the list and either hides the banner when the list is
 * empty, or calls initBanner. initBanner attaches a looping adapter, the indicator and the timing,
 * then starts the timer.
 */
package com.quariren.mckn.shop;

import android.support.v4.app.Fragment;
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

public class ShopInfo_item_top extends Fragment {
	public RelativeLayout main_top_lay; // 顶部布局文件
	private ViewFlipper notice_vf;
	public ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private View view1;
	private int currentItem = 1;
	List<JsonEntity> list;
	private void initBanner(){
		mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(), list).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(list.size()); // 实际图片张数
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(Configuration.TOPADVSLEEPTIME);
		// Starting far from zero, e.g. at 4000 for 4 images, leaves room to scroll backwards on
		// the looping adapter; as a multiple of the count it has the same remainder as position 0.
		mViewFlow.setSelection(list.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	 /**
	  * 初始化主页轮播
	  */
	 protected void initTopView(View view,List<JsonEntity>  list){

			 this.list=list;
			 // The indicator doubles as a first-call flag, so the views are looked up once while
			 // the list is replaced on every call.
			 if (mFlowIndicator == null) {
				 mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
				 mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
				 main_top_lay = (RelativeLayout) view.findViewById(R.id.main_top_lay);
				 // 广告区域宽高比 3:1
				 main_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, Configuration.SCWIDTH / 3));
			 }
			 // With an empty list the banner is hidden and initBanner is skipped, so no auto-flow
			 // timer is started.
			 if (list.size() > 0) {
				 main_top_lay.setVisibility(View.VISIBLE);
				 initBanner();
			 } else {
				 main_top_lay.setVisibility(View.GONE);
			 }

	 }
}
