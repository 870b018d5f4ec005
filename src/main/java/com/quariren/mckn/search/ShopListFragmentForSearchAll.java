/*
 * Shows one pageable list of shops for a search, with one fragment per tab position from 0 to 2,
 * and each position sends its own category code. newInstance hands out the fragment cached for
 * that position until destroy resets the cache. The view is built once; building it sets up the
 * adapter and loads page 1. Pulling down reloads from page 1, and pulling up fetches the next
 * page. Each response replaces the rows on page 1 or appends them, advances the page counter and
 * turns off pull-up at the last page. Tapping a row opens ShopActivity with the shop's id.
 */
package com.quariren.mckn.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListFragmentForSearchAll extends Fragment {
	private static final String ARG_POSITION = "position";
	private int position;
	/**
	 * The cache is static and shared by all screens; only positions 0 to 2 fit, and a larger
	 * position throws ArrayIndexOutOfBoundsException.
	 */
	private static ShopListFragmentForSearchAll[] cache = new ShopListFragmentForSearchAll[3];
	private View view;
	/**
	 * Indexed by position: tab 0 sends "12", tab 1 sends "22" and tab 2 sends "31".
	 */
	private int[] typeIds = { 12, 22, 31 };
	public String sewd;
	private PullToRefreshListView listview;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;
	/**
	 * Holds the next page to request; it starts at 1 and goes up after each successful response.
	 */
	int pagindex = 1;
	public String tid;

	@Override
	public void onStart() {
		super.onStart();
	}

	public static void destroy() {
		cache = new ShopListFragmentForSearchAll[3];
	}

	// one cached fragment per tab position
	public static ShopListFragmentForSearchAll newInstance(int position,
			String tid, String sewd, PullToRefreshScrollView scrollView) {
		ShopListFragmentForSearchAll f = null;
		// A cached fragment is returned with its first arguments, so a new tid or sewd for the
		// same position has no effect until destroy runs.
		if (cache[position] == null) {
			f = new ShopListFragmentForSearchAll();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			b.putString("tid", tid);
			b.putString("sewd", sewd);
			f.setArguments(b);
			cache[position] = f;
		}
		return cache[position];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		tid = getArguments().getString("tid");
		sewd = getArguments().getString("sewd");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView;
		// Reusing the kept view skips init and load, so the rows and page state survive the
		// fragment's view being rebuilt.
		if (view != null) {
			// reuse the view built before, detached from its old parent
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
			parentView = view;
		} else {
			parentView = inflater.inflate(R.layout.shop_list, container, false);
			listview = (PullToRefreshListView) parentView.findViewById(R.id.listview);
			init();
			load();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							ShopActivity.class);
					// The data index is position - 1 because the refreshable list places a header
					// row above the data.
					intent.putExtra("id",
							(String) dataList.get(position - 1).get("id"));
					startActivity(intent);
				}
			});
			view = parentView;
		}
		return parentView;
	}

	/**
	 * Starts again from page 1, so the new rows replace the old ones.
	 */
	public void reLoad(String tid) {

		// The listview must already exist, which requires onCreateView to have run first.
		this.tid = tid;
		pagindex = 1;
		// Re-enables pull-up, which load turns off once the last page has been reached.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		load();
	}

	private void init() {
		adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.shop_item,
				new String[] { "icon", "name", "distance", "address",
						"comm_count", "appraise_count", "qs_amount" },
				new int[] { R.id.icon, R.id.name, R.id.distance, R.id.address,
						R.id.comm_count, R.id.appraise_count, R.id.qs_amount }) {
			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {

				try {
					GoodsFootUtil.set(view, (String) data.get(position).get(
							"ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				GoodsFootUtil.setShopState(view, data.get(position));

				StarBar room_ratingbar = (StarBar) view
						.findViewById(R.id.room_ratingbar);
				LinearLayout item1 = (LinearLayout) view
						.findViewById(R.id.lay_item1);
				LinearLayout item2 = (LinearLayout) view
						.findViewById(R.id.lay_item2);
				LinearLayout item3 = (LinearLayout) view
						.findViewById(R.id.lay_item3);
				// All three badges are hidden first because row views are reused, then each code
				// in ats shows its own badge; "1,3" shows item1 and item3.
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.GONE);

				item3.setVisibility(View.GONE);

				String[] ids = ((String) data.get(position).get("ats"))
						.split(",");
				try {
					// The score is halved for the star bar, so "8" gives 4 stars, and a
					// non-numeric value gives 0.
					room_ratingbar.setRating(Float
							.parseFloat((String) data.get(position).get("spcre")) / 2);
				} catch (NumberFormatException e) {

					room_ratingbar.setRating(0);
				}

				for (String id : ids) {
					if (id.equals("1"))
						item1.setVisibility(View.VISIBLE);
					else if (id.equals("2"))
						item2.setVisibility(View.VISIBLE);

					else if (id.equals("3"))

						item3.setVisibility(View.VISIBLE);
				}

			}
		};

		// The binder is set up before the adapter is attached to the list.
		adapter.setViewBinder();
		listview.setAdapter(adapter);

		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down starts over at page 1 and re-enables pull-up after the last page.
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up requests pagindex, which already points past the last page loaded.
				load();
			}
		});

	}

	private void load() {

		new DataUtil().GetMerchantList4Search(tid,
				typeIds[position] + "", sewd, pagindex + "", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// The dialog is created here and dismissed in processResp and fail, so start must
				// run before either of them.
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				listview.onRefreshComplete();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);

					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// last page reached: only pull-down refresh stays enabled
						if (pagindex >= _pgi.getInt("pcnt")) {
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						JSONArray array = obj.getJSONArray("_splst");
						// Page 1 replaces the old rows and every later page appends.
						if (pagindex == 1) {
							dataList.clear();

						}
						// The counter goes up before the rows are parsed, so a JSONException
						// partway through still counts the page as loaded.
						pagindex++;
						for (int i = 0; i < array.length(); i++) {

							JSONObject obj1 = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							// The status field is optional; when it is missing, the key is simply
							// left out of the row.
							try {
								tm.put("status", array.getJSONObject(i)
										.getString("status"));
							} catch (Exception e) {
							}
							tm.put("id", obj1.getString("spid"));
							tm.put("icon", obj1.getString("apurl"));
							tm.put("name", obj1.getString("spn"));
							// The distance is joined with its unit, so "1.2" and "km" give
							// "1.2km".
							tm.put(
									"distance",
									obj1.getString("spdis")
											+ obj1.getString("spdisu"));
							tm.put("address", "地址：" + obj1.getString("spaddr"));
							tm.put("comm_count", obj1.getString("gtol"));
							tm.put("appraise_count", obj1.getString("tolvol"));
							tm.put("ats", obj1.getString("ats"));
							tm.put("spcre", obj1.getString("spcre"));
							tm.put("qs_amount", "￥" + obj1.getString("devmny"));
							dataList.add(tm);

						}
					}
				} catch (JSONException e) {
				}

				// An empty result shows the no-data image without dividers, while any rows get a
				// white, full-width, unpadded list.
				if (dataList.size() == 0) {

					listview.getRefreshableView()
							.setBackgroundResource(R.drawable.nodata_);

					listview.getRefreshableView()
							.setDivider(getResources().getDrawable(
									R.color.transparent));

				} else {

					ViewGroup.LayoutParams params = listview.getRefreshableView()
							.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0,
							0, 0);
					listview.getRefreshableView()
							.setLayoutParams(params);
					listview.getRefreshableView()
							.setBackgroundColor(Color.WHITE);

				}

				// Called whether or not parsing succeeded, so the list always shows the current
				// dataList.
				adapter.notifyDataSetChanged();

			}

			@Override
			public void fail() {
				// On failure the page counter and rows stay unchanged, so the same page can be
				// requested again.
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, getActivity());
	}

}
