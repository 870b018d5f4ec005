/*
 * Shows one floor of a seckill goods list with pull-to-refresh paging, lets the user change cart
 * quantities per row, and opens a goods detail screen on tap. newInstance keeps one fragment per
 * position. onCreateView builds the list once, calling init and then load, and onViewCreated
 * fetches cart counts through getCount. load appends parsed rows to dataList, which the adapter
 * and every click handler read by index. getCount and editShopcard rebuild countMap and scidMap,
 * which GoodsList.initView reads, then refresh the adapter; pagindex is shared paging state reset
 * by pull-down and reLoad.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.goods.GoodsInfoActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;
import com.quariren.mckn.util.GoodsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillGoodsListFragment extends Fragment {

	/**
	 * Filled from the fragment arguments in onCreate; tid is also replaced by reLoad and is sent
	 * with every list and cart-edit request.
	 */
	public String sewd;
	public String seck_skuid;
	public String atid;
	public String tid;
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	/**
	 * Maps skuid to cart quantity string; scidMap maps gdid to scid. Both are cleared and rebuilt
	 * from each successful cart response.
	 */
	Map<String, String> countMap = new HashMap<String, String>();
	Map<String, String> scidMap = new HashMap<String, String>();
	private static final String ARG_POSITION = "position";
	private int position;// 楼层
	/**
	 * One slot per position, so newInstance accepts positions 0 to 2 only; a larger index throws
	 * ArrayIndexOutOfBoundsException. destroy empties every slot so the next newInstance builds
	 * fresh fragments.
	 */
	private static SeckillGoodsListFragment[] cache = new SeckillGoodsListFragment[3];
	/**
	 * Indexed by position and sent as the second argument of GetGoodsList4TieupSecKill, e.g.
	 * position 1 sends "22".
	 */
	private int[] typeIds = new int[] { 12, 22, 31 }; // 对应楼层id
	/**
	 * Next page to request; processResp increments it after every response, including one whose
	 * result is non-zero.
	 */
	int pagindex = 1;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	public static void destroy() {
		cache = new SeckillGoodsListFragment[3];
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * When a fragment is already cached for position, it is returned as is and the new argument
	 * values are ignored; reLoad is how a cached fragment switches tid.
	 */
	public static SeckillGoodsListFragment newInstance(int position, String tid, String sewd,
			String seck_skuid, String atid,
			PullToRefreshScrollView scrollView) {
		if (cache[position] == null) {
			SeckillGoodsListFragment f = new SeckillGoodsListFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			b.putString("tid", tid);
			b.putString("sewd", sewd);
			b.putString("seck_skuid", seck_skuid);
			b.putString("atid", atid);
			f.setArguments(b);
			cache[position] = f;
		}
		return cache[position];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is assumed non-null, which holds for fragments built through newInstance.
		position = getArguments().getInt(ARG_POSITION);
		tid = getArguments().getString("tid");
		atid = getArguments().getString("atid");
		sewd = getArguments().getString("sewd");
		seck_skuid = getArguments().getString("seck_skuid");
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view, adapter and dataList outlive a view teardown, so returning to the
		// fragment keeps the loaded rows. Detaching matters because a view can have only one
		// parent, and attaching it again would throw IllegalStateException.
		if (view != null) {
			// 复用已创建的视图，先从旧父视图中移除
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		} else {
			view = inflater.inflate(R.layout.shop_list, container, false);
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);
			// BOTH enables pull-down, which restarts at page 1, and pull-up, which requests the
			// current pagindex as the next page.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					pagindex = 1;
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					load();
				}
			});
			// init must run before load because processResp calls adapter.notifyDataSetChanged.
			init();
			load();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							GoodsInfoActivity.class);
					// Item positions are offset by one from dataList, so position - 1 selects the
					// tapped row.
					intent.putExtra("id", (String) dataList.get(position - 1)
							.get("id"));
					intent.putExtra("isSeckill", true);
					intent.putExtra("seck_skuid", seck_skuid);
					intent.putExtra("atid", atid);
					intent.putExtra("sku_atid",
							(String) dataList.get(position - 1).get("atid"));
					startActivity(intent);
				}
			});
			return view;
		}

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The root view is tagged with the current tid. The cart counts fill the steppers.
		getView().setTag(tid);
		GoodsInfo_bottom.set(getActivity(), getView());
		// Runs each time the view is attached, including reuse, so the quantity steppers reflect
		// the current cart.
		getCount();
	};

	/**
	 * Restarts paging for a new tid; the first response clears dataList before adding rows.
	 */
	public void reLoad(String id) {
		tid = id;
		pagindex = 1;
		load();
	}

	/**
	 * Builds the adapter over dataList, binding the keys gpurl, gdn, spec, cp and pp to the row
	 * views. iniview adds the per-row footer, quantity buttons, cart count and add-to-cart popup.
	 */
	private void init() {
		adapter = new MyBaseAdapter(getActivity(), dataList,
				R.layout.shopinfo_item1_item_row_v2, new String[] { "gpurl",
						"gdn", "spec", "cp", "pp" }, new int[] { R.id.icon,
						R.id.name, R.id.type, R.id.cp, R.id.pp }) {

			@Override
			public void iniview(View view, final int position,
					final List<? extends Map<String, ?>> data) {
				// A failure here is caught so the rest of the row is still bound.
				try {
					GoodsFootUtil.set(view, (String) data.get(position)
							.get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// dataList is the same list the adapter was built over, so position indexes the
				// same row as data.
				setCountButtons(view, position, dataList, SeckillGoodsListFragment.this.getActivity());
				GoodsList.initView(view, (Map<String, Object>) data
						.get(position), countMap);
				TextView add_card = (TextView) view.findViewById(R.id.add_card);
				add_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup receives the row's price, SKU list, ids, name and image read
						// from dataList at click time.
						PopForGoodsList pop = new PopForGoodsList();
						pop.setSeckill(true, seck_skuid, atid, (String) dataList.get(position)
								.get("atid"));
						pop.showPop(
								(String) dataList.get(position).get("ccp"),
								(List<ShopcardAdapter.typeEntity>) dataList.get(position).get("typeEntitys"),
								(String) dataList.get(position).get("atid"),
								(String) dataList.get(position).get("gdn"),
								(String) dataList.get(position).get("gpurl"),
								(String) dataList.get(position).get("cp"),
								(String) dataList.get(position).get("id"),
								SeckillGoodsListFragment.this.getActivity(),
								SeckillGoodsListFragment.this.getView());
					}
				});
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}

	/*
	 * 获取商品信息
	 */
	private void load() {

		// Requests page pagindex for the current tid and this floor's type id.
		new DataUtil().GetGoodsList4TieupSecKill(tid,
				typeIds[position] + "", pagindex + "", new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "正在加载中...");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void processResp(String resp) {
						// Order matters. For example, a pull-down sets pagindex to 1, this
						// response clears the list, adds page 1 and leaves pagindex at 2, so the
						// next pull-up asks for page 2.
						listview.onRefreshComplete();
						if (pagindex == 1) {
							dataList.clear();
						}
						pagindex++;
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(resp);
							// On a non-zero result no rows are added, yet pagindex has already
							// advanced.
							if (obj.getInt("result") == 0) {
								obj = obj.getJSONObject("data");
								JSONArray array = obj.getJSONArray("_gdlst");
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> tm = new HashMap<String, Object>();
									// gdid, gpurl, gdn, ats, cp, unit and pp are required. A
									// missing one throws out of the loop: rows added so far stay
									// in dataList and are shown with the failure.
									tm.put("id",
											array.getJSONObject(i).get("gdid"));
									tm.put("gpurl",
											array.getJSONObject(i).get("gpurl"));
									tm.put("gdn", array.getJSONObject(i)
											.get("gdn"));
									tm.put("ats", array.getJSONObject(i)
											.get("ats"));
									// atid and spec are optional; when missing, the key is simply
									// absent from the row map.
									try {
										tm.put("atid", array.getJSONObject(i)
												.get("atid"));
									} catch (Exception e) {
									}
									try {
										tm.put("spec", array.getJSONObject(i)
												.get("spec"));
									} catch (Exception e) {
									}

									// Price fields are shown as "value/unit", e.g. cp 9.9 with
									// unit box gives "9.9/box". rcp and ccp keep the raw cp for
									// the popup and later use.
									tm.put("cp",
											array.getJSONObject(i).get("cp")
													+ "/"
													+ array.getJSONObject(i)
															.get("unit"));
									// Optional; stored under "sovl" from the response field
									// "svol", prefixed with a monthly-sales label.
									try {
										tm.put("sovl",
												"月销量:"
														+ array.getJSONObject(i)
																.get("svol"));
									} catch (Exception e) {
									}
									tm.put(
											"pp",
											array.getJSONObject(i).get("pp")
													+ "/"
													+ array.getJSONObject(i)
															.get("unit"));
									tm.put("rcp", array.getJSONObject(i).get(
											"cp"));
									tm.put("ccp", array.getJSONObject(i).get(
											"cp"));

									List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
									// If a SKU entry fails to parse, entries parsed before it are
									// kept. A row can therefore have an empty list, and
									// setCountButtons then skips that row.
									try {
										JSONArray _skulst = array
												.getJSONObject(i)
												.getJSONArray("_skulst");

										for (int j = 0; j < _skulst.length(); j++) {
											ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
											entity.id = _skulst.getJSONObject(j)
													.getString("skuid");
											entity.cp = _skulst.getJSONObject(j)
													.getString("cp");
											entity.mp = _skulst.getJSONObject(j)
													.getString("mp");
											entity.name = _skulst
													.getJSONObject(j).getString(
															"skun");
											entity.stock = _skulst
													.getJSONObject(j).getInt(
															"stock");
											entity.unit = (_skulst
													.getJSONObject(j)
													.getString("unit"));

											typeEntitys.add(entity);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									tm.put("typeEntitys", typeEntitys);
									dataList.add(tm);
								}
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							// Rows added before a parse error are still shown, together with a
							// server-busy toast.
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
						listview.onRefreshComplete();
					}
				}, getActivity());

	}

	/*
	 * 获取购物车数量
	 */
	private void getCount() {

		// Runs without a progress dialog; failures leave countMap and scidMap as they were.
		new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {

				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_gdlst");
						// The maps are cleared only after "_gdlst" has been read, so a response
						// without it keeps the old counts.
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
					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				System.out.println();
			}
		}, getActivity());
	}

	/*
	 * 修改购物车
	 */
	private void editShopcard(String seck_skuid, String spid, String pdid,
			String skuid, String qua) {
		// qua is the new absolute quantity, not a delta. A successful response returns cart totals
		// for the bottom bar and the full cart list, which replaces both maps.
		new DataUtil().EditShoppingCartV2(seck_skuid, spid, pdid, skuid, qua,
				"1", new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {

						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {
								obj = obj.getJSONObject("data");
								String totalMoney = obj.getString("tolmny");
								String count = obj.getString("tolqut");
								String freight = obj.getString("devmny");
								GoodsInfo_bottom.set(totalMoney, count,
										freight, getActivity(), getView(), false);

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
								// On a non-zero result, the "data" field is shown as the error
								// text.
								Toast.makeText(getActivity(),
										obj.getString("data"),
										Toast.LENGTH_SHORT).show();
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

	/*
	 * 商品数量加减
	 */
	@SuppressWarnings("unchecked")
	private void setCountButtons(View view, final int position,
			final List<Map<String, Object>> data, final Context context) {

		ImageButton pop_minus, pop_add;
		pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position)
				.get("typeEntitys");
		// The quantity buttons always act on the first SKU. A row without SKUs gets no count
		// handlers.
		if (typeEntitys == null || typeEntitys.size() == 0) {
			return;
		}
		// The quantity buttons send this first SKU's id with every edit.
		final String skuid = typeEntitys.get(0).id;
		final EditText text_count = (EditText) view
				.findViewById(R.id.text_count1);
		String s = (String) data.get(position).get("ccp");
		String name = typeEntitys.get(0).name;

		View.OnClickListener listener = null;

		// A row whose "ats" equals "1" gets buttons that only show a toast saying the quantity
		// cannot be changed; other rows send edits to the cart.
		if (!data.get(position).get("ats").equals("1")) {

			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field text must parse as an integer, or parseInt throws. For example,
					// "2" sends quantity "3".
					int tc = Integer
							.parseInt(text_count.getText().toString());
					tc = tc + 1;
					editShopcard(seck_skuid, tid, (String) data.get(position)
							.get("id"), skuid, tc + "");
				}
			};
			pop_add.setOnClickListener(listener);
		} else {
			pop_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (!data.get(position).get("ats").equals("1")) {
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int tc = Integer
							.parseInt(text_count.getText().toString());
					tc = tc - 1;
					// Stops at zero: "1" sends "0", while "0" would become -1 and sends nothing.
					if (tc < 0) {
						return;
					} else {
						editShopcard(seck_skuid, tid, (String) data.get(
								position).get("id"), skuid, tc + "");
					}
				}

			};
			pop_minus.setOnClickListener(listener);
		} else {

			pop_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
