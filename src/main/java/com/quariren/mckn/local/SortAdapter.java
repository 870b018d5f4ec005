/*
 * Adapter over a list of SortModel already sorted by letter. Each row shows the name, and a row
 * that is the first with its letter also shows that letter as a header. getPositionForSection
 * finds that first row by a scan from the top. updateListView swaps in a new list and refreshes.
 */
package com.quariren.mckn.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvimex.cbgr.R;

import java.util.List;

/**
 * 城市列表：每个字母的第一项上方显示该字母。
 */
public class SortAdapter extends BaseAdapter
{
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list)
	{
		this.mContext = mContext;
		// Keeps the caller's list itself, so changes the caller makes appear on the next notify.
		this.list = list;
	}

	/**
	 * 数据变化时刷新列表
	 */
	public void updateListView(List<SortModel> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2)
	{
		if (view == null)
		{
			// Inflated with a null parent, so the item layout's root layout params are not
			// applied; recycled views are reused as they are.
			view = LayoutInflater.from(mContext).inflate(R.layout.local_item, null);
		}
		// Each row scans from the top for its letter's first position, and charAt(0) needs
		// sortLetters to be non-empty.
		SortModel mContent = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 该项是其字母的第一项时显示字母
		if (position == getPositionForSection(mContent.getSortLetters().charAt(0)))
		{
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(mContent.getSortLetters());
		}
		else
		{
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(mContent.getName());
		return view;
	}

	/**
	 * 首字母为section的第一项的位置，没有时为-1
	 */
	public int getPositionForSection(int section)
	{
		for (int i = 0; i < getCount(); i++)
		{
			// Compares a char with the int section, e.g. 'B' matches 66.
			if (list.get(i).getSortLetters().charAt(0) == section)
			{
				return i;
			}
		}
		return -1;
	}
}
