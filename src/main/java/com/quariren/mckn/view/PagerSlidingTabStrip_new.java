/*
 * Horizontal, scrollable row of text tabs built from a titles array. setViewPager rebuilds the row
 * with one TextView per title. A tap recolours the tabs and reports the tapped index to the
 * listener, and the strip holds no pager of its own.
 */
package com.quariren.mckn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per title; a tap selects the tab and reports its index.
 */
public class PagerSlidingTabStrip_new extends HorizontalScrollView {

	public interface OnTabClickListener {
		void click(int index);
	}

	private LinearLayout tabsContainer;
	private int selected;

	public PagerSlidingTabStrip_new(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		// HorizontalScrollView accepts one direct child, so all tabs go into this one
		// LinearLayout.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Rebuilds the tabs from the titles and selects the first.
	 */
	public void setViewPager(String[] titles, final OnTabClickListener listener) {
		tabsContainer.removeAllViews();
		// 12 dp of side padding in pixels; at density 2.0 this is 24 px.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The highlight changes here; what the index means is left to the listener.
					select(index);
					listener.click(index);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Selects the first tab without calling the listener; with an empty titles array no tab is
		// coloured.
		select(0);
	}

	/**
	 * The selected tab turns orange (255, 102, 0) and every other tab dark grey (51, 51, 51).
	 */
	private void select(int index) {
		selected = index;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? Color.rgb(255, 102, 0) : Color.rgb(51, 51, 51));
		}
	}
}
