/*
 * Shows a paged list of special-offer goods for one of three tabs, with a left list of group
 * headings and a top tab strip that narrow and navigate the same rows. The data path starts in
 * load(), which requests page pagindex for typeIds[position]. Its callback parses the reply, moves
 * pagindex on and passes the goods array to init(JSONArray); that method fills dataList and
 * leftData through goodsInfo_V2. Row binding in init() reads cart quantities from countMap, which
 * getCount() and editShopcard() rebuild from the server and then redraw. One instance per position
 * is kept in a static cache, and its inflated view is reused across view re-creations.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_V2;
import com.quariren.mckn.util.GoodsInfo_bottom;
import com.quariren.mckn.util.GoodsList;
import com.quariren.mckn.util.SeckillUtil;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListFragment extends Fragment {
	private View view;
	private LinearLayout ListLayout, EmptyLayout;
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	private static final String ARG_POSITION = "position";
	private int position;
	private String tid;
	/**
	 * One slot per tab position, so positions outside 0..2 throw ArrayIndexOutOfBoundsException in
	 * newInstance; destroy() swaps in an empty array so later calls build fresh fragments.
	 */
	private static SpecialListFragment[] cache = new SpecialListFragment[3];

	/**
	 * Indexed by position to choose the type id sent in load(): position 0 sends "12", position 1
	 * sends "22", position 2 sends "31".
	 */
	private int[] typeIds = { 12, 22, 31 };

	public static void destroy() {
		cache = new SpecialListFragment[3];
	}

	public static SpecialListFragment newInstance(int position,
			PullToRefreshScrollView scrollView) {
		// A second call for the same position returns the cached fragment unchanged, with its
		// arguments as first set.
		if (cache[position] == null) {
			SpecialListFragment f = new SpecialListFragment();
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
		position = getArguments().getInt(ARG_POSITION);
		tid = getArguments().getString("tid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept; on later calls it is detached from its old parent,
		// since Android will not add a view that already has a parent to the new container.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.shop_list_v2, container, false);

			ListLayout = (LinearLayout) view.findViewById(R.id.ListLayout);
			EmptyLayout = (LinearLayout) view.findViewById(R.id.EmptyLayout);
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);

			// Must run before load(): it creates goodsInfo_V2, tabs and leftAdapter, which
			// init(JSONArray) uses, and it installs the scroll listener on listview.
			setV2View(view);

			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Resetting to page 1 makes processResp clear leftData and dataList before
					// adding the new page; pull-up, turned off on the last page, works again.
					pagindex = 1;
					listview.setMode(PullToRefreshBase.Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					load();
				}

			});
			// The row adapter must exist before load(), because the response callback calls
			// adapter.notifyDataSetChanged().
			init();
			load();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click position counts a header row ahead of the data, so position 1 is
					// dataList index 0; the same offset appears in the left-list jump and in
					// onScroll.
					String goodsId = (String) dataList.get(position - 1).get("id");
					GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(), SpecialListFragment.this.view, adapter);
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the bottom bar and the cart quantities shown in rows are
		// refreshed after returning from other screens.
		GoodsInfo_bottom.set(getActivity(), view);
		getCount();
	}

	/**
	 * Loads at the current pagindex without resetting it, so the result is appended unless
	 * pagindex is 1.
	 */
	public void reLoad() {
		load();
	}

	private void init() {
		// Binds the named row keys to the matching view ids; iniview then adds cart counts,
		// sale-state labels and click handlers per row.
		adapter = new MyBaseAdapter(getActivity(), dataList,
				R.layout.special_item, new String[] { "icon", "name", "stock",
						"spn", "pp", "cp", "svol" }, new int[] { R.id.icon,
						R.id.name, R.id.stock, R.id.spn, R.id.pp, R.id.cp,
						R.id.svol }) {

			@Override
			public void iniview(View view, final int position,
					final List<? extends Map<String, ?>> data) {

				try{
					// A failure here is only printed, so a row missing "ats" still gets its count
					// buttons; the later equals call on "ats" still needs the key present.
					GoodsFootUtil.set(view, (String)data.get(position).get("ats"));
				}catch(Exception e){
					e.printStackTrace();
				}
				setCountButtons(view, position, dataList, getActivity());

				GoodsList.initView(view, (Map<String, Object>) data
						.get(position), countMap);
				TextView count_txt = (TextView) view
						.findViewById(R.id.count_txt);
				LinearLayout count_lay = (LinearLayout) view
						.findViewById(R.id.count_lay);
				// Rows carrying a "count" value show it in count_lay; rows without one hide the
				// layout entirely.
				if (data.get(position).get("count") != null) {
					count_lay.setVisibility(View.VISIBLE);
					count_txt.setText((String) data.get(position).get("count"));
				} else
					count_lay.setVisibility(View.GONE);
				final TextView add_card = (TextView) view
						.findViewById(R.id.add_card);

				// Rows with "ats" equal to "1" take the timed-sale path, where "state" from "0" to
				// "4" picks the button text, background and corner badge.
				if (data.get(position).get("ats").equals("1")) {// 秒杀活动
					final ImageView state_icon = (ImageView) view
							.findViewById(R.id.state_icon);
					final String state = (String) data.get(position).get(
							"state");

					state_icon.setVisibility(View.VISIBLE);
					if (state.equals("1")) {
						add_card.setText("去秒杀");
						add_card
								.setBackgroundResource(R.drawable.but_add1);
						state_icon
								.setBackgroundColor(0x00ffffff);
					} else if (state.equals("0")) {
						add_card.setText("未开始");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell4);
					} else if (state.equals("2")) {
						add_card.setText("已秒杀");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell6);
					} else if (state.equals("3")) {
						add_card.setText("已售罄");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell);
					} else if (state.equals("4")) {
						add_card.setText("已结束");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell5);
					}
					add_card.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only state "1" opens the sale goods list, using the id of the first
							// entry in "typeEntitys" and the row's "atid"; states 0, 2, 3 and 4
							// show a toast instead.
							if (state.equals("1")) {

								SeckillUtil.loadGoodsList("",
										((List<ShopcardAdapter.typeEntity>) (data
												.get(position)).get("typeEntitys"))
												.get(0).id, (String) data
												.get(position).get("atid"),
										getActivity());

							} else if (state.equals("0")) {
								Toast.makeText(getActivity(), "活动未开始", Toast.LENGTH_SHORT).show();
							} else if (state.equals("4")) {
								Toast.makeText(getActivity(), "活动已结束 ", Toast.LENGTH_SHORT)
										.show();
							}
							if (state.equals("2")) {
								Toast.makeText(getActivity(), "一个时段只能参加一次哦",
										Toast.LENGTH_SHORT).show();
							} else if (state.equals("3")) {
								Toast.makeText(getActivity(), "商品已售罄", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				} else {
					((ImageView) view.findViewById(R.id.state_icon))
							.setVisibility(View.GONE);
					add_card.setText("加入购物车");
					add_card.setBackgroundResource(R.drawable.but_add1);
					add_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Every pop-up argument is read from dataList at click time, so it
							// reflects the list as it is when tapped rather than when the row was
							// bound.
							new PopForGoodsList().showPop((String) dataList.get(position).get("ccp"),
									(List<ShopcardAdapter.typeEntity>) dataList.get(position).get(
									"typeEntitys"), (String) dataList.get(position).get(
									"atid"),
									(String) dataList.get(position).get("name"),
									(String) dataList.get(position).get("icon"),
									(String) dataList.get(position).get("cp"),
									(String) dataList.get(position).get("id"),
									getActivity(), SpecialListFragment.this.getView());
						}
					});
				}

			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}

	private void load() {
		// Both arguments go as strings; for position 1 on the first page this requests type "22",
		// page "1".
		new DataUtil().GetSpecialGoodsList(typeIds[position] + "", pagindex + "",
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "正在加载中...");
					}

					@Override
					public void processResp(String resp) {
						// The progress dialog opened in start() is closed and the pull indicator
						// stopped before parsing, so neither stays up when the reply cannot be
						// parsed.
						dialog.dismiss();
						listview.onRefreshComplete();
						if (pagindex == 1) {
							leftData.clear();
							dataList.clear();
						}

						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {
								obj = obj.getJSONObject("data");
								JSONObject _pgi = obj.getJSONObject("_pgi");
								// On the last page pull-up is switched off. With pcnt 3, receiving
								// page 3 sets PULL_FROM_START and leaves pagindex at 4; a
								// pull-down resets both.
								if (pagindex >= _pgi.getInt("pcnt")) {
									listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								pagindex++;
								JSONArray array = obj.getJSONArray("_gdlst");

								init(array);
							}

						} catch (JSONException e) {

						}
						// An empty result shows the no-data background and hides dividers;
						// otherwise the background is white and cart counts are fetched so the new
						// rows show quantities.
						if (dataList.size() == 0) {
							listview.getRefreshableView()
									.setBackgroundResource(R.drawable.nodate2_);
							listview.getRefreshableView()
									.setDivider(getResources().getDrawable(
											R.color.transparent));

						} else {
							listview.getRefreshableView()
									.setBackgroundColor(Color.WHITE);
						    getCount();
						}

						adapter.notifyDataSetChanged();

					}

					@Override
					public void fail() {
						dialog.dismiss();
						listview.onRefreshComplete();
					}
				}, getActivity());
	}

	/**
	 * An empty or null array swaps the list layout for the empty layout without touching dataList
	 * or leftData.
	 */
	private void init(JSONArray array) {
		if (array == null || array.length() == 0) {
			ListLayout.setVisibility(View.GONE);
			EmptyLayout.setVisibility(View.VISIBLE);
		} else {
			ListLayout.setVisibility(View.VISIBLE);
			EmptyLayout.setVisibility(View.GONE);
			// Each page's array is handed over on its own, and the tab strip is rebuilt from it;
			// the page's "全部" rows and headings are appended to those already held.
			goodsInfo_V2.initListview2(array);
			tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
			leftindex = 0;
			rightIndex = 0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
			leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
			leftAdapter.notifyDataSetChanged();

		}

	}

	private void setV2View(View view) {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) view.findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(getActivity(), leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, final int position,
					final List<? extends Map<String, ?>> data) {

				// Only the heading at leftindex is highlighted; its padding is 10 by 15 dp scaled
				// by Configuration.DENSITY, so at density 2 that is 20 px sides and 30 px top and
				// bottom.
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY),
							(int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0x00ffffff);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);

		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each heading's "index" is the dataList position where its group starts; the +1
				// skips the header row of the refreshable list.
				int countIndex = Integer.parseInt(leftData.get(position).get(
						"index"));
				listview.getRefreshableView()
						.setSelection(countIndex + 1);
				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});

		// Image loading pauses during touch scrolling but not during a fling.
		listview.setOnScrollListener(new PauseOnScrollListener(
				App.get().imageLoader, true, false) {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// On idle the loop keeps the last heading whose start index is at or before
				// rightIndex, which assumes leftData is sorted by "index". With starts 0, 5 and 12
				// and rightIndex 7, leftindex becomes 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 如果滚动已停止
					if (rightIndex < 0)
						rightIndex = 0;
					for (int i = 0; i < leftData.size(); i++) {
						int countIndex = Integer.parseInt(leftData.get(i).get(
								"index"));
						if (rightIndex >= countIndex) {// 滑动至某类 加载对应的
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
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// Converts the first visible list position to a dataList index; it is -1 while the
				// header row is on screen, and the idle handler raises that to 0.
				rightIndex = firstVisibleItem - 1;
			}
		});
	}

	PagerSlidingTabStrip_new tabs;
	/**
	 * A tab tap replaces both lists with the rows and headings for that tab's title and scrolls
	 * both lists to the top.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			dataList.clear();
			leftData.clear();
			leftindex = 0;
			rightIndex = 0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2
					.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2
					.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}
	};
	/**
	 * Row maps shown by the main adapter; this same list object is passed to MyBaseAdapter, so it
	 * is cleared and refilled in place, never reassigned.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Next page number to request; it starts at 1 and is increased after each successful reply.
	 */
	int pagindex = 1;

	// 左边的标题集合
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	// 左边的选中index
	int leftindex = 0;
	// 右边listview 的selectItem
	int rightIndex = 0;
	ListView leftlistview;
	GoodsInfo_V2 goodsInfo_V2;
	MyBaseAdapter leftAdapter;

	/**
	 * Maps a sku id to its quantity in the cart, as a string; it is rebuilt in full by getCount()
	 * and editShopcard().
	 */
	Map<String, String> countMap = new HashMap<String, String>();

	/**
	 * Maps a goods id to its cart entry id, rebuilt together with countMap.
	 */
	Map<String, String> scidMap = new HashMap<String, String>();


	private void getCount() {
		new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {

				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_gdlst");
						// The maps are cleared only after a successful result; a parse error part
						// way through leaves them holding just the entries read so far.
						countMap.clear();
						scidMap.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							countMap.put(obj1.getString("skuid"),
									obj1.getString("qut"));
							scidMap.put(obj1.getString("gdid"),
									obj1.getString("scid"));
						}
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {

				}

			}

			@Override
			public void fail() {
				// Failure leaves countMap and scidMap as they were, so rows keep their last known
				// quantities.
				System.out.println();
			}
		}, getActivity());
	}

	/*
	 * 修改购物车
	 */
	private void editShopcard(final String seck_skuid,String spid, String pdid,
			String skuid, String qua) {
		// Called here with empty strings for the first two arguments; the quantity sent is the new
		// total for the sku, not a change.
		new DataUtil().EditShoppingCartV2(seck_skuid,spid, pdid, skuid, qua, "1",
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil
								.showProgressDialog(getActivity(), "", "");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {
								obj = obj.getJSONObject("data");
								// A successful edit also refreshes the bottom bar's totals before
								// the rows are redrawn with the new quantities.
								GoodsInfo_bottom.set(obj.getString("tolmny"),
										obj.getString("tolqut"),
										obj.getString("devmny"), getActivity(),
										getView(), false);
								JSONArray array = obj.getJSONArray("_gdlst");
								countMap.clear();
								scidMap.clear();
								for (int i = 0; i < array.length(); i++) {
									obj = array.getJSONObject(i);
									countMap.put(obj.getString("skuid"),
											obj.getString("qut"));
									scidMap.put(obj.getString("gdid"),
											obj.getString("scid"));
								}
								adapter.notifyDataSetChanged();

							} else {
								// On a non-zero result the server's "data" text is shown as a
								// toast and the maps stay unchanged.
								Toast.makeText(getActivity(),
										obj.getString("data"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

						}

					}

					@Override
					public void fail() {
						dialog.dismiss();
					}
				}, getActivity());
	}

	private void setCountButtons(View view, final int position,
			final List<Map<String, Object>> data, final Context context) {
		ImageButton pop_minus = (ImageButton) view
				.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position)
				.get("typeEntitys");
		// Quantity edits always use the first sku of the item; a row without skus gets no count
		// handlers.
		if (typeEntitys == null || typeEntitys.size() == 0) {
			return;
		}
		final String skuid = typeEntitys.get(0).id;
		final EditText text_count = (EditText) view
				.findViewById(R.id.text_count1);

		final String s = (String) data.get(position).get("ccp");
		final String name = typeEntitys.get(0).name;
		if (!data.get(position).get("ats").equals("1")) {
			pop_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the displayed quantity and sends it plus one; text "2" sends "3".
					int tc = Integer.parseInt(text_count.getText().toString());
					tc++;
					editShopcard("","", (String) data.get(position).get("id"),
							skuid, tc + "");
				}
			});
		} else {
			pop_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (!data.get(position).get("ats").equals("1")) {
			pop_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tc = Integer.parseInt(text_count.getText().toString());
					tc--;
					// Quantities never go below zero: text "1" sends "0", while text "0" gives -1
					// and sends nothing.
					if (tc >= 0) {
						editShopcard("","", (String) data.get(position).get("id"),
								skuid, tc + "");
					}
				}
			});
		} else {
			// Timed-sale rows (ats "1") answer both buttons with a toast, so their quantity is
			// never edited from this list.
			pop_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
