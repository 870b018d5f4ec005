package com.quariren.mckn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.mckn.App;

import java.util.List;
import java.util.Map;

/**
 * Binds each row's values under from[i] to the view to[i] (text to TextViews, a drawable id to
 * ImageViews, and after setViewBinder() a URL string to ImageViews), then calls iniview.
 */
public class MyBaseAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private LayoutInflater inflater;
	private boolean loadUrls;

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * From now on a String bound to an ImageView is loaded as an image URL.
	 */
	public void setViewBinder() {
		loadUrls = true;
	}

	/**
	 * Called for every row after the from/to binding.
	 */
	public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> row = data.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = view.findViewById(to[i]);
			Object value = row.get(from[i]);
			if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value.toString());
			} else if (v instanceof ImageView) {
				if (value instanceof Integer) {
					((ImageView) v).setImageResource((Integer) value);
				} else if (value instanceof String && loadUrls) {
					App.get().display((ImageView) v, (String) value);
				}
			}
		}
		iniview(view, position, data);
		return view;
	}
}
