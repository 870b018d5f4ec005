/*
 * Lets the user pick a delivery address and hands it back to the caller as an activity result.
 * Every onResume refetches the list through DataUtil.GetAddressList and rebuilds listviewData from
 * two arrays: entries in _ulst become selectable rows, and entries in _uulst become greyed,
 * unselectable ones. The adapter and the click handler both read the enable flag in each row map.
 * Tapping an enabled row returns its id, name, phone and address in the launching intent's extras.
 */
package com.quariren.mckn.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.my.AddAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressList extends BaseActivity{
	ListView listView;
	MyBaseAdapter adapter;
	/**
	 * Shared by the adapter and the click listener. Each map holds labelled display strings under
	 * phone and address, the raw values under phone1 and address1, the id, the enable flag and,
	 * for _ulst rows only, default_img.
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
	Button add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		setTopText("选择地址");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(ListView) findViewById(R.id.listview);
		add=(Button) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChooseAddressList.this,AddAddress.class));
			}
		});
		// from and to pair the keys name, phone, address and default_img with the same-named
		// views. iniview then tints the row container fully transparent for enabled rows and
		// opaque grey 0xffaaaaaa for rows from _uulst.
		adapter=new MyBaseAdapter(ChooseAddressList.this, listviewData, R.layout.address_list_item, new String[]{"name","phone","address","default_img"}, new int[]{R.id.name,R.id.phone,R.id.address,R.id.default_img}){
			@Override
			public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
				boolean enable=(Boolean) data.get(position).get("enable");
				LinearLayout lay=(LinearLayout) view.findViewById(R.id.lay);
				if(enable){
					lay.setBackgroundColor(0x00ffffff);
				}else{
					lay.setBackgroundColor(0xffaaaaaa);
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				boolean enable=(Boolean) listviewData.get(position).get("enable");
				if(enable){
					// The launching intent is reused as the result, so any extras the caller sent
					// come back alongside aid, pes, pho and addr. The raw phone1 and address1
					// values are returned, not the labelled display text.
					Intent intent=getIntent();
					intent.putExtra("aid", (String) listviewData.get(position).get("id"));
					intent.putExtra("pes", (String) listviewData.get(position).get("name"));
					intent.putExtra("pho", (String) listviewData.get(position).get("phone1"));
					intent.putExtra("addr", (String) listviewData.get(position).get("address1"));
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(ChooseAddressList.this, "地址未审核", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list when the user comes back from AddAddress, which
		// is started without asking for a result.
		load();
	}
	private void load(){
		new DataUtil().GetAddressList(new TaskCallback() {
			@Override
			public void start() {}
			@Override
			public void processResp(String resp) {
				try {
					// Cleared before parsing, so a result other than 0 leaves an empty list and a
					// JSONException part-way leaves a partial one. fail() leaves the previous rows
					// untouched.
					listviewData.clear();
					JSONObject obj=new JSONObject(resp);
					int result=obj.getInt("result");
					if(result==0){
						obj=obj.getJSONObject("data");
						JSONArray array=obj.getJSONArray("_ulst");
						for(int j=0;j<array.length();j++){
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name",array.getJSONObject(j).getString("pes"));
							tm.put("id",array.getJSONObject(j).getString("aid"));
							tm.put("phone1",array.getJSONObject(j).getString("pho"));
							tm.put("phone","电话:"+array.getJSONObject(j).getString("pho"));
							tm.put("address1",array.getJSONObject(j).getString("addr"));
							tm.put("address","地址:"+array.getJSONObject(j).getString("addr"));
							tm.put("enable",true);
							// A def of "1" marks the default address and selects lit_icon53; any
							// other value selects lit_icon54.
							if(array.getJSONObject(j).getString("def").equals("1")){
								tm.put("default_img",R.drawable.lit_icon53);
							}else{
								tm.put("default_img",R.drawable.lit_icon54);
							}
							
							listviewData.add(tm);
						}
						
						array=obj.getJSONArray("_uulst");
						for(int j=0;j<array.length();j++){
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name",array.getJSONObject(j).getString("pes"));
							tm.put("id",array.getJSONObject(j).getString("aid"));
							tm.put("phone1",array.getJSONObject(j).getString("pho"));
							tm.put("phone","电话:"+array.getJSONObject(j).getString("pho"));
							tm.put("address1",array.getJSONObject(j).getString("addr"));
							tm.put("address","地址:"+array.getJSONObject(j).getString("addr"));
							tm.put("enable",false);
							listviewData.add(tm);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also after a refused or broken answer, which left the list cleared.
				adapter.notifyDataSetChanged();
			}
			@Override
			public void fail() {}
		}, this);
	}
}
