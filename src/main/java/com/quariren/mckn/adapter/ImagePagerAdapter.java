/*
 * Supplies banner image views for a list of JsonEntity items, loading each item's URL through the
 * App's display method. On tap, each view opens a web page, shop or goods screen chosen by the
 * item's type code, passing the item's target as the extra. With infinite loop on, the count
 * becomes Integer.MAX_VALUE and getPosition wraps positions into the list so the items repeat.
 * Views are reused through a ViewHolder stored in the view's tag.
 */
package com.quariren.mckn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quariren.mckn.App;
import com.quariren.mckn.BaseWebview;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.goods.GoodsInfoActivity;
import com.quariren.mckn.shop.ShopActivity;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {

	private List<JsonEntity> imageIdList;
	private Context context;
	/**
	 * Taken from the list once in the constructor; getCount reads the live list size, while
	 * getPosition wraps with this stored count.
	 */
	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<JsonEntity> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		if (imageIdList != null)
			this.size = imageIdList.size();

		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	/**
	 * Maps an adapter position to the real index in the image list.
	 */
	private int getPosition(int position) {
		// Example: with 3 images and infinite loop on, adapter position 7 maps to 7 % 3 = 1, the
		// second image; with it off, the position is used as is.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.FILL_PARENT)); 
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		((App) context.getApplicationContext()).display(holder.imageView,
				imageIdList.get(getPosition(position)).getUrl());
		// The listener is replaced on every bind, so a recycled view opens the item for its
		// current position; types other than "0", "1" and "2" do nothing on tap.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageIdList.get(getPosition(position)).getType()
						.equals("0")) {
					Intent i = new Intent(context,BaseWebview.class);
					i.putExtra("url", imageIdList.get(getPosition(position)).getTarget());
					context.startActivity(i);
				}
				if (imageIdList.get(getPosition(position)).getType()
						.equals("1")) {
					Intent i = new Intent(context,ShopActivity.class);
					i.putExtra("id", imageIdList.get(getPosition(position)).getTarget());
					context.startActivity(i);
				}
				if (imageIdList.get(getPosition(position)).getType()
						.equals("2")) {
					Intent i = new Intent(context,GoodsInfoActivity.class);
					i.putExtra("id", imageIdList.get(getPosition(position)).getTarget());
					context.startActivity(i);
				}
				
			}
		});
		return view;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
