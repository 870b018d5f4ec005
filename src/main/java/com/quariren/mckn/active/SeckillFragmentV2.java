/*
 * Shows one time slot of a flash-sale list: a paged product list on the right, a category column
 * on the left and a tab strip above, all fed by one server call per page. Instances are cached per
 * slot position and keep their inflated view, so returning to a slot reuses both the fragment and
 * its loaded rows. load() fetches a page, and init(JSONArray) hands it to GoodsInfo_V2, which
 * supplies the tab titles, left categories and right rows. Scrolling the right list moves the left
 * highlight, tapping a category scrolls the right list, and tapping a row checks the countdown and
 * row state before fetching shop data and opening SeckillShopListActivity.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_V2;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;
import com.quariren.mckn.view.PagerSlidingTabStrip_new.OnTabClickListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillFragmentV2 extends Fragment {

	private final static String ARG_POSITION = "position";
	/**
	 * Shared by every slot; newInstance indexes it by position, so positions run from 0 to 23, and
	 * destroy() drops all cached fragments at once.
	 */
	private static SeckillFragmentV2[] cache = new SeckillFragmentV2[24];
	private int typeIds[] = { 12, 22, 31 };
	private int position;
	private String tid;
	private String end;
	private String start;
	private View view;
	MyBaseAdapter adapter;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to request; starts at 1, is reset to 1 by pull-down, and goes up by one after each
	 * successful page.
	 */
	int pagindex = 1;
	private PullToRefreshListView listview;
	private LinearLayout ListLayout;
	private LinearLayout EmptyLayout;
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	MyBaseAdapter leftAdapter = null;
	GoodsInfo_V2 goodsInfo_V2;
	PagerSlidingTabStrip_new tabs;
	ListView leftlistview;
	/**
	 * Row of leftData drawn as selected; leftAdapter compares each row's position to it.
	 */
	int leftindex = 0;
	/**
	 * Header-adjusted index of the first visible right-list row, written on every scroll and read
	 * when scrolling stops.
	 */
	int rightIndex = 0;

	public static void destroy() {
		cache = new SeckillFragmentV2[24];
	}

	public static SeckillFragmentV2 newInstance(int position, String tid, String end, String start, PullToRefreshScrollView scrollView) {
		// A second call for a cached position returns the old fragment, so the new tid, end and
		// start arguments are ignored.
		if (cache[position] == null) {
			SeckillFragmentV2 f = new SeckillFragmentV2();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			b.putString("tid", tid);
			b.putString("end", end);
			b.putString("start", start);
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
		end = getArguments().getString("end");
		start = getArguments().getString("start");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView;
		// A kept view still attached to an earlier container must be detached first, since a View
		// can have only one parent.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			parentView = view;
		} else {
			parentView = inflater.inflate(R.layout.shop_list_v2, container, false);
			ListLayout = (LinearLayout) parentView.findViewById(R.id.ListLayout);
			EmptyLayout = (LinearLayout) parentView.findViewById(R.id.EmptyLayout);
			listview = (PullToRefreshListView) parentView.findViewById(R.id.listview);
			// setV2View must come before init() and load(): it builds leftAdapter and tabs, which
			// init(JSONArray) uses once the first page arrives.
			setV2View(parentView);
			init();
			load();
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The host activity's countdown reports -1 before the slot starts, -2 after it
					// ends and -3 when no times are set; any other value lets the tap go on.
					int secondsLeft = ((Seckill) getActivity()).countdown(start, end);
					if (secondsLeft == -1) {
						Toast.makeText(getActivity(), "活动未开始", Toast.LENGTH_SHORT).show();
						return;
					} else if (secondsLeft == -2) {
						Toast.makeText(getActivity(), "活动已结束 ", Toast.LENGTH_SHORT).show();
						return;
					} else if (secondsLeft == -3) {
						Toast.makeText(getActivity(), " 未设置", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The code treats list position 0 as the refresh header, so tapped
						// position n is dataList row n - 1.
						String state = (String) dataList.get(position - 1).get("state");
						if (state.equals("2")) {
							Toast.makeText(getActivity(), "一个时段只能参加一次哦", Toast.LENGTH_SHORT).show();
							return;
						} else if (state.equals("3")) {
							Toast.makeText(getActivity(), "商品已售罄", Toast.LENGTH_SHORT).show();
							return;
						} else {
							loadShopData(position);
						}
					}
				}
			});
			listview.setMode(Mode.BOTH);
			listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					pagindex = 1; // 将页码重新设为1
					// Restores pull-up, which load() turns off after the last page.
					listview.setMode(Mode.BOTH);
					load();// 请求新数据
				}

				// 上拉加载
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					load(); // 再次加载就会增加页码
				}
			});
			view = parentView;
		}
		return parentView;
	}

	public void reLoad() {
		load();
	}

	private void init() {
		// Binds the five keys of each row map to the five views of seckill_row; iniview then sets
		// the parts that depend on the row.
		adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.seckill_row, new String[] { "icon", "name", "cp", "pp", "skun" }, new int[] { R.id.icon, R.id.name, R.id.cp, R.id.pp, R.id.type }) {

			@Override
			public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
				try {
					// A failure here is only logged, so one bad value does not stop the rest of
					// the row from being drawn.
					GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				TextView count_txt = (TextView) view.findViewById(R.id.count_txt);
				LinearLayout count_lay = (LinearLayout) view.findViewById(R.id.count_lay);
				if (data.get(position).get("count") != null) {
					count_lay.setVisibility(View.VISIBLE);
					count_txt.setText((String) data.get(position).get("count"));
				} else {
					count_lay.setVisibility(View.GONE);
				}

				TextView seckill_but = (TextView) view.findViewById(R.id.seckill_but);
				ImageView state_icon = (ImageView) view.findViewById(R.id.state_icon);
				String state = (String) data.get(position).get("state");

				// State "0" to "4" each pick a button label and background and a badge; a value
				// outside these leaves whatever the recycled row view last showed.
				if (state.equals("0")) {// 未开始
					seckill_but.setText("未开始");
					seckill_but.setBackgroundResource(R.drawable.but_buy2);
					state_icon.setBackgroundResource(R.drawable.bg_sell4);
				} else if (state.equals("1")) {// 去秒杀
					seckill_but.setText("去秒杀");
					seckill_but.setBackgroundResource(R.drawable.but_buy1);
					state_icon.setBackgroundColor(0x00FFFFFF);
				} else if (state.equals("2")) {// 已秒杀
					seckill_but.setText("已秒杀");
					seckill_but.setBackgroundResource(R.drawable.but_buy2);
					state_icon.setBackgroundResource(R.drawable.bg_sell6);
				} else if (state.equals("3")) {// 已售罄

					seckill_but.setText("已售罄");
					seckill_but.setBackgroundResource(R.drawable.but_buy2);
					state_icon.setBackgroundResource(R.drawable.bg_sell);
				} else if (state.equals("4")) {
					seckill_but.setText("已结束");
					seckill_but.setBackgroundResource(R.drawable.but_buy2);
					state_icon.setBackgroundResource(R.drawable.bg_sell5);
				}

			}

		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the activity's countdown with this slot's start and end whenever the slot
		// becomes the one the user sees.
		if (isVisibleToUser) {
			((Seckill) getActivity()).countdown(start, end);
		}
	}

	private void load() {
		new DataUtil().GetSecKillADListV2(tid, pagindex + "", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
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
						JSONArray array = obj.getJSONArray("_sadlst");
						// Page 1 replaces the lists; later pages are appended to them.
						if (pagindex == 1) {// 第一次请求数据时清空原有数据
							leftData.clear();
							dataList.clear();
						}
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// With pcnt 3, pages 1 and 2 leave both pull directions on; after page 3
						// only pull-down remains and pagindex becomes 4.
						if (pagindex >= _pgi.getInt("pcnt")) {
							listview.setMode(Mode.PULL_FROM_START);
						}
						pagindex++;
						init(array);
					}
					// Runs even when result is not 0, so the list redraws from whatever dataList
					// holds.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, getActivity());
	}

	private void loadShopData(final int position) {
		// The tapped row is read now, as a pull-down's page 1 may empty the list before the answer.
		final Map<String, Object> row = dataList.get(position - 1);
		new DataUtil().GetShopList((String) row.get("id"), "1", "31", tid, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// This call does not change the list, so clearing the pull state here only ends a
				// refresh that happened to be running.
				listview.onRefreshComplete();
				if (pagindex == 1) {// 第一次请求数据时清空原有数据
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// The response is passed on whole in the "resp" extra, so the opened
						// activity does not have to fetch it again.
						Intent intent = new Intent(getActivity(), SeckillShopListActivity.class);
						intent.putExtra("id", (String) row.get("id"));
						intent.putExtra("seck_skuid", (String) row.get("skuid"));
						intent.putExtra("name", (String) row.get("name"));
						intent.putExtra("atid", tid);
						intent.putExtra("resp", resp);
						startActivity(intent);
					} else {
						// On a non-zero result the server's "data" text is shown as the message.
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, getActivity());
	}

	private void init(JSONArray array) {

		// An empty or absent page swaps the list for the empty layout; a later non-empty page
		// swaps them back.
		if (array == null || array.length() == 0) {
			ListLayout.setVisibility(View.GONE);
			EmptyLayout.setVisibility(View.VISIBLE);
		} else {
			ListLayout.setVisibility(View.VISIBLE);
			EmptyLayout.setVisibility(View.GONE);
		}

		goodsInfo_V2.initListview(array);
		// Rebuilding the tabs resets the view to the "全部" tab, so both indexes go back to 0 and
		// rows are added from that tab.
		tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
		leftindex = 0;
		rightIndex = 0;
		dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
		leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
		// Only the left adapter is notified here; load() notifies the right adapter after this
		// returns.
		leftAdapter.notifyDataSetChanged();
	}

	private void setV2View(View view) {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) view.findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(getActivity(), leftData, R.layout.classify_left_item, new String[] { "name" }, new int[] { R.id.name }) {
			public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					// Padding is given in density-independent units: 10 sideways and 15 top and
					// bottom, scaled by the screen density.
					view.setPadding((int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY), (int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each category's "index" is the dataList row where its items begin; the +1 steps
				// over the header row.
				int countIndex = Integer.parseInt(leftData.get(position).get("index"));
				listview.getRefreshableView().setSelection(countIndex + 1);
				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});

		listview.setOnScrollListener(new PauseOnScrollListener(App.get().imageLoader, true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Scrolled up onto the header, firstVisibleItem - 1 is -1, which is clamped to
					// the first row.
					if (rightIndex < 0)
						rightIndex = 0;
					// Keeps the last category whose start is not after rightIndex; with starts 0,
					// 5 and 12 and rightIndex 7, leftindex becomes 1.
					for (int i = 0; i < leftData.size(); i++) {
						int countIndex = Integer.parseInt(leftData.get(i).get("index"));
						if (rightIndex >= countIndex)
							leftindex = i;
					}
					leftAdapter.notifyDataSetChanged();
					// Scrolls the left column so the newly highlighted category is in view.
					leftlistview.setSelection(leftindex);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Subtracts the header row so the value lines up with dataList and the categories'
				// "index" values.
				rightIndex = firstVisibleItem - 1;
			}
		});
	}

	private OnTabClickListener listener = new OnTabClickListener() {
		@Override
		public void click(int index) {
			// A tab switch replaces both lists from data already held by goodsInfo_V2, with no
			// server call, and starts both at the top.
			dataList.clear();
			leftData.clear();
			leftindex = 0;
			rightIndex = 0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}
	};
}
