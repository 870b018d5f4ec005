/*
 * Lists the product categories of one shop, whose id arrives as fragment argument "id", and opens
 * GoodsListForShop with spid, tpid and name for a tapped category. The root view, adapter and
 * request are made only on the first onCreateView. Later calls reuse the same view and rows,
 * detaching the view from any earlier parent first.
 */
package com.quariren.mckn.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.goods.GoodsListForShop;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺的商品分类（GetTypeList4Merchant），点一个分类进入该分类的商品列表。
 */
public class ShopInfo_item2 extends Fragment {
	private View rootView;
	private MyBaseAdapter adapter;
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, so loadData runs once per fragment instance
		// and rows are never appended twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item2, null);
			id = getArguments().getString("id");
			ListView listview = (ListView) rootView.findViewById(R.id.type_listview);
			adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.shopinfo_item2_row,
					new String[] { "tpn" }, new int[] { R.id.name });
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
					Intent intent = new Intent(getActivity(), GoodsListForShop.class);
					intent.putExtra("spid", id);
					// position indexes dataList directly, because the adapter shows that same
					// list, so each row maps to its own category.
					intent.putExtra("tpid", dataList.get(position).get("tpid"));
					intent.putExtra("name", dataList.get(position).get("tpn"));
					startActivity(intent);
				}
			});
			loadData();
		}
		// A reused view may still be attached to the container from the last time; Android refuses
		// to add a view that already has a parent, so it is detached here.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadData() {
		new DataUtil().GetTypeList4Merchant(id, new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Each entry of data._tplst becomes one map with tpid and tpn. The rows
						// are appended to dataList, which the adapter reads, and the single
						// notification after the loop redraws the list.
						JSONArray array = obj.getJSONObject("data").getJSONArray("_tplst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> tm = new HashMap<String, String>();
							tm.put("tpid", array.getJSONObject(i).getString("tpid"));
							tm.put("tpn", array.getJSONObject(i).getString("tpn"));
							dataList.add(tm);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, getActivity());
	}
}
