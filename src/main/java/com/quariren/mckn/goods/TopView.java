/*
 * Base activity for a looping image banner. initTopView turns n ad entries into n+2 pager pages,
 * where page 0 repeats the last ad and page n+1 the first. It then rebuilds the dots and the
 * auto-advance timer. TaggleHandler moves to currentItem every TOPADVSLEEPTIME, and onPageSelected
 * turns a landing on either repeat page into an unanimated jump to the matching real page, so both
 * swiping and the timer wrap. The layout must provide viewPager, main_top_lay and dot views.
 */
package com.quariren.mckn.goods;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.main.AdvInfo;
import com.quariren.mckn.view.InsideViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class TopView extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	InsideViewPager mPager;
	private LinearLayout dot,main_top_lay;

	
    private View view1;
    
    /**
     * Page the timer shows next; real ads sit on pages 1 to n.
     */
    private int currentItem = 1;
    
    protected myPagerAdapter topViewAdapter;
    protected List<AdvInfo> topViewList = new ArrayList<AdvInfo>();
    private ArrayList<View> views;
    private List<ImageView> dotList = new ArrayList<ImageView>();
	
    TaggleHandler taggletHandler;
	/**
	 * The first call finds the views and sets up the image loader; later calls reuse them and
	 * replace the pages, adapter, dots and timer.
	 */
	protected void initTopView(List<JsonEntity> list){
		if(topViewAdapter==null){
			initImageLoader(this);
			mPager = (InsideViewPager) findViewById(R.id.viewPager);
			main_top_lay = (LinearLayout) findViewById(R.id.main_top_lay);
			// Banner height is half the screen width, e.g. 1080 wide gives 540 high.
			main_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH,Configuration.SCWIDTH/2));
			views = new ArrayList<View>();
			mPager.setOnPageChangeListener(this);
		}
		topViewList.clear();
		views.clear();
		for(JsonEntity entity:list){
			AdvInfo info = new AdvInfo();
			info.setImagesrc(entity.getUrl());
			topViewList.add(info);
		}
		LayoutInflater mInflater = LayoutInflater.from(this);
		// For n ads there are n+2 pages. Page 0 repeats the last ad and page n+1 repeats the
		// first. With 3 ads there are 5 pages; with none there are none.
		for (int i = 0; !topViewList.isEmpty() && i < topViewList.size()+2; i++) {
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}
		// The new adapter is set once its pages exist, so it shows them and not the old ones.
		topViewAdapter = new myPagerAdapter();
		mPager.setAdapter(topViewAdapter);
		initDot();
		topViewAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(1);
		// The old handler's queued tick still arrives but finds run false, so only the new timer
		// moves the pager.
		if(taggletHandler!=null)taggletHandler.setRun(false);
		taggletHandler = new TaggleHandler();
		taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
	}
	
	/**
	 * 广告轮播
	 */
	class TaggleHandler extends Handler{
		private boolean run = true;
		
		@Override
		public void handleMessage(Message msg) {
			if(run){
				mPager.setCurrentItem(currentItem);
				taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
				if(currentItem>=views.size())
					currentItem = 1;
				else {
					currentItem++;
				}
			}
			
		}
		
		public void setRun(boolean r){
			run = r;
		}
		public void sleep(long delayMillis){
	        // Removing the pending tick first keeps at most one tick queued on this handler.
	        removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delayMillis);
	    }

	}
	
	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * With 3 ads, pages 0 to 4 show ads 2, 0, 1, 2, 0. The inflated view1 is cast to
		 * ImageView, so that layout's root must be one.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position));
			
			if(views.get(position)!=null){
				if(position==0){
					((App) getApplication()).imageLoader.displayImage(topViewList.get(topViewList.size()-1).getImagesrc(),
							(ImageView) views.get(position),((App) getApplication()).options);
				}else if(position==views.size()-1){
					((App) getApplication()).imageLoader.displayImage(topViewList.get(0).getImagesrc(),
							(ImageView) views.get(position),((App) getApplication()).options);
				}else {
					((App) getApplication()).imageLoader.displayImage(topViewList.get(position-1).getImagesrc(),
							(ImageView) views.get(position),((App) getApplication()).options);
				}
				views.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});

			}
			return views.get(position);
		}

	}
	
	
	/**
	 * Sets up the shared ImageLoader: thread priority 3, one cached size per image in memory, MD5
	 * file names on disk, and newest requests loaded first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .threadPriority(3)
		        .denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
		        .build();
		
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the banner timer so it no longer holds or moves this finished screen.
		if(taggletHandler!=null){
			taggletHandler.setRun(false);
			taggletHandler.removeMessages(0);
		}
		super.onDestroy();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With 3 ads, landing on page 0 maps to 3 and page 4 maps to 1; real pages map to
		// themselves. The unanimated setCurrentItem below performs the jump.
		int index = position;
        if(position == 0){
            index = topViewList.size();
        }else if(position == topViewList.size()+1){
        	index = 1;
        }
		if(position != index){
			currentItem = index;
		}else{
			currentItem = position;
		}
		mPager.setCurrentItem(currentItem,false);

		// Dots are indexed like pages, so the dot at currentItem lights; dots 0 and n+1 stay
		// hidden.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem) {
				dotList.get(i).setBackgroundResource(R.drawable.banner_but1);
			} else {
				dotList.get(i).setBackgroundResource(R.drawable.banner_but2);
			}
		}
	}
	
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.dot);
		dot.removeAllViews();
		dotList.clear();
		// One dot per page, 8dp square, with 12-pixel side margins that are not scaled by density.
		// With 3 ads, dots 1 to 3 show and dot 1 starts lit.
		for (int i = 0; i < views.size(); i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (8 * Configuration.DENSITY),
					(int) (8 * Configuration.DENSITY));
			params.setMargins(12, 0, 12, 0);

			ImageView m = new ImageView(this);
			if(i==0){
				m.setVisibility(View.GONE);
			}else if (i == 1) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but1);
			} else if(i>1 && i<(views.size()-1)){
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but2);
			}else {
				m.setVisibility(View.GONE);
			}
			m.setLayoutParams(params);
			dot.addView(m);
			dotList.add(m);
		}
	}
}
