/*
 * Shows one of three fixed shop categories as a pull-to-refresh list, paged from the server and
 * grouped by a tab strip and a section index. newInstance caches each fragment per position, and
 * each fragment keeps its inflated view, so returning to it reuses the same list and data. load()
 * requests the category code picked by position together with tid and pagindex, and hands the
 * response to GoodsInfo_V2. GoodsInfo_V2 supplies the tab titles, the rows in dataList and the
 * section headers in leftData. Tab clicks, section clicks and scrolling share leftindex and
 * rightIndex to keep the section highlight in step with the visible rows.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_V2;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;
import com.quariren.mckn.view.StarBar;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirListFragment extends Fragment {
	private static final String ARG_POSITION = "position";
	/**
	 * One slot per position, 0 to 2. Position also indexes typeIds, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static AirListFragment[] cache = new AirListFragment[3];
	/**
	 * Category code sent to the server for each position; position 1, for example, requests 22.
	 */
	private int[] typeIds = {12,22 ,31 };
	private View view;
	private int position;
	public String tid;
	private PullToRefreshListView listview;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter, leftAdapter;
	/**
	 * Next page to request, starting at 1. processResp increments it after each successful page,
	 * and a pull down resets it to 1.
	 */
	int pagindex = 1;
	private LinearLayout ListLayout, EmptyLayout;

	public static void destroy() {
		// Drops the cached references only; fragments already handed out keep their arguments and
		// views.
		cache = new AirListFragment[3];
	}

	/**
	 * Once a position is cached, later calls return that fragment and ignore id. scrollView is
	 * never used. Call destroy() to get fresh instances.
	 */
	public static AirListFragment newInstance(int position, String id,
			PullToRefreshScrollView scrollView) {
		if (cache[position] == null) {
			AirListFragment f = new AirListFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			b.putString("tid", id);
			f.setArguments(b);
			cache[position] = f;
			return f;
		} else {
			return cache[position];
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		tid = getArguments().getString("tid");

	}

	/**
	 * Switches to another tid and restarts at page 1. Setting BOTH undoes the PULL_FROM_START set
	 * once the last page was reached. This needs onCreateView to have run first, since listview is
	 * assigned there.
	 */
	public void reLoad(String id) {
		tid = id;
		pagindex = 1;
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			// view已经存在就判断父容器是否有view
			ViewGroup parent = (ViewGroup) view.getParent();
			// A kept view still attached to its old parent must be detached here, because Android
			// throws IllegalStateException when a view that already has a parent is added again.
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.shop_list_v2, container, false);
			ListLayout = (LinearLayout) view.findViewById(R.id.ListLayout);
			EmptyLayout = (LinearLayout) view.findViewById(R.id.EmptyLayout);
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);
			// setV2View must run before init and load, since their callbacks use leftAdapter, tabs
			// and goodsInfo_V2, which it creates.
			setV2View(view);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					pagindex = 1;
					listview.setMode(PullToRefreshBase.Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull up keeps pagindex as processResp left it, so it fetches the next page
					// and appends it.
					load();
				}
			});
			init();
			load();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(getActivity(), ShopActivity.class);
					// The refreshable ListView has a header row at index 0, so the clicked
					// position is shifted down by one to index dataList.
					intent.putExtra("id", (String) dataList.get(position - 1).get(
							"id"));
					startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Reloads with the current pagindex, which after a successful load already points past the
	 * last fetched page.
	 */
	public void reLoad() {
		load();
	}

	private void init() {
		// Binds each row map's keys to the matching view ids in air_item; iniview then handles the
		// rating and the tags.
		adapter = new MyBaseAdapter(getActivity(), dataList,
				R.layout.air_item, new String[] { "icon", "name", "distance",
				"address", "comm_count", "appraise_count", "qs_amount" }, new int[] {
				R.id.icon, R.id.name, R.id.distance, R.id.address,
				R.id.comm_count, R.id.appraise_count, R.id.qs_amount }) {
			@Override
			public void iniview(View view, final int position,
								List<? extends Map<String, ?>> data) {
				StarBar room_ratingbar = (StarBar) view.findViewById(R.id.room_ratingbar);
				GoodsFootUtil.setShopState(view, data.get(position));
				try {
					// A failure while applying the ats value is printed and skipped, so the rest
					// of the row still binds.
					GoodsFootUtil.set(view, (String)data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView item1 = (TextView) view.findViewById(R.id.item1);
				TextView item2 = (TextView) view.findViewById(R.id.item2);
				TextView item3 = (TextView) view.findViewById(R.id.item3);

				item1.setVisibility(View.GONE);
				item2.setVisibility(View.GONE);
				item3.setVisibility(View.GONE);
				try {
					// spcre is halved onto the star bar, so "9" gives 4.5 stars; a non-numeric
					// value shows 0.
					room_ratingbar.setRating(Float.parseFloat((String)data.get(position).get("spcre"))/2);
				} catch (NumberFormatException e) {
					room_ratingbar.setRating(0);
				}
				List<Map<String, String>> tlist = (List<Map<String, String>>)data.get(position).get("list");
				// Fills the three tag views in order from the row's list. Names beyond the third
				// are ignored, and unused views stay hidden.
				for (Map<String, String> map : tlist) {
					String name = map.get("name");
					if (item1.getVisibility() != View.VISIBLE) {
						item1.setText(name);
						item1.setVisibility(View.VISIBLE);
					} else if (item2.getVisibility() != View.VISIBLE) {
						item2.setText(name);
						item2.setVisibility(View.VISIBLE);
					} else if (item3.getVisibility() != View.VISIBLE) {
						item3.setText(name);
						item3.setVisibility(View.VISIBLE);
					}
				}

			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}

	private void load() {
		// The request carries the category code for this position, the page number and tid, all as
		// strings.
		new DataUtil().GetRichShopList4Type("" + typeIds[position], pagindex
				+ "", tid, new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "",
						"正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				listview.onRefreshComplete();
				// A first page replaces both lists; later pages are appended.
				if (pagindex == 1) {
					leftData.clear();
					dataList.clear();
				}
				// A malformed response or a nonzero result leaves the lists as they are, and the
				// empty-state styling below can then apply.
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// Reaching the page count pcnt turns off pull up so no further page is
						// requested. With pcnt 3, loading page 3 sets the mode and pagindex
						// becomes 4.
						if (pagindex >= _pgi.getInt("pcnt")) { // 本页已经到最尾
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						pagindex++;

						JSONArray array = obj.getJSONArray("_splst");
						init(array);
					}
				} catch (JSONException e) {

				}
				// An empty list gets the no-data background and a transparent divider. Otherwise,
				// full width, zero padding and a white background restore the normal look.
				if (dataList.size() == 0) {
					listview.getRefreshableView()
							.setBackgroundResource(R.drawable.nodate2_);
					listview.getRefreshableView()
							.setDivider(getResources().getDrawable(
									R.color.transparent));
				} else {
					ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0,
							0, 0);
					listview.getRefreshableView()
							.setLayoutParams(params);
					listview.getRefreshableView()
							.setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// Failure only ends the dialog and the refresh indicator. Data and pagindex stay
				// unchanged, so a retry requests the same page.
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, getActivity());
	}

	/**
	 * Section headers for the current tab. Each map has a name and an "index" string giving the
	 * row in dataList where that section starts.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	ListView leftlistview;

	private void init(JSONArray array) {
		if (array == null || array.length() == 0) {
			ListLayout.setVisibility(View.GONE);
			EmptyLayout.setVisibility(View.VISIBLE);
		}else {
			ListLayout.setVisibility(View.VISIBLE);
			EmptyLayout.setVisibility(View.GONE);
		}
		// GoodsInfo_V2 takes this page's items and is then queried for the tab titles, and for the
		// rows and sections under the title "全部". The selection is reset to the first section.
		goodsInfo_V2.initListview4(array);


		tabs.setViewPager(goodsInfo_V2.getTopTitle(),listener);
		leftindex = 0;
		rightIndex = 0;
		dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
		leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
		leftAdapter.notifyDataSetChanged();
	}

	GoodsInfo_V2 goodsInfo_V2;

	PagerSlidingTabStrip_new tabs;

	private void setV2View(View view) {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) view.findViewById(R.id.leftlistview);
		leftlistview.setVisibility(View.GONE);
		tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);

		leftAdapter = new MyBaseAdapter(getActivity(), leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {
			@Override
			public void iniview(View view, final int position,
								List<? extends Map<String, ?>> data) {

				// Only the selected section at leftindex gets the highlight background and padding
				// scaled by Configuration.DENSITY. At density 2.0, the 10 and 15 become 20 and 30
				// pixels.
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (Configuration.DENSITY * 10),
							(int) (Configuration.DENSITY * 15),
							(int) (Configuration.DENSITY * 10),
							(int) (Configuration.DENSITY * 15));
				} else {
					view.setBackgroundColor(0xffffff);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Scrolls the row list to the section's first row, adding one for the header row.
				int countIndex = Integer
						.parseInt(leftData.get(position).get("index"));

				listview.getRefreshableView()
						.setSelection(countIndex + 1);

				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});

		// Image loading pauses during touch scrolling but not during a fling. The overrides below
		// track which section is on screen.
		listview.setOnScrollListener(new PauseOnScrollListener(App.get().imageLoader, true, false){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动停止后，根据rightIndex同步左侧列表的选中项
					if (rightIndex < 0) {
						rightIndex = 0;
					}

					// Picks the last section whose start index is at or before rightIndex. With
					// starts 0, 5 and 12 and rightIndex 7, the loop ends with leftindex 1.
					for (int i = 0; i < leftData.size(); i++) {
						int countIndex = Integer.parseInt(leftData.get(i).get("index"));
						if (rightIndex >= countIndex) {
							leftindex = i;
						}
					}
					leftAdapter.notifyDataSetChanged();
					leftlistview.setSelection(leftindex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Subtracting the header row turns the first visible position into a dataList
				// index.
				rightIndex = firstVisibleItem-1;

			}
		});
	}

	/**
	 * Position in leftData of the highlighted section.
	 */
	int leftindex = 0;

	/**
	 * dataList index of the first visible row, updated on every scroll event.
	 */
	int rightIndex = 0;

	/**
	 * Replaces the rows and sections with those under the clicked tab title, resets the selection
	 * and scrolls both lists to the top. It leaves pagindex alone and makes no server request.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener  = new PagerSlidingTabStrip_new.OnTabClickListener() {
		@Override
		public void click(int index) {
			dataList.clear();
			leftData.clear();
			leftindex = 0;
			rightIndex = 0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle( goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}

	};

}
