/*
 * Turns the JSON passed in the intent extra "data" into a flat list of goods rows and shows them
 * through CompairdAdapter, with a header row per shop. The JSON holds an "_splst" array of shops,
 * each with a "_gdlst" array of goods. setData fills listviewData before the adapter is built, and
 * the adapter holds that same list. Its toggles write each row's "choose" flag, which the add and
 * buy buttons read when they collect the chosen rows. Both buttons send those rows to a server
 * request and handle the response in a TaskCallback.
 */
package com.quariren.mckn.compair;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.goods.GoodsInfoActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.order.OrderForSubmit;
import com.quariren.mckn.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompairList extends BaseActivity {

	ListView listView;
	Button add;
	Button buy;

	CompairdAdapter adapter;
	String dataString;
	/**
	 * The adapter gets this same list instance, so the "choose" and cart edits it makes in place
	 * are what the button handlers read.
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compair_list);
		setTopText("比价器");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompairList.this.finish();
			}
		});

		dataString = getIntent().getStringExtra("data");
		listView = (ListView) findViewById(R.id.listview);
		add = (Button) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		buy = (Button) findViewById(R.id.buy);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// spid is overwritten for each chosen row, so it ends as the shop id of the last
				// chosen row in list order.
				String spid = "";
				List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
				for (Map<String, Object> tm : listviewData) {
					// setData puts false into "choose" for every row, so this Boolean unboxing
					// meets a value for each parsed row.
					if ((Boolean) tm.get("choose")) {
						spid = (String) tm.get("spid");
						String qut = (String) tm.get("qut");
						String skuid = (String) tm.get("skuid");
						Map<String, String> tmm = new HashMap<String, String>();
						tmm.put("qut", qut);
						tmm.put("skuid", skuid);
						// "atid" is optional in setData; a row without it puts null here.
						tmm.put("atid",(String)tm.get("atid"));
						trlst.add(tmm);
					}
				}

				if (trlst.size() == 0) {
					Toast.makeText(CompairList.this, "请先选择需要购买的商品", Toast.LENGTH_SHORT).show();
				} else {
					// fastjson writes a JSON array with one object per chosen row, each holding
					// qut, skuid and atid. Two chosen rows give a two-element array.
					String _mgdlst = JSON.toJSONString(trlst);
					// start shows a progress dialog, and processResp or fail dismisses it. A
					// "result" of 0 means success; any other value shows the server's "data" text.
					// A response that is not valid JSON is dropped without notice.
					new DataUtil().AddShoppingCart4CPM(_mgdlst, spid, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(CompairList.this, "", "");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									Toast.makeText(CompairList.this, "添加购物车成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CompairList.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {

							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, CompairList.this);
				}
			}
		});

		// Collects the chosen rows exactly as the add button does, but sends them to the balance
		// request instead of the cart request.
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String spid = "";
				List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
				for (Map<String, Object> tm : listviewData) {
					if ((Boolean) tm.get("choose")) {
						spid = (String) tm.get("spid");
						String qut = (String) tm.get("qut");
						String skuid = (String) tm.get("skuid");
						Map<String, String> tmm = new HashMap<String, String>();
						tmm.put("qut", qut);
						tmm.put("skuid", skuid);
						tmm.put("atid",(String)tm.get("atid"));
						trlst.add(tmm);
					}
				}

				if (trlst.size() == 0) {
					Toast.makeText(CompairList.this, "请先选择需要购买的商品", Toast.LENGTH_SHORT).show();
				} else {
					String _mgdlst = JSON.toJSONString(trlst);
					new DataUtil().GetBalanceInfo4CPM(_mgdlst, spid, "", "", "", "", new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(CompairList.this, "", "");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									Intent intent = new Intent(CompairList.this, OrderForSubmit.class);
									// The whole raw response goes to OrderForSubmit as "json2", so
									// that screen reparses it.
									intent.putExtra("json2", resp);
									startActivity(intent);
								} else {
									Toast.makeText(CompairList.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {

							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, CompairList.this);
				}
			}
		});

		// Must run before the adapter is built, because the adapter binds the rows already in
		// listviewData.
		setData();
		// The two arrays pair up by index, so "qut", "gdn" and "skun" each feed two views and
		// "gmny" feeds R.id.edit. Both arrays must stay the same length and order.
		adapter = new CompairdAdapter(this, listviewData, R.layout.compair_item, new String[] { "spn", "gdn", "gpurl", "skun", "tcp", "pp", "qut", "qut", "gdn", "skun", "gmny" }, new int[] { R.id.spn, R.id.name, R.id.icon, R.id.type, R.id.cp, R.id.pp, R.id.count, R.id.text_count1, R.id.name1, R.id.type1, R.id.edit }, new Handler());
		adapter.setViewBinder();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CompairList.this, GoodsInfoActivity.class);
				intent.putExtra("id", (String) listviewData.get(position).get("gdid"));
				intent.putExtra("atid",(String)listviewData.get(position).get("atid"));
				// Rows whose "ats" is "1" build the intent but never open the goods page.
				if(!listviewData.get(position).get("ats").equals("1")){
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Each goods row copies its shop's spid, spn and gmny, so the adapter can group rows by
	 * "spid". Rows stay contiguous per shop in JSON order. A missing required key throws
	 * JSONException, which stops parsing but keeps the rows already added.
	 */
	private void setData() {
		try {
			JSONArray array = new JSONObject(dataString).getJSONArray("_splst");
			for (int i = 0; i < array.length(); i++) {

				JSONObject to = array.getJSONObject(i);
				String spid = to.getString("spid");
				String spn = to.getString("spn");
				String gmny = to.getString("gmny");
				

				JSONArray tarray = to.getJSONArray("_gdlst");
				for (int j = 0; j < tarray.length(); j++) {
					List<Map<String, Object>> typelist = new ArrayList<Map<String, Object>>();
					Map<String, Object> tm = new HashMap<String, Object>();
					
					tm.put("spid", spid);
					tm.put("spn", spn);
					tm.put("gmny", gmny);
					tm.put("gdid", tarray.getJSONObject(j).getString("gdid"));

					tm.put("gdn", tarray.getJSONObject(j).getString("gdn"));
					tm.put("gpurl", tarray.getJSONObject(j).getString("gpurl"));
					tm.put("cp", tarray.getJSONObject(j).getString("cp"));
					tm.put("skuid", tarray.getJSONObject(j).getString("skuid"));
					tm.put("ats", tarray.getJSONObject(j).getString("ats"));

					// Price labels join the yuan sign, price and unit. For example, cp "12.5" and
					// unit "kg" give "￥12.5/kg".
					tm.put("tcp", "￥" + tarray.getJSONObject(j).getString("cp") + "/" + tarray.getJSONObject(j).getString("unit"));
					tm.put("pp", "￥" + tarray.getJSONObject(j).getString("pp") + "/" + tarray.getJSONObject(j).getString("unit"));
					tm.put("qut", tarray.getJSONObject(j).getString("qut"));
					tm.put("unit", tarray.getJSONObject(j).getString("unit"));
					// Caught on its own so a good without "atid" is still added.
					try {
						tm.put("atid", tarray.getJSONObject(j).getString("atid"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rows start unchosen and not in edit mode.
					tm.put("choose", false);

					tm.put("skun", tarray.getJSONObject(j).getString("skun"));

					tm.put("edit", false);

					listviewData.add(tm);
				}
			}

		} catch (JSONException e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
