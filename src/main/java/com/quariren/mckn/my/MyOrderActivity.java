/*
 * Pages through the order list in a PullToRefreshListView. Pull-down resets pagindex to 1 and
 * reloads, and pull-up loads the next page. processResp appends the rows, advances pagindex and
 * turns pull-up off once _pgi.pcnt says the last page has come. Each row is a map for
 * MyBaseAdapter holding shop, status, order number, goods lines, time and total.
 */
package com.quariren.mckn.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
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
 * The member's orders, newest first, a page at a time (pull up for the next page).
 */
public class MyOrderActivity extends BaseActivity {
	private PullToRefreshListView listview;
	private MyBaseAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Page number the next request asks for, starting at 1; it is advanced only after a successful
	 * reply, so a failed pull-up retries the same page.
	 */
	int pagindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		setTopText("我的订单");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pagindex = 1;
				// Turns pull-up back on in case a last page had turned it off.
				listview.setMode(Mode.BOTH);
				load();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		adapter = new MyBaseAdapter(this, dataList, R.layout.my_order_item, new String[] { "spn", "stn", "odcd", "goods", "odtm", "tolmny" },
				new int[] { R.id.spn, R.id.stn, R.id.odcd, R.id.goods, R.id.odtm, R.id.tolmny });
		listview.setAdapter(adapter);
		load();
	}

	private void load() {
		// The first argument "0" is passed as it stands, followed by pagindex as a string.
		new DataUtil().GetOrderList("0", pagindex + "", new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				// Ends the pull animation before parsing, for success and error replies alike.
				listview.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Page 1 replaces the list, so a pull-down refresh does not duplicate
						// rows.
						if (pagindex == 1) {
							dataList.clear();
						}
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_odlst");
						for (int i = 0; i < array.length(); i++) {
							JSONObject od = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("spn", od.getString("spn"));
							tm.put("stn", od.getString("stn"));
							tm.put("odcd", "订单号:" + od.getString("odcd"));
							tm.put("odtm", od.getString("odtime"));
							tm.put("tolmny", "合计:￥" + od.getString("tolmny"));
							// One line per goods, e.g. "苹果 1kg X 2".
							String goods = "";
							JSONArray _gdlst = od.getJSONArray("_gdlst");
							for (int j = 0; j < _gdlst.length(); j++) {
								// A newline goes only between goods, never before the first.
								if (!goods.equals("")) {
									goods += "\n";
								}
								goods += _gdlst.getJSONObject(j).getString("gdn") + " X " + _gdlst.getJSONObject(j).getString("qut");
							}
							tm.put("goods", goods);
							dataList.add(tm);
						}
						// E.g. with pcnt 3, once page 3 loads, 3 >= 3 leaves only pull-down; pcnt
						// 0 also stops paging after page 1.
						if (pagindex >= obj.getJSONObject("_pgi").getInt("pcnt")) {
							listview.setMode(Mode.PULL_FROM_START);
						}
						pagindex++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, including non-zero results and JSON errors, so the
				// no-data background follows whatever rows remain.
				if (dataList.size() == 0) {
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
				} else {
					listview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				listview.onRefreshComplete();
			}
		}, this);
	}
}
