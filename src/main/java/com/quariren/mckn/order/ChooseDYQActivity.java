/*
 * Shows the coupons passed as a JSON string in the resp extra, lets the user pick some, and
 * returns the total and the ids of the picked ones. load parses resp into dataList and seeds cpMap
 * from coupons flagged issed. The adapter highlights rows whose id is in cpMap. A tap first drops
 * an earlier choice that shares the tapped coupon's cpsid and then selects the tapped coupon. The
 * top-right button sums and joins the selected rows.
 */
package com.quariren.mckn.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDYQActivity extends BaseActivity {
	private ListView listview;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	LayoutInflater mInflater;
	Button top_right2;
	BaseAdapter adapter;
	/**
	 * Keys are selected coupon ids (cid) and values are their cpsid. The keys decide both the
	 * highlight and what the confirm button adds up.
	 */
	Map<String, String> cpMap=new HashMap<String, String>();
	int pagindex = 1;
	public String tid;
	String resp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_dyq_list);
		listview = (ListView) findViewById(R.id.listview);
		top_right2=(Button) findViewById(R.id.top_right2);
		setTopText("选择抵用券");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resp=getIntent().getStringExtra("resp");
		init();
		load();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a coupon that is already selected never deselects it, because the put
				// below always runs after clearCP.
				String cid = (String) dataList.get(position).get("id");
				String cpsid = (String) dataList.get(position).get("cpsid");
				clearCP(cpsid);//清除相同项目

				cpMap.put(cid, cpsid);

				adapter.notifyDataSetChanged();
			}
		});

		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is returned as the result, so the position extra set by
				// OrderForSubmitAdapter goes back with it.
				Intent intent = getIntent();
				// Sums den over the selected rows in dataList order and joins their ids with
				// commas. For example, selected coupons 7 worth 10 and 9 worth 5 give cpmny "-￥15"
				// and cpids "7,9". With nothing selected the result is "-￥0" with an empty id
				// list.
				int cpmny = 0;
				String cpids = "";
				for (Map<String, Object> tm : dataList) {
					if (cpMap.containsKey(tm.get("id"))) {
						int d = Integer
								.parseInt((String) tm.get("den"));
						cpmny += d;

						if (!cpids.equals(""))
							cpids += ",";
						cpids += tm.get("id");
					}
				}
				intent.putExtra("cpmny", "-￥" + cpmny);
				intent.putExtra("cpids", cpids);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}	

	//清楚相同项目
	private void clearCP(String cpsid) {
		// Removes only the first entry found whose value equals cpsid. The break right after
		// remove stops the keySet loop before HashMap's iterator would throw
		// ConcurrentModificationException.
		for (String key : cpMap.keySet()) {
			String value = cpMap.get(key);
			if (cpsid.equals(value)) {
				cpMap.remove(key);
				break;
			}
		}
	}

	public void reLoad(String id) {
		tid = id;
		load();
	}

	private void init() {
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v;
				// cptp picks the row layout: 3 uses dyq_item, 2 uses dyq_item1, and any other
				// value uses dyq_item2.
				if (((Integer) dataList.get(position).get("cptp")).intValue() == 3) {
					v = mInflater.inflate(R.layout.dyq_item, null);
				} else if (((Integer) dataList.get(position).get("cptp")).intValue() == 2) {
					v = mInflater.inflate(R.layout.dyq_item1, null);
				} else {
					v = mInflater.inflate(R.layout.dyq_item2, null);
				}

				ImageView top_img = (ImageView) v.findViewById(R.id.top_img);

				TextView cn = (TextView) v.findViewById(R.id.cn); 
				TextView den = (TextView) v.findViewById(R.id.den); 
				TextView cl = (TextView) v.findViewById(R.id.cl);
				TextView bt_et = (TextView) v.findViewById(R.id.bt_et);

				cn.setText((String) dataList.get(position).get("cn"));
				den.setText((String) dataList.get(position).get("den"));
				cl.setText((String) dataList.get(position).get("cl"));
				bt_et.setText((String) dataList.get(position).get("bt_et"));
				
				String id = (String) dataList.get(position).get("id");
				if (cpMap.containsKey(id)) {
					top_img.setBackgroundResource(R.drawable.but_money4);
				} else {
					top_img.setBackgroundColor(0x00ffffff);
				}

				return v;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return dataList.size();
			}
		};
		listview.setAdapter(adapter);
	}

	private void load() {

		try {
			cpMap.clear();
			
			JSONArray array = new JSONArray(resp);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> tm = new HashMap<String, Object>();
				tm.put("id", obj.getString("cid"));
				tm.put("cn", obj.getString("cn"));
				String cpsid="";
				try{
					// A coupon without cpsid keeps the empty string, so all such coupons share one
					// cpsid and clearCP treats them as one group.
					cpsid=obj.getString("cpsid");
				}catch(Exception e){
					
				}
				tm.put("cpsid",cpsid);
				tm.put("den", obj.getInt("den") + "");
				tm.put("cl", "满" + obj.getInt("cl") + "元可用");

				// bt and et keep their first ten characters with dashes turned into dots, so a
				// yyyy-MM-dd prefix shows as yyyy.MM.dd. A shorter string throws
				// StringIndexOutOfBoundsException.
				tm.put(
						"bt_et",
						"期限:"
								+ obj.getString("bt").substring(0, 10)
										.replaceAll("-", ".")
								+ "-"
								+ obj.getString("et").substring(0, 10)
										.replaceAll("-", "."));

				tm.put("cptp",obj.getInt("cptp"));

				if (obj.getInt("issed") == 1) {
					cpMap.put(obj.getString("cid"), cpsid);
				}

				dataList.add(tm);
			}
		} catch (JSONException | StringIndexOutOfBoundsException e) {
		}
		// A parse failure stops at the failing entry and keeps the rows added before it. An empty
		// result shows the nodata_ background and a transparent divider.
		if (dataList.size() == 0) {
			listview.setBackgroundResource(R.drawable.nodata_);
			listview.setDivider(getResources().getDrawable(R.color.transparent));
		} else {
			listview.setBackgroundColor(Color.WHITE);
		}
		adapter.notifyDataSetChanged();
	}
}
