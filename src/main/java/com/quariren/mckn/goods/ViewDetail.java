/*
 * Full-screen image pager. onCreate reads the URL list from the "imgs" intent extra and gives the
 * ViewPager an adapter that inflates one ImageView per page and loads it through App.display. It
 * also keeps the title at "page/total". A missing extra becomes an empty list, so the pager shows
 * no pages and the title reads 1/0.
 */
package com.quariren.mckn.goods;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the images of the "imgs" extra one after another, a page each.
 */
public class ViewDetail extends BaseActivity {
	private ArrayList<String> imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail);
		imgs = getIntent().getStringArrayListExtra("imgs");
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		// The title starts on page one, and onPageSelected keeps it in step, e.g. the third of
		// five images shows 3/5.
		setTopText("1/" + imgs.size());
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated with attachToRoot false and added by hand below, because
				// instantiateItem must add its page to the container itself.
				ImageView img = (ImageView) LayoutInflater.from(ViewDetail.this).inflate(R.layout.view1, container, false);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				((App) getApplication()).display(img, imgs.get(position));
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page the pager hands back; this works because instantiateItem
				// returns the view itself as the page key, which isViewFromObject compares by
				// identity.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTopText((position + 1) + "/" + imgs.size());
			}
		});
	}
}
