/*
 * Base fragment that fills a grid with one image and name per entity and, on tap, hands that
 * entity to GridUtil to open its shops. On the first call, initGrid finds the grid in the given
 * view and creates the adapter. Every call then rebuilds the row maps and the parallel ids and
 * names arrays from the new list. onItemClick relies on gridlist being in the same order as those
 * rows.
 */
package com.quariren.mckn.main;

import android.view.View;
import android.widget.AdapterView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridFragment extends TopView implements
		android.widget.AdapterView.OnItemClickListener {
	protected MyGridView gridview;
	protected MyBaseAdapter gridAdapter;
	public List<JsonEntity> gridlist;

	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();// 存放网络图片
	List<JsonEntity> list;
	/**
	 * The view v is only used on the first call; later calls reuse the existing grid and only
	 * replace its data.
	 */
	protected void initGrid(View v, List<JsonEntity> list) {
		this.list = list;
		if (gridview == null) {
			gridview = (MyGridView) v.findViewById(R.id.gridview);

			gridAdapter = new MyBaseAdapter(getActivity(),lstImageItem,R.layout.main_grid_item, new String[]{"ItemImage","ItemText"},new int[]{ R.id.imageview, R.id.textview}) {
				@Override
				public void iniview(View view, int position,
						List<? extends Map<String, ?>> data) {
					
				}
				
			};
			gridAdapter.setViewBinder();
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(this);

		}
		gridlist = list;
		lstImageItem.clear();
		// ids and names match the list index for index; three entities give two arrays of length
		// 3.
		ids = new String[list.size()];
		names = new String[list.size()];
		int j = 0;
		for (JsonEntity entity : list) {
			ids[j] = entity.getId();
			names[j] = entity.getName();
			j++;
			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("ItemImage", entity.getUrl());
			item.put("ItemText", entity.getName());

			lstImageItem.add(item);
		}

		gridAdapter.notifyDataSetChanged();

	}

	/**
	 * Passes the tapped entity's id and name along with all the grid's ids and names.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// position indexes gridlist, the same list lstImageItem was built from.
		GridUtil.method(gridlist.get(position).getId(), gridlist.get(position).getName(), ids, names, getActivity());
	}

	
}
