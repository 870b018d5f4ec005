/*
 * Shows entities two per row in a list, with each half showing an image, an optional type icon and
 * opening BrandInfo for its entity on tap. initListview creates the ListView and adapter on the
 * first call only, then rebuilds listviewData by pairing consecutive entities. An odd last entity
 * gets a row of its own with an empty right half. The list height is then set from its children
 * through Utility.
 */
package com.quariren.mckn.main;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.brand.BrandInfo;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListviewFragment extends ActiveFragment {
	protected ListView listview;
	protected MyBaseAdapter listviewAdapter;
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
	//品牌信息大图
	protected void initListview(View v, List<JsonEntity> list) {
		if (listview == null) {
			listview = (ListView) v.findViewById(R.id.listview);
			// The adapter binds url1 and url2 into the two image views; iniview sets the row
			// height, the icons and the two click targets.
			listviewAdapter = new MyBaseAdapter(getActivity(), listviewData, R.layout.main_listview_item, new String[]{"url1","url2"},new int[]{ R.id.imageview1, R.id.imageview2}) {
				
				@Override
				public void iniview(View view, final int position,
						List<? extends Map<String, ?>> data) {
					LinearLayout item_lay = (LinearLayout) view.findViewById(R.id.item_lay);
					// The row height is one sixth of Configuration.SCWIDTH in integer math; a
					// width of 720 gives 120.
					LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, Configuration.SCWIDTH*1/6);
					item_lay.setLayoutParams(params1);
					
					ImageView imgView=(ImageView) view.findViewById(R.id.icon1);
					// The icon is shown only when ICONLIST has an entry for this type. Visibility
					// is set in both branches, so a reused row does not keep the previous row's
					// state.
					if(Configuration.ICONLIST.get(data.get(position).get("type1"))==null){
						imgView.setVisibility(View.GONE);
					}else{
						imgView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(Configuration.ICONLIST.get(data.get(position).get("type1")), imgView);
					}
					ImageView imgView1=(ImageView) view.findViewById(R.id.icon2);
					if(Configuration.ICONLIST.get(data.get(position).get("type2"))==null){
						imgView1.setVisibility(View.GONE);
					}else{
						imgView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(Configuration.ICONLIST.get(data.get(position).get("type2")), imgView1);
					}
					
					// Children 0 and 1 of item_lay are the left and right halves, so the layout
					// needs at least two children.
					item_lay.getChildAt(0).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (listviewData.get(position).get("id1")==null) {
								return;
							}
							Intent intent = new Intent(getActivity(), BrandInfo.class);
							intent.putExtra("id",(String) listviewData.get(position).get("id1"));
							getActivity().startActivity(intent);
						}
					});
					
					item_lay.getChildAt(1).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// id2 is null on the trailing row for an odd count, so tapping the
							// empty right half does nothing.
							if (listviewData.get(position).get("id2")==null) {
								return;
							}
							Intent intent = new Intent(getActivity(), BrandInfo.class);
							intent.putExtra("id",(String) listviewData.get(position).get("id2"));
							getActivity().startActivity(intent);
						}
					});
				}
			};
			listviewAdapter.setViewBinder();
			listview.setAdapter(listviewAdapter);
		}
		listviewData.clear();
		// Entities are paired by index: five entities give rows (0,1) and (2,3), and the trailing
		// block adds a row for entity 4.
		for (int i = 0; i < list.size() / 2; i++) {
			Map<String, Object> tm = new HashMap<String, Object>();
			tm.put("url1", list.get(i * 2).getUrl());
			tm.put("type1", list.get(i * 2).getType());
			tm.put("url2", list.get(i * 2 + 1).getUrl());
			tm.put("id1", list.get(i * 2).getId());
			tm.put("id2", list.get(i * 2 + 1).getId());
			
			tm.put("type2", list.get(i * 2 + 1).getType());
			listviewData.add(tm);
		}
		// No type2 is put here, so ICONLIST.get(null) decides whether the right icon shows.
		if (list.size() % 2 != 0) {
			Map<String, Object> tm = new HashMap<String, Object>();
			tm.put("url1", list.get(list.size() - 1).getUrl());
			tm.put("type1", list.get(list.size() - 1).getType());
			tm.put("url2", null);
			tm.put("id1", list.get(list.size() - 1).getId());
			tm.put("id2", null);
			listviewData.add(tm);
		}
		listviewAdapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged so the height is measured from the new rows.
		Utility.setListViewHeightBasedOnChildren(listview);
	}

}
