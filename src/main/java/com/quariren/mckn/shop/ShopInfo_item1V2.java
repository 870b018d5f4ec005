/*
 * Fragment screen for one shop's goods: top tabs, a left category list and a right goods list that
 * follow each other, plus an ad banner and cart quantity controls. onCreateView builds the views
 * once, and loadData fetches the shop page by the "id" argument. The response is handed to
 * GoodsInfo_V2, which supplies the tab titles, the rows for each tab and the category start rows.
 * Cart quantities live in the shared GoodsFuns.countMap and scidMap. getCount and editShopcard
 * rebuild those maps, and the row binder reads them. Drag distances on the goods list are
 * forwarded to the host ShopActivity through OnScrollListener.
 */
package com.quariren.mckn.shop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.control.hidetop.OnScrollListener;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item1V2 extends ShopInfo_item_top {

	/**
	 * Created in setV2View and filled in loadData. It is the only source for tab titles, goods
	 * rows and left category rows.
	 */
	GoodsInfo_V2 goodsInfo_V2;
	PagerSlidingTabStrip_new tabs;
	MyBaseAdapter leftAdapter;
	ListView leftlistview, rightlistview;

	private OnScrollListener scrollListener = null;

	/**
	 * Shop id taken from the fragment arguments. It is sent with the page request and as the shop
	 * id in cart edits, and it is set as the root view's tag.
	 */
	String id;

	private View rootView;

	/**
	 * Page number sent with the request. It starts at 1 and rises after each successful load, and
	 * only page 1 clears the goods list.
	 */
	int pagindex = 1;

	private List<JsonEntity> topImgList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is cached, so recreating the view reuses it without reloading.
		// setV2View must run before loadData, because the response handler uses leftAdapter and
		// tabs.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item1_v2, null);

			id = getArguments().getString("id");

			initListview(rootView);
			setV2View(rootView);
			loadData();
		}

		// 缓存的view需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The cast requires the host activity to be a ShopActivity. Otherwise this throws
		// ClassCastException.
		scrollListener = (ShopActivity) getActivity();      //接口初始化
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 设置tag值就是传入的ID
		getView().setTag(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so totals and quantities changed on other screens are shown again.
		GoodsInfo_bottom.set(getActivity(),	getView()	);
		getCount();
	}

	private void loadData(){
		new DataUtil().GetShopHomeV2(id, pagindex+"", new TaskCallback(){
			// Created in start and dismissed in processResp or fail.
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil
						.showProgressDialog(getActivity(), "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// The result is compared as the string "0" here, while the cart callbacks read
					// it with getInt.
					if(obj.getString("result").equals("0")){
						obj=obj.getJSONObject("data");
						obj.getJSONObject("_pgi");
						JSONArray array=obj.getJSONArray("_gdlst");
						// Category titles are rebuilt on every load, so leftData is always
						// cleared, while goods rows are cleared only on the first page.
						if(pagindex==1){
							listviewData.clear();
						}
						leftData.clear();
						pagindex++;
						goodsInfo_V2.initListview(getView(), array);
						tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
						// Resets the highlighted category and the tracked first visible row, so
						// the left list starts at its first entry.
						index = 0;
						rightIndex = 0;
						// After a load, both lists show the fixed 全部 tab, whatever tab was
						// selected before.
						listviewData.addAll(goodsInfo_V2.getEntityByIdn("全部"));
						leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
						leftAdapter.notifyDataSetChanged();
						// The ad list is rebuilt on each load. The inner try swallows any error,
						// so a missing or malformed _adlst keeps the entries parsed so far and the
						// banner is still set.
						topImgList=new ArrayList<JsonEntity>();
						try{

							array = obj.getJSONArray("_adlst");
							for (int i = 0; i < array.length(); i++) {
								JsonEntity tenty=new JsonEntity();
								JSONObject tobj = array.getJSONObject(i);
								tenty.setId(tobj.getString("adid"));
								tenty.setName(tobj.getString("adn"));
								tenty.setType(tobj.getString("adtp"));
								tenty.setUrl(tobj.getString("adp"));
								// adtp chooses the target field: "0" takes adurl, "1" takes adsid
								// and "2" takes adgid. Any other type leaves the target unset.
								if (tenty.getType().equals("0")) {
									tenty.setTarget(tobj.getString("adurl"));
								} else if (tenty.getType().equals("1")) {
									tenty.setTarget(tobj.getString("adsid"));
								} else if (tenty.getType().equals("2")) {
									tenty.setTarget(tobj.getString("adgid"));
								}

								topImgList.add(tenty);
							}

						}catch(Exception e){

						}

						//设置头部图片广告；
						initTopView(rootView, topImgList);
						// Binds the banner to the activity's pager.
						mViewFlow.setViewPager(((ShopActivity) getActivity()).pager);
					}

				} catch (JSONException e) {
					Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				// Cart counts are fetched only when goods exist. The goods adapter is refreshed in
				// every case, including after a JSON error.
				if(listviewData.size() != 0){
					getCount();
				}
				listviewAdapter.notifyDataSetChanged();
			}
			@Override
			public void fail() {
				// On failure only the dialog is closed, and the lists keep their previous rows.
				dialog.dismiss();
			}

		}, getActivity());
	}
	/**
	 * 初始化右侧商品列表
	 */
	protected void initListview(View v) {
		// The adapter and its listeners are built once. The touch listener below is attached again
		// on every call.
		if(rightlistview ==null)
		{
			rightlistview = (ListView) v.findViewById(R.id.rightlistview);
			// Keys bind to view ids in order, for example gpurl to icon, gdn to name and spec to
			// type.
			listviewAdapter = new MyBaseAdapter(getActivity(), listviewData,
					R.layout.shopinfo_item1_item_row_v2, new String[] {
					"gpurl", "gdn","spec", "cp", "pp",
					"skun", "sovl" }, new int[] { R.id.icon, R.id.name,R.id.type,
					R.id.cp, R.id.pp, R.id.skun, R.id.sovl }) {

				@Override
				public void iniview(View view, final int position,
									final List<? extends Map<String, ?>> data) {
					/**ats等于1的时候 有活动*/
					try {
						// Any error from a missing or odd ats value is swallowed here. Later lines
						// still call equals on it.
						GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
					} catch (Exception e) {
					}
					// Quantity buttons are bound first. GoodsList.initView then receives the
					// shared countMap to show cart quantities.
					setCountButtons(view,position,listviewData,getActivity());
					GoodsList.initView(view, (Map<String, Object>) data.get(position),
							GoodsFuns.countMap);

					TextView count_txt = (TextView) view.findViewById(R.id.count_txt);
					LinearLayout count_lay =
							(LinearLayout) view.findViewById(R.id.count_lay);
					// The count badge appears only when the row map has a "count" entry.
					if(data.get(position).get("count")!=null){
						count_lay.setVisibility(View.VISIBLE);
						count_txt.setText((String) data.get(position).get("count"));
					}else{
						count_lay.setVisibility(View.GONE);
					}
					final TextView add_card = (TextView) view.findViewById(R.id.add_card);
					// For activity rows, state sets the button label and icon: "1" running, "0"
					// not started, "2" already joined, "3" sold out, "4" ended.
					if (data.get(position).get("ats").equals("1")) {
							ImageView state_icon = (ImageView) view.findViewById(R.id.state_icon);

							final String state = (String) data.get(position).get("state");
							state_icon.setVisibility(View.VISIBLE);

							//加载需要参加的活动标签；
							if (state.equals("1")) {
								add_card.setText("去秒杀");
								add_card.setBackgroundResource(R.drawable.but_add1);
								state_icon.setBackgroundColor(0xFFFFFF);
							} else if(state.equals("0")) {
								add_card.setText("未开始");
								add_card.setBackgroundResource(R.drawable.but_buy2);
								state_icon.setBackgroundResource(R.drawable.bg_sell4);
							} else if(state.equals("2")) {
								add_card.setText("已秒杀");
								add_card.setBackgroundResource(R.drawable.but_buy2);
								state_icon.setBackgroundResource(R.drawable.bg_sell6);
							} else if(state.equals("3")) {
								add_card.setText("已售罄");
								add_card.setBackgroundResource(R.drawable.but_buy2);
								state_icon.setBackgroundResource(R.drawable.bg_sell);
							} else if(state.equals("4")) {
								add_card.setText("已结束");
								add_card.setBackgroundResource(R.drawable.but_buy2);
								state_icon.setBackgroundResource(R.drawable.bg_sell5);
							}
							add_card.setOnClickListener(new View.OnClickListener() {
								@SuppressWarnings("unchecked")
								@Override
								public void onClick(View v) {
									// Only state "1" opens the flash-sale flow. Every other state
									// shows a message, and any unknown state does nothing.
									if(state.equals("1")){
										// Requires a non-empty typeEntitys list, because get(0)
										// throws on an empty one. The first SKU id and atid are
										// passed on with the shop id.
										List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
										String skuid = typeEntitys.get(0).id;
										String atid = ((Map<String, String>) data.get(position)).get("atid");
										SeckillUtil.loadGoodsList(id,skuid,atid,getActivity());
									}else if(state.equals("0")){
										Toast.makeText(getActivity(), "活动未开始" , Toast.LENGTH_SHORT).show();

									}else if(state.equals("4")){
										Toast.makeText(getActivity(), "活动已结束 " , Toast.LENGTH_SHORT).show();
									}
									if(state.equals("2")){
										Toast.makeText(getActivity(), "一个时段只能参加一次哦" , Toast.LENGTH_SHORT).show();
									}else if(state.equals("3")){
										Toast.makeText(getActivity(), "商品已售罄" , Toast.LENGTH_SHORT).show();
									}
								}
							});
					} else {
						((ImageView) view.findViewById(R.id.state_icon)).setVisibility(View.GONE);
						add_card.setText("加入购物车");
						add_card.setBackgroundResource(R.drawable.but_add1);
						add_card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads from listviewData rather than from data. Both are the same
								// list, since the adapter was built on listviewData. Price, SKUs,
								// activity id, name, image, tcp and goods id go to the popup.
								new PopForGoodsList().showPop((String) listviewData.get(position).get("ccp"),
										(List<ShopcardAdapter.typeEntity>) listviewData.get(position)
												.get("typeEntitys"),
										(String) listviewData.get(position).get("atid"),
										(String) listviewData.get(position).get("gdn"),
										(String) listviewData.get(position).get("gpurl"),
										(String) listviewData.get(position).get("tcp"),
										(String) listviewData.get(position).get("id"),
										getActivity(),ShopInfo_item1V2.this.getView());

							}
						});
					}
				}
			};
			listviewAdapter.setViewBinder();
			rightlistview.setAdapter(listviewAdapter);

			rightlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 判断是否是一元秒杀商品，不是则显示商品详情
					if(!listviewData.get(position).get("ats").equals("1")){
						String goodsId = (String) listviewData.get(position).get("id");
						GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(),getView(),listviewAdapter);
					}
				}
			});
			rightlistview.setOnScrollListener(new PauseOnScrollListener(App
					.get().imageLoader, true, false) {

				/**
				 * 右侧listview（商品）滑动级联左侧显示
				 */
				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {
					super.onScrollStateChanged(view, scrollState);
					// On idle, picks the last category whose start row is at or before the first
					// visible row. Example: start rows 0, 5 and 12 with first visible row 7 give
					// index 1.
					if (scrollState == SCROLL_STATE_IDLE) {

						// 获取某个分区上面的索引
						for (int i = 0; i < leftData.size(); i++) {
							// "index" is stored as text, so a non-numeric value throws
							// NumberFormatException here.
							int countIndex = Integer.parseInt(leftData.get(i)
									.get("index"));
							if (rightIndex >= countIndex) {
								index = i;
							}
						}
						leftAdapter.notifyDataSetChanged();
						leftlistview.setSelection(index);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {

					super.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);

					// Recorded on every scroll and read only when scrolling stops.
					rightIndex = firstVisibleItem;

				}
			});
		}
		// deltaY is measured from the press point, not from the last move, so it grows during a
		// drag. Example: down at 400 and move to 350 gives 50 and ifUp true. Returning false lets
		// the list keep scrolling.
		rightlistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final float y = event.getY();
				//判断手势滑动上下滑
				switch (event.getAction()) {
					//把当前的Y作为初始值
					case MotionEvent.ACTION_DOWN:
						mStartY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						final float deltaY = mStartY - y;
						if (deltaY > 0) {
							ifUp = true;
						} else {
							ifUp = false;
						}

						if(scrollListener != null){
							scrollListener.onScroll((int)deltaY);
						}
						break;
				}
				return false;
			}
		});

		listviewAdapter.notifyDataSetChanged();

	}

	/**
	 * The parameter index shadows the field, which is why the field is reached through
	 * ShopInfo_item1V2.this. Both lists are rebuilt for the clicked tab title and scrolled back to
	 * the top.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener=new PagerSlidingTabStrip_new.OnTabClickListener(){

		@Override
		public void click(int index) {

			listviewData.clear();
			leftData.clear();
			ShopInfo_item1V2.this.index = 0;
			rightIndex = 0;
			listviewData.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			listviewAdapter.notifyDataSetChanged();
			leftlistview.setSelection(0);  //定位到第零个
			rightlistview.setSelection(0); //定位到第零个

		}
	};
	/**
	 * Each map is one goods row. It is shared by the adapter, the click handlers and
	 * setCountButtons.
	 */
	protected MyBaseAdapter listviewAdapter;
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	/** 判断是否是上下状态，向上为true，向下为false */
	private boolean ifUp = true;
	/** 手指滑动listView的起始Y坐标 */
	float mStartY = 0;
	float mLastY = 0;
	/**
	 * Creates the parser and builds the left category list, whose highlight follows the field
	 * index.
	 */
	private void setV2View(View v) {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) v.findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) v.findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(getActivity(), leftData,
				R.layout.classify_left_item, new String[] { "name" },

				new int[] { R.id.name }) {
			@Override
			public void iniview(View view, int position,
								List<? extends Map<String, ?>> data) {
				// The selected row gets the highlight drawable and padding in density units.
				// Example: with DENSITY 2, the padding is 20 px on the sides and 30 px on top and
				// bottom.
				if (position == index)

				{
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY),
							(int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0xFFFFFF);
				}
			}

		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Jumps the goods list to the category's start row and moves the highlight there.
				// The next idle scroll recomputes the highlight from the visible row.
				int countIndex = Integer.parseInt(leftData.get(position)
						.get("index"));
				rightlistview.setSelection(countIndex);
				index = position;
				leftAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Each entry has "name" for display and "index", the category's start row in listviewData,
	 * stored as text.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	/**
	 * index is the highlighted left row, and rightIndex is the first visible goods row.
	 */
	int index = 0;
	int rightIndex = 0;

	/**
	 * Fetches the cart summary and rebuilds the shared maps from skuid to qut and from gdid to
	 * scid. The maps are cleared first, so items removed from the cart drop out. JSON errors leave
	 * the maps as they were, unless they were already cleared.
	 */
	private void getCount() {
		new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						JSONObject obj1;
						obj = obj.getJSONObject("data");
						JSONArray array1 = obj.getJSONArray("_gdlst");
						GoodsFuns.countMap.clear();
						GoodsFuns.scidMap.clear();
						for (int i = 0; i <array1.length() ; i++) {
							obj1=array1.getJSONObject(i);
							GoodsFuns.countMap.put(obj1.getString("skuid"), obj1.getString("qut"));
							GoodsFuns.scidMap.put(obj1.getString("gdid"), obj1.getString("scid"));
						}
						// The refresh runs only once the adapter exists and the list has rows.
						if(listviewAdapter != null){
							if(listviewData.size() > 0){
								listviewAdapter.notifyDataSetChanged();}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				// On failure the maps keep their previous contents.
				System.out.println();
			}
		}, getActivity());

	}

	/**
	 * Uses the first SKU of the row. Plus sends the field's number plus one as the new total.
	 * Minus sends the number minus one only if that is at least 0, so minus at 0 sends nothing.
	 * Flash-sale rows only show a message. A non-numeric field throws on parse.
	 */
	private void setCountButtons(View view, final int position, final List<Map<String, Object>> data, final Context context) {
		ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		@SuppressWarnings("unchecked")
		final List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
		final String skuid=typeEntitys.get(0).id;
		final EditText text_count = (EditText) view.findViewById(R.id.text_count1);
		final String s = (String) data.get(position).get("ccp");
		String name = typeEntitys.get(0).name;
		if(!data.get(position).get("ats").equals("1")){
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tc=Integer.parseInt(text_count.getText().toString());
					tc++;
					// No activity id is sent, and the shop id is passed as spid.
					editShopcard("", id,(String) data.get(position).get("id"),skuid,tc+"");
				}
			});
		}else{
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
				}
			});
		}
		if(!data.get(position).get("ats").equals("1")) {
			pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tc = Integer.parseInt(text_count.getText().toString());
					tc--;
					if (tc >= 0) {
						editShopcard("", id, (String) data.get(position).get("id"), skuid, tc + "");
					}
				}
			});
		}else{
			pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sends the absolute quantity with a fixed "1" argument. On success it updates the bottom bar
	 * with tolmny, tolqut and devmny, then rebuilds the shared maps the same way getCount does.
	 */
	private void editShopcard(String atid,String spid,String gid,String skuid,String qutity){
		System.out.println(qutity);
		new DataUtil().EditShoppingCartV2(atid,spid,gid,skuid,qutity,"1",new TaskCallback(){
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil
						.showProgressDialog(getActivity(), "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						obj=obj.getJSONObject("data");
						GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), obj.getString("devmny"), getActivity(), getView(),true);
						JSONArray array1 = obj.getJSONArray("_gdlst");
						GoodsFuns.countMap.clear();
						GoodsFuns.scidMap.clear();
						for (int i = 0; i <array1.length() ; i++) {
							// obj is reused as the loop variable, which is safe because the totals
							// were already read from the data object above.
							obj=array1.getJSONObject(i);
							GoodsFuns.countMap.put(obj.getString("skuid"), obj.getString("qut"));
							GoodsFuns.scidMap.put(obj.getString("gdid"), obj.getString("scid"));
						}
						listviewAdapter.notifyDataSetChanged();
					}else{
						// On a non-zero result, "data" is shown as the message text.
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		},getActivity());
	}

}
