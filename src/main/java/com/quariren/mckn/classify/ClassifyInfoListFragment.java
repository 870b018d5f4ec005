/*
 * Shows one tab of a category goods list, fetched page by page from the server into a
 * pull-to-refresh list, with cart and flash-sale actions on each row. Instances are cached per tab
 * position, and each keeps its inflated view so it can be shown again without reloading. The load
 * method parses each page into row maps in dataList, which the adapter built in init renders. Row
 * buttons either open a goods popup, start a flash-sale request or change the cart quantity
 * through editShopcard. Cart results and getCount rebuild the shared GoodsFuns count maps and then
 * redraw the rows.
 */
package com.quariren.mckn.classify;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;
import com.quariren.mckn.util.GoodsList;
import com.quariren.mckn.util.SeckillUtil;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyInfoListFragment extends Fragment {
	/**
	 * Type id sent to the server for each tab position, so position 0 asks for 12, 1 for 22 and 2
	 * for 31; position must stay within 0 to 2.
	 */
	private int[] typeIds = { 12, 22, 31 };
	/**
	 * Next page to request; load sends it and increments it only after a successful response.
	 */
	int pagindex = 1;

	MyBaseAdapter adapter;
	/**
	 * One map per row, shared with the adapter, so it must be changed only together with
	 * adapter.notifyDataSetChanged.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView listview;
	private int position;
	/**
	 * One slot per tab position, the same size as typeIds.
	 */
	private static ClassifyInfoListFragment[] cache = new ClassifyInfoListFragment[3];
	private View view;

	/**
	 * Clears the cached fragment instances.
	 */
	public static void destroy() {
		// Swapping in a new array makes the next newInstance for each position build a fresh
		// fragment.
		cache = new ClassifyInfoListFragment[3];
	}

	String tpid;
	String isqn;

	public static ClassifyInfoListFragment newInstance(String tpid, String isqn,
			int position, PullToRefreshScrollView scrollView) {
		// A cached fragment is returned as it is, so tpid and isqn passed in later calls for the
		// same position are ignored until destroy runs.
		if (cache[position] == null) {
			ClassifyInfoListFragment f = new ClassifyInfoListFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putString("tpid", tpid);
			b.putString("isqn", isqn);
			f.setArguments(b);
			cache[position] = f;
		}
		return cache[position];
	}

	private static final String ARG_POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		tpid = getArguments().getString("tpid");
		isqn = getArguments().getString("isqn");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// An Android view can have only one parent, so the kept view is detached from its old
		// container before it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		} else {
			view = inflater.inflate(R.layout.shop_list, container, false);
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);
			// BOTH enables pull-down for a reload and pull-up for the next page; load narrows this
			// once the last page has arrived.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					pagindex = 1;
					// Resetting the mode turns pull-up back on, since load may have disabled it
					// after reaching the last page.
					listview.setMode(PullToRefreshBase.Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					load();
				}
			});
			init();
			load();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					// List positions are one ahead of dataList indices, so position 1 reads
					// dataList[0]; flash-sale rows (ats "1") open no popup.
					if (!dataList.get(position - 1).get("ats").equals("1")) {
						String s = (String) dataList.get(position - 1)
								.get("atid");
						String goodsId = (String) dataList.get(position - 1)
								.get("id");
						GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(),
								getView(), adapter);
					}
				}

			});
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The bottom bar and cart counts are refreshed on every resume, because the cart may have
		// changed on another screen.
		GoodsInfo_bottom.set(getActivity(), view);
		getCount();
	}

	/**
	 * Restarts from the first page, the same way a pull-down does.
	 */
	public void reLoad() {
		pagindex = 1;
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		load();
	}

	private void init() {
		// Each key in the row map is bound to the view id at the same index, so "gpurl" fills
		// R.id.icon and "svol" fills R.id.svol.
		adapter = new MyBaseAdapter(getActivity(), dataList,
				R.layout.search_list_row_v2, new String[] { "gpurl", "gdn",
						"spec", "cp", "pp", "svol" }, new int[] {
						R.id.icon, R.id.name, R.id.type, R.id.cp, R.id.pp,
						R.id.svol }) {
			@Override
			public void iniview(View view, final int position,
					final List<? extends Map<String, ?>> data) {

				try {
					GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Wires the plus and minus buttons before GoodsList.initView, which reads the
				// current quantities from GoodsFuns.countMap.
				setCountButtons(view, position, dataList, getActivity());
				GoodsList.initView(view,
						(Map<String, Object>) data.get(position),
						GoodsFuns.countMap);

				final TextView add_card = (TextView) view
						.findViewById(R.id.add_card);
				final StarBar star = (StarBar) view
						.findViewById(R.id.room_ratingbar);
				int gdcre = 0;
				try {
					// A missing or non-numeric gdcre makes parseInt throw NumberFormatException,
					// so the score falls back to 0.
					gdcre = Integer.parseInt((String) data.get(position).get(
							"gdcre"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The division is on integers, so a score of 7 gives 3 stars.
				star.setRating(gdcre / 2); // <— 设置星点数

				// A flash-sale row gets its button text and state icon from "state": 0, 2, 3 and 4
				// show an inactive style, while 1 or any other value shows the active one.
				if (data.get(position).get("ats").equals("1")) {
					ImageView state_icon = (ImageView) view
							.findViewById(R.id.state_icon);
					final String state = (String) data.get(position)
							.get("state");
					if (state.equals("1")) {
						add_card.setText("去秒杀");
						add_card.setBackgroundResource(R.drawable.but_add1);
						state_icon.setBackgroundColor(0x00FFFFFF);
					}else if(state.equals("0")){
						add_card.setText("未开始");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell4);
					}else if(state.equals("2")){
						add_card.setText("已秒杀");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell6);
					}else if(state.equals("3")){
						add_card.setText("已售罄");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell);
					}else if(state.equals("4")){
						add_card.setText("已结束");
						add_card.setBackgroundResource(R.drawable.but_buy2);
						state_icon.setBackgroundResource(R.drawable.bg_sell5);
					}else{						
						add_card.setText("去秒杀");
						add_card.setBackgroundResource(R.drawable.but_add1);
						state_icon.setBackgroundColor(0x00FFFFFF);
					}
					add_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only state "1" or an unknown state reaches the flash-sale request;
							// each inactive state shows its own toast.
							if (state.equals("0")) {
								Toast.makeText(getActivity(), "活动未开始", Toast.LENGTH_SHORT)
										.show();
							}
							else if(state.equals("4")){
								Toast.makeText(getActivity(), "活动已结束 ", Toast.LENGTH_SHORT)
								.show();
							}
							else if (state.equals("2")) {
								Toast.makeText(getActivity(), "一个时段只能参加一次哦",
										Toast.LENGTH_SHORT).show();
							}else if(state.equals("3")){
								Toast.makeText(getActivity(), "商品已售罄", Toast.LENGTH_SHORT)
								.show();
								
							}
							else {
								// The request uses the first SKU's id, so a row without a parsed
								// SKU does nothing.
								List<typeEntity> typeEntitys = (List<typeEntity>) data
										.get(position).get("typeEntitys");
								if (typeEntitys.isEmpty()) {
									return;
								}
								// Sends the row's spid, its first SKU id and its atid.
								SeckillUtil.loadGoodsList((String) data.get(position).get("spid"), typeEntitys.get(0).id,(String) data.get(position).get("atid"),getActivity());

							}
						}
					});
				} else {

					add_card.setText("加入购物车");
					add_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the raw price "ccp", not the formatted "cp" text, together
							// with the row's SKU list and ids.
							new PopForGoodsList().showPop((String) data.get(
									position).get("ccp"),
									(List<typeEntity>) data.get(position).get(
											"typeEntitys"), (String) data.get(
											position).get("atid"),
									(String) data.get(position).get("gdn"),
									(String) data.get(position).get("gpurl"),
									(String) data.get(position).get("tcp"),
									(String) data.get(position).get("id"),
									getActivity(), ClassifyInfoListFragment.this.getView());
						}
					});
				}
			}
		};
		// setViewBinder is called before the adapter is attached, so the first rows drawn already
		// use it.
		adapter.setViewBinder();
		listview.setAdapter(adapter);

	}

	private void load() {
		// The request carries the current pagindex; the callbacks below run once per request and
		// share the progress dialog.
		new DataUtil().GetGoodsList4Type(tpid, isqn, typeIds[position] + "",
				pagindex + "", new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "正在加载中...");

					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						listview.onRefreshComplete();// 刷新完成
						// A first-page response replaces the list. The clear runs before parsing,
						// so a reload with a bad response leaves the list empty.
						if (pagindex == 1) {
							dataList.clear();
						}
						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {
								obj = obj.getJSONObject("data");
								JSONObject _pgi = obj.getJSONObject("_pgi");
								// When the page just loaded reaches the page count, pull-up is
								// disabled. For example, with pcnt 3, loading page 3 gives 3 >= 3,
								// so only pull-down remains and pagindex moves on to 4.
								if (pagindex >= _pgi.getInt("pcnt")) {
									listview.setMode(
											PullToRefreshBase.Mode.PULL_FROM_START);
								}
								pagindex++;
								JSONArray array = obj.getJSONArray("_gdlst");
								// get throws JSONException when gdid, spid, state, gpurl, gdn,
								// ats, cp or unit is missing. That ends the loop, keeps the rows
								// added so far and skips to the background update below.
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> tm = new HashMap<String, Object>();
									tm.put("id", array.getJSONObject(i).get(
											"gdid"));

									// The keys wrapped in their own try blocks (atid, svol, gdcre,
									// spn and _skulst) are optional; a missing one only leaves
									// that entry out of the row.
									try {
										tm.put("atid", array.getJSONObject(i)
												.get("atid"));
									} catch (Exception e) {

									}
									tm.put("spid", array.getJSONObject(i).get(
											"spid"));
									tm.put("state", array.getJSONObject(i)
											.get("state"));
									tm.put("gpurl", array.getJSONObject(i).get(
											"gpurl"));
									tm.put("gdn", array.getJSONObject(i).get(
											"gdn"));
									try {
										// An empty svol shows as 0, and the value is prefixed with
										// a sales label.
										tm.put("svol", "月销量:"
												+ (array.getJSONObject(i)
														.get("svol")
														.equals("") ? "0" : array.getJSONObject(i).get("svol")));
									} catch (Exception e) {
									}
									try {
										tm.put("gdcre", array.getJSONObject(i)
												.get("gdcre"));
									} catch (Exception e) {
										e.printStackTrace();
									}

									tm.put("ats",
											array.getJSONObject(i).get("ats"));

									try {
										tm.put("spec", array.getJSONObject(i)
												.get("spn"));
									} catch (Exception e) {
									}
									// Both prices are display text in the form "￥" + price + "/" +
									// unit, for example "￥12/kg".
									tm.put("cp", "￥"
											+ array.getJSONObject(i).get("cp")
											+ "/"
											+ array.getJSONObject(i)
													.get("unit"));
									tm.put("pp", "￥"
											+ array.getJSONObject(i).get("pp")
											+ "/"
											+ array.getJSONObject(i)
													.get("unit"));
									tm.put("ccp", array.getJSONObject(i)
											.get("cp"));
									List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
									// A malformed SKU stops the inner loop, so the SKUs parsed
									// before it are kept.
									try {
										JSONArray _skulst = array
												.getJSONObject(i).getJSONArray(
														"_skulst");
										for (int j = 0; j < _skulst.length(); j++) {
											typeEntity entity = new typeEntity();
											entity.id = _skulst.getJSONObject(j)
													.getString("skuid");
											entity.cp = _skulst.getJSONObject(j)
													.getString("cp");
											entity.mp = _skulst.getJSONObject(j)
													.getString("mp");
											entity.name = _skulst.getJSONObject(
													j).getString("skun");
											entity.stock = _skulst
													.getJSONObject(j).getInt(
															"stock");
											entity.unit = _skulst
													.getJSONObject(j)
													.getString("unit");
											typeEntitys.add(entity);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An empty SKU list is still stored, which lets later readers
									// check for emptiness without a null check.
									tm.put("typeEntitys", typeEntitys);
									dataList.add(tm);
								}
							} else {
								Toast.makeText(getActivity(),
										obj.getString("data"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
						// An empty list shows a placeholder background with a transparent divider.
						// A non-empty list is reset to full width, no padding and white, undoing
						// that placeholder look.
						if (dataList.size() == 0) {
							listview.getRefreshableView()
									.setBackgroundResource(R.drawable.nodate2_);// 列表无数据时背景图片
							listview.getRefreshableView()
									.setDivider(getResources().getDrawable(
											R.color.transparent));
						} else {
							LayoutParams params = listview
									.getRefreshableView().getLayoutParams();
							params.width = LayoutParams.MATCH_PARENT;
							listview.getRefreshableView()
									.setPadding(0, 0, 0, 0);
							listview.getRefreshableView()
									.setLayoutParams(params);
							listview.getRefreshableView()
									.setBackgroundColor(Color.WHITE);
						}

						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail() {
						listview.onRefreshComplete();// 刷新完成
						dialog.dismiss();
					}
				}, getActivity());
	}

	private void getCount() {
		// Gets the cart summary without a progress dialog, since it runs on every resume.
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
						// Both shared maps are emptied before refilling, so any item no longer in
						// the cart loses its count; countMap maps skuid to quantity and scidMap
						// maps gdid to scid.
						GoodsFuns.countMap.clear();
						GoodsFuns.scidMap.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							GoodsFuns.countMap.put(obj1.getString("skuid"),
									obj1.getString("qut"));
							GoodsFuns.scidMap.put(obj1.getString("gdid"),
									obj1.getString("scid"));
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

	private void editShopcard(String seck_skuid, String spid, String pdid,
			String skuid, String qua) {
		// qua is the new absolute quantity, not a change. seck_skuid and spid are passed as empty
		// strings from setCountButtons.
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
								// The response carries the cart totals, which update the bottom
								// bar before the row counts are rebuilt.
								GoodsInfo_bottom.set(obj.getString("tolmny"),
										obj.getString("tolqut"),
										obj.getString("devmny"), getActivity(),
										getView(), false);
								JSONArray array = obj.getJSONArray("_gdlst");
								// Rebuilt in the same way as in getCount, so both paths leave the
								// maps matching the server's cart.
								GoodsFuns.countMap.clear();
								GoodsFuns.scidMap.clear();
								for (int i = 0; i < array.length(); i++) {
									obj = array.getJSONObject(i);
									GoodsFuns.countMap.put(
											obj.getString("skuid"),
											obj.getString("qut"));
									GoodsFuns.scidMap.put(
											obj.getString("gdid"),
											obj.getString("scid"));
								}
								adapter.notifyDataSetChanged();
							} else {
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

	@SuppressWarnings("unchecked")
	private void setCountButtons(View view, final int position,
			final List<Map<String, Object>> data, final Context context) {
		ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus); // 定义减号ImageButton对象
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add); // 定义加号ImageButton对象
		List<typeEntity> typeEntitys = (List<typeEntity>) data.get(position)
				.get("typeEntitys");
		// Rows without SKUs get no new listeners, because every cart change needs a SKU id.
		if (typeEntitys == null || typeEntitys.size() == 0) {
			return;
		}
		// Quantity changes always apply to the row's first SKU.
		final String skuid = typeEntitys.get(0).id;
		final EditText text_count = (EditText) view
				.findViewById(R.id.text_count1);
		String s = (String) data.get(position).get("ccp");
		String name = typeEntitys.get(0).name;
		if (!data.get(position).get("ats").equals("1")) {
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new total is derived from the displayed count, so a field showing 2
					// sends "3"; the server reply then redraws the count.
					int tc = Integer.parseInt(text_count.getText().toString());
					tc++;
					editShopcard("", "", (String) data.get(position).get("id"),
							skuid, tc + "");
				}
			});
		} else {
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Flash-sale rows (ats "1") get the same toast on both buttons instead of a cart change.
		if (!data.get(position).get("ats").equals("1")) {
			pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tc = Integer.parseInt(text_count.getText().toString());
					tc--;
					// A count of 0 would become -1, which is never sent, so the quantity cannot
					// drop below zero.
					if (tc >= 0) {
						editShopcard("", "",
								(String) data.get(position).get("id"), skuid,
								tc + "");
					}
				}
			});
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
