/*
 * Shows a paged, pull-to-refresh list of coupon rows, keeping one fragment per position 0 to 2 in
 * a static cache. newInstance hands out the cached fragment for a position. onCreateView inflates
 * the view once, then init builds an adapter over dataList with a row layout chosen by position,
 * and load requests page pagindex and fills dataList from the response. Pulling down restarts from
 * page 1, pulling up asks for the next page, and reLoad stores tid and restarts from page 1.
 * destroy empties the cache.
 */
package com.quariren.mckn.my;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
 * A simple {@link Fragment} subclass. Use the {@link DYQListFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class DYQListFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	/**
	 * One slot per position, indexes 0 to 2; newInstance fills a slot on first use and destroy
	 * drops all of them.
	 */
	private static DYQListFragment[] cache = new DYQListFragment[3];

	/**
	 * Picks both the row layout in init and the request type in load; it is set in onCreate from
	 * the arguments.
	 */
	private int position;

	private View view;
	/**
	 * Shared with the adapter, which renders it directly; load clears it only for page 1 and
	 * appends otherwise; each row map holds id, cn, den, cl, bt_et and st.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;
	private PullToRefreshListView listview;
	/**
	 * 1-based number of the next page to request; it only advances after a response with result 0.
	 */
	int pagindex = 1;
	public String tid;



	/**
	 * Replaces the whole array, so later newInstance calls build fresh fragments while instances
	 * already handed out stay as they are.
	 */
	public static void destroy() {
		cache = new DYQListFragment[3];
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * A repeat call for the same position returns the cached fragment, so only the first call
	 * stores the position in the arguments Bundle.
	 */
	public static DYQListFragment newInstance(int position,
			PullToRefreshScrollView scrollView) {
		if (cache[position] == null) {
			DYQListFragment f = new DYQListFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			cache[position] = f;
		}
		return cache[position];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the position from the arguments, not from a field set by the factory, lets a
		// fragment the system recreates from its arguments still get it.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls; it is detached from its previous parent, if it
		// still has one, before being returned, because a view with a parent cannot be added to the
		// new container. Setup and the first load run only on the first inflate.
		if (view != null) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		} else {

			view = inflater.inflate(R.layout.dyq_list, container, false);

			listview = (PullToRefreshListView) view
					.findViewById(R.id.listview);
			// init must run before load, because the response handler in load uses adapter and
			// listview.
			init();
			load();
			// BOTH enables the pull-down and pull-up gestures handled below.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// With the page reset, processResp clears dataList before adding the first
					// page.
					pagindex = 1;
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// pagindex already points past the last loaded page, so no change is needed
					// here.
					load();
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});
		}

		return view;
	}
	public void reLoad(String id){
		tid=id;
		pagindex = 1;
		load();
		
	}
	
	private void init() {
		// Positions outside 0 to 2 keep this default layout.
		int layout_id = R.layout.dyq_item;
		if (position == 0)
			layout_id = R.layout.dyq_item;
		else if (position == 1)
			layout_id = R.layout.dyq_item1;
		else if (position == 2)
			layout_id = R.layout.dyq_item2;

		adapter = new MyBaseAdapter(getActivity(), dataList, layout_id,
				new String[] { "cn", "den", "cl", "bt_et" }, new int[] {
						R.id.cn, R.id.den, R.id.cl, R.id.bt_et }) {
			@Override
			public void iniview(View view, int ipos,
					List<? extends Map<String, ?>> data) {
				ImageView top_img = (ImageView) view.findViewById(R.id.top_img);
				
				// st is stored as an Integer by load, so the cast holds; rows with st 2 show the
				// badge and all others hide it, and both branches are needed because ListView
				// reuses row views.
				if ((Integer) data.get(ipos).get("st") == 2) {
					top_img.setVisibility(View.VISIBLE);
					top_img.setBackgroundResource(R.drawable.but_money3);
				} else
					top_img.setVisibility(View.GONE);

			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);

	}

	private void load() {
		String type;
		// Position 0 sends type "3", 1 sends "2", and 2 or any other value sends "1"; the page
		// goes as a string.
		if (position == 0)
			type = "3";
		else if (position == 1)
			type = "2";
		else if (position == 2)
			type = "1";
		else
			type = "1";
		new DataUtil().GetCouponsList(type,"0", pagindex + "",
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "正在加载中...");
					}

					@Override
					public void processResp(String resp) {
						// The dialog and the refresh indicator are closed before parsing, so they
						// end even when the body is not valid JSON.
						dialog.dismiss();
						listview.onRefreshComplete();
						// Clearing here, and not before the request, keeps the old rows visible
						// until the response arrives.
						if (pagindex == 1) {
							dataList.clear();
						}
						try {
							JSONObject obj = new JSONObject(resp);
							// Any other result adds no rows and leaves pagindex, so the next
							// pull-up asks for the same page again.
							if (obj.getInt("result") == 0) {
								JSONArray array = obj.getJSONObject("data")
										.getJSONArray("_clst");
								// The page advances before the rows are read, so a JSONException
								// part way through still advances it and keeps the rows already
								// added.
								pagindex++;
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj1 = array.getJSONObject(i);
									Map<String, Object> tm = new HashMap<String, Object>();
									tm.put("id", obj1.getString("cid"));
									tm.put("cn", obj1.getString("cn"));
									tm.put("den", obj1.getInt("den") + "");
									// For example, cl 100 gives "满100元可用".
									tm.put("cl", "满" + obj1.getInt("cl") + "元可用");
									// bt and et must each have at least ten characters; their
									// first ten are kept, every "-" becomes ".", and the two are
									// joined with "-".
									tm.put(
											"bt_et",
											"期限:"
													+ obj1.getString("bt")
															.substring(0, 10)
															.replaceAll("-", ".")
													+ "-"
													+ obj1.getString("et")
															.substring(0, 10)
															.replaceAll("-", "."));
									tm.put("st", obj1.getInt("st"));
									dataList.add(tm);
								}
							}
						} catch (JSONException e) {
						}
						
						// An empty list shows the nodata background and hides dividers; a
						// non-empty one restores full width, zero padding and a white background.
						if (dataList.size() == 0) {
							listview
									.getRefreshableView()
									.setBackgroundResource(R.drawable.nodata_);
							listview
							.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
							

						} else {
							
							android.view.ViewGroup.LayoutParams params = listview
									.getRefreshableView().getLayoutParams();
							params.width=android.view.ViewGroup.LayoutParams.MATCH_PARENT;
							listview.getRefreshableView().setPadding(0, 0, 0, 0);
							listview
									.getRefreshableView()
									.setLayoutParams(params);

							listview.getRefreshableView().setBackgroundColor(
									Color.WHITE);

						}
						// Called after both branches, so a list that was cleared and stays empty
						// is redrawn too.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail() {
						// A failure leaves dataList and pagindex as they were.
						dialog.dismiss();
						listview.onRefreshComplete();
					}
				}, getActivity());

	}
}
