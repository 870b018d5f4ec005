/*
 * Lists the member's addresses from DataUtil.GetAddressList into listviewData, one map per row,
 * which MyBaseAdapter binds to the name, phone, address and state views. load runs on every
 * onResume, so coming back from EditAddress or AddAddress rebuilds the list. Each row's def value
 * chooses between a plain default label and a button that calls SetDefaultAddress, which reloads
 * on success. Rows from _ulst come first with an empty state, then _uulst rows marked as not
 * reviewed.
 */
package com.quariren.mckn.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理：列出会员的收货地址（已审核的在前），点一行进入EditAddress修改或删除，
 * 点"设为默认"设为默认地址，"新增地址"进入AddAddress；回到本页时重新加载。
 */
public class AddressList extends BaseActivity {
	ListView listView;
	MyBaseAdapter adapter;
	/**
	 * Shared by the adapter and the click handlers; add() fills each row with the keys id, name,
	 * phone, an, ac, addr, address, def and state.
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		setTopText("地址管理");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		((Button) findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressList.this, AddAddress.class));
			}
		});
		adapter = new MyBaseAdapter(this, listviewData, R.layout.address_manage_item,
				new String[] { "name", "phone", "address", "state" },
				new int[] { R.id.name, R.id.phone, R.id.address, R.id.state }) {
			@Override
			public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
				TextView def = (TextView) view.findViewById(R.id.def);
				// Only def exactly "1" counts as default; the listener is cleared because a
				// recycled row view may still carry an earlier row's listener.
				if ("1".equals(data.get(position).get("def"))) {
					def.setText("默认地址");
					def.setOnClickListener(null);
				} else {
					def.setText("设为默认");
					def.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the id from listviewData by position when the tap happens, not
							// when the row was drawn.
							setDefault((String) listviewData.get(position).get("id"));
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> row = listviewData.get(position);
				Intent intent = new Intent(AddressList.this, EditAddress.class);
				intent.putExtra("id", (String) row.get("id"));
				intent.putExtra("name", (String) row.get("name"));
				intent.putExtra("phone", (String) row.get("phone"));
				// The bare street part addr is sent as "address", not the combined display column,
				// with an and ac sent separately.
				intent.putExtra("address", (String) row.get("addr"));
				intent.putExtra("an", (String) row.get("an"));
				intent.putExtra("ac", (String) row.get("ac"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		load();
	}

	private void load() {
		new DataUtil().GetAddressList(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// The progress dialog opens in start and is closed in processResp or fail.
				dialog = DialogUtil.showProgressDialog(AddressList.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Cleared only on a zero result, so an error reply keeps the old rows.
						listviewData.clear();
						obj = obj.getJSONObject("data");
						add(obj.getJSONArray("_ulst"), "");
						add(obj.getJSONArray("_uulst"), "未审核");
						adapter.notifyDataSetChanged();
					} else {
						// On a non-zero result, data is read as a message string for the toast.
						Toast.makeText(AddressList.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	private void add(JSONArray array, String state) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Map<String, Object> tm = new HashMap<String, Object>();
			// getString throws JSONException if any key is missing, which ends the whole load in
			// the catch.
			tm.put("id", obj.getString("aid"));
			tm.put("name", obj.getString("pes"));
			tm.put("phone", obj.getString("pho"));
			tm.put("an", obj.getString("an"));
			tm.put("ac", obj.getString("ac"));
			tm.put("addr", obj.getString("addr"));
			// The display address joins an and addr with no separator, e.g. an "A" and addr "B"
			// give "AB".
			tm.put("address", obj.getString("an") + obj.getString("addr"));
			tm.put("def", obj.getString("def"));
			tm.put("state", state);
			listviewData.add(tm);
		}
	}

	private void setDefault(String aid) {
		new DataUtil().SetDefaultAddress(aid, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(AddressList.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Reloads from the server so the new default is shown, rather than editing
						// rows locally.
						load();
					} else {
						Toast.makeText(AddressList.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
}
