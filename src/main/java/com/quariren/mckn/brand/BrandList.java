/*
 * Lists brands fetched with GetBrandList in a MyBaseAdapter and opens BrandInfo with the tapped
 * brand's id. The adapter reads dataList by reference, so load() fills that list and then calls
 * notifyDataSetChanged.
 */
package com.quariren.mckn.brand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.telvimex.cbgr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部品牌：点一个品牌打开BrandInfo。
 */
public class BrandList extends BaseActivity {

	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list);
		setTopText("全部品牌");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) findViewById(R.id.listview);
		// Column "icon" goes to R.id.icon and column "name" to R.id.name, and the empty iniview
		// override adds nothing to that binding.
		adapter = new MyBaseAdapter(this, dataList, R.layout.brand_list_item,
				new String[] { "icon", "name" }, new int[] { R.id.icon, R.id.name }) {

			@Override
			public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
			}
		};
		// After this call the "icon" strings are loaded as image URLs instead of being skipped.
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BrandList.this, BrandInfo.class);
				// The "id" read here is the braid stored by load().
				intent.putExtra("id", (String) dataList.get(position).get("id"));
				startActivity(intent);
			}
		});
		load();
	}

	private void load() {
		new DataUtil().GetBrandList(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Each brand's braid, bran and brapic become the row's id, name and icon.
						JSONArray array = obj.getJSONObject("data").getJSONArray("_bralst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", array.getJSONObject(i).getString("braid"));
							tm.put("name", array.getJSONObject(i).getString("bran"));
							tm.put("icon", array.getJSONObject(i).getString("brapic"));
							// Rows are appended to whatever is already in the list; load() runs
							// once, from onCreate.
							dataList.add(tm);
						}
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero result shows the server's "data" text as a toast and leaves
						// the list as it is.
						Toast.makeText(BrandList.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, this);
	}
}
