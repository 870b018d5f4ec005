/*
 * Shows a brand's detail page: the brand id from the launching intent drives a detail request
 * whose JSON reply fills a header and a list of shops. init must run before load, since the
 * response callback writes into the views and adapter that init creates. Each entry of "_splst"
 * becomes a map in dataList that the adapter binds to a row, with the star rating and foot views
 * set per row. Tapping a row opens ShopActivity with that shop's id. The "_bgi" object supplies
 * the name, description, guide price, spec, logo, website link and up to three tags.
 */
package com.quariren.mckn.brand;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.BaseWebview;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.Utility;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandInfo extends BaseActivity{

	/**
	 * Shared by the adapter, the response callback that fills it and the item click listener that
	 * reads shop ids from it; entries are only appended, and load runs once from onCreate.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	ListView listview;
	ScrollView scroll;
	MyBaseAdapter adapter;
	String id;
	
	ImageView icon;
	TextView name;
	TextView ws;
	TextView gg;
	TextView zdj;
	TextView dis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_info);
		id = getIntent().getStringExtra("id");
		init();
		load();
	}
	
	private void init(){
		listview = (ListView)findViewById(R.id.listview);
		scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.smoothScrollTo(0, 20);
		listview.setFocusable(false);
		
		icon = (ImageView)findViewById(R.id.icon);
		name = (TextView)findViewById(R.id.name);
		ws = (TextView)findViewById(R.id.ws);
		gg = (TextView)findViewById(R.id.gg);
		zdj = (TextView)findViewById(R.id.zdj);
		dis = (TextView)findViewById(R.id.dis);
		
		setTopText("品牌详情");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Keys map to view ids by index, so "address" fills R.id.content; the "ats" and "spcre"
		// entries are instead applied in iniview.
		adapter = new MyBaseAdapter(BrandInfo.this, dataList,
				R.layout.brand_info_item, new String[] { "icon",
						"name", "distance","address","cp","pp" }, new int[] { R.id.icon,
						R.id.name, R.id.distance,R.id.content ,R.id.cp,R.id.pp}) {
			@Override
			public void iniview(View convertView, int i, List<? extends Map<String, ?>> lists) {
					StarBar room_ratingbar = (StarBar) convertView.findViewById(R.id.room_ratingbar);
					try{
						GoodsFootUtil.set(convertView, (String)lists.get(i).get("ats"));
					}catch(Exception e){
						e.printStackTrace();
					}
					
					try{
						// The score is halved for the star bar, for example "7" becomes 3.5; a
						// value that does not parse as a number shows zero stars.
						float sa = Float.parseFloat((String)lists.get(i).get("spcre"))/2;
						room_ratingbar.setRating(sa);
					}catch(NumberFormatException ex){
						room_ratingbar.setRating(0f);
					}
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent(BrandInfo.this,ShopActivity.class);
				// position indexes dataList directly, which holds only while the list has no header
				// views.
				i.putExtra("id", (String) dataList.get(position).get("id"));
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * The dialog is created in start and dismissed in both processResp and fail, so start has to
	 * run before either of them.
	 */
	private void load() {
		new DataUtil().GetBrandDetail(id, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
					dialog = DialogUtil.showProgressDialog(BrandInfo.this, "", "");
			}

			@Override
			public void processResp(String s) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(s);
					
					// A result of 0 marks success; any other value carries a message in "data"
					// that is shown as a toast.
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_splst");
						for (int i = 0; i < array.length(); i++) {
							JSONObject shop = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", shop.getString("spid"));
							tm.put("icon", shop.getString("apurl"));
							tm.put("name", shop.getString("spn"));
							// Value and unit are joined without a space, for example "1.2" and
							// "km" give "1.2km".
							tm.put("distance", shop.getString("spdis")+shop.getString("spdisu"));
							tm.put("spcre", shop.getString("spcre"));
							tm.put("address", "地址:"+shop.getString("addr"));
							tm.put("cp", "￥"+shop.getString("cp")+"/"+shop.getString("unit"));
							// The optional fields below are tolerated when missing: "sovl" and
							// "ats" are left out of the map, and "pp" becomes an empty string so
							// its view shows nothing.
							try{
								tm.put("sovl", "月销量:"+array.getJSONObject(i).get("svol"));
							}catch(Exception e){
								
							}
							try{
								tm.put("pp", "￥"+shop.getString("pp")+"/"+shop.getString("unit"));
							}catch(Exception e){
								tm.put("pp", "");
							}
							try{
								tm.put("ats", array.getJSONObject(i).get("ats"));
							}catch(Exception e){
								
							}
							
							dataList.add(tm);
						}
						
						// obj now points at the "_bgi" brand object nested in data, which supplies
						// the header fields below.
						obj = obj.getJSONObject("_bgi");
						name.setText(obj.getString("bgn"));
						dis.setText(obj.getString("intrd"));
						zdj.setText("指导价:"+obj.getString("gp"));
						gg.setText("描述:"+obj.getString("spec"));
						
						final String sws = obj.getString("ws");
						ws.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// An empty website string shows a toast instead of opening
								// BaseWebview.
								if(sws==null||sws.equals("")){
									Toast.makeText(BrandInfo.this, "品牌官网未设置", Toast.LENGTH_SHORT).show();
								}else{
									Intent intent = new Intent(BrandInfo.this,BaseWebview.class);
									intent.putExtra("url",
											sws);
									intent.putExtra("title","品牌官网");
									startActivity(intent);
								}
								
							}
						});
						
						((App) getApplication()).display(icon, obj.getString("gpurl"));
						
						TextView item1 = (TextView)findViewById(R.id.item1);
						TextView item2 = (TextView)findViewById(R.id.item2);
						TextView item3 = (TextView)findViewById(R.id.item3);
						// The three tag views start hidden; each "rdn" in "_rdlst" fills the first
						// still-hidden one, so two entries show item1 and item2, and entries after
						// the third are ignored. A missing array leaves all three hidden.
						item1.setVisibility(View.GONE);
						item2.setVisibility(View.GONE);
						item3.setVisibility(View.GONE);
						try{
							array = obj.getJSONArray("_rdlst");
							for(int i=0;i<array.length();i++){
								String text = array.getJSONObject(i).getString("rdn");
								if(item1.getVisibility()!= View.VISIBLE){
									item1.setText(text);
									item1.setVisibility(View.VISIBLE);
								}else if(item2.getVisibility()!= View.VISIBLE){
									item2.setText(text);
									item2.setVisibility(View.VISIBLE);
								}else if(item3.getVisibility()!= View.VISIBLE){
									item3.setText(text);
									item3.setVisibility(View.VISIBLE);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					} else {
						Toast.makeText(BrandInfo.this, obj.getString("data") ,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
				

				// Also runs after a JSONException, which the empty catch swallows; an empty list
				// gets the no-data background and a transparent divider, otherwise a white
				// background.
				if (dataList.size() == 0) {
					listview.setBackgroundResource(R.drawable.nodate2_);
					listview.setDivider(getResources().getDrawable(R.color.transparent));
				}else{
					listview.setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(listview);
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
}
