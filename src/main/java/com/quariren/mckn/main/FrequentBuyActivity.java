/*
 * Shows the user's frequently bought goods in a pull-to-refresh list and lets them change cart
 * quantities from each row. onCreate builds the adapter, then load fetches the goods and rebuilds
 * dataList as one map per goods. onResume and every successful quantity edit refill the static
 * GoodsFuns.countMap and scidMap from the cart response, and the adapter passes countMap to the
 * row views when drawing. Rows whose ats is "1" open no detail popup, and their plus and minus
 * buttons only show a toast. The list load and each quantity edit show a progress dialog in start
 * and dismiss it in processResp or fail.
 */
package com.quariren.mckn.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;
import com.quariren.mckn.util.GoodsList;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrequentBuyActivity extends BaseActivity{

	/**
	 * Row models keyed by strings; the adapter's from-keys and the click handlers read entries
	 * such as id, ats, ccp and typeEntitys from these maps.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;
	private PullToRefreshListView listview;
	private LinearLayout FrequentBuyLayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frequent_buy_activity);
		setTopText("常购商品");
		setLeftButton(R.drawable.tit_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FrequentBuyLayout = (LinearLayout)findViewById(R.id.FrequentBuyLayout);
		
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		
		init();
		load();	
		// The dataList index is position minus one, so the first goods is clicked at list position
		// 1.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Goods with ats "1" open no detail popup; because load stores "" when ats is
				// missing, equals is not called on null here.
				if(!dataList.get(position-1).get("ats").equals("1")){ 
						String gdId = (String)dataList.get(position-1).get("id");
						GoodsFuns.ShowGoodsPopDetail(gdId,FrequentBuyActivity.this,FrequentBuyLayout,adapter);
				}				
			}
			
		});
	}
	
	public void onResume(){
		super.onResume();
		GoodsInfo_bottom.set(this,FrequentBuyLayout);
		
		// Refreshing cart counts on every resume keeps the quantities shown in rows in step with
		// changes made on other screens.
		getCount();
	}
	

	private void getCount() {
		new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {
			
			@Override
			public void start() {}
			
			@Override
			public void processResp(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Only a result of 0 replaces the maps; any other result or a parse error
					// leaves the previous counts in place.
					if (obj.getInt("result") == 0 ) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_gdlst");
						// Both maps are cleared before refilling, so SKUs no longer in the cart
						// drop out instead of keeping stale quantities.
						GoodsFuns.countMap.clear();
						GoodsFuns.scidMap.clear();
						for (int i = 0; i < array.length(); i++) {
							 obj = array.getJSONObject(i);
							 GoodsFuns.countMap.put(obj.getString("skuid"), obj.getString("qut"));
							 GoodsFuns.scidMap.put(obj.getString("gdid"), obj.getString("scid"));
						}
						// Rows are redrawn only when the adapter exists and has data, since the
						// counts are applied while rows are bound.
						if (adapter != null) {
							if (dataList.size()>0) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {}
			}
			
			@Override
			public void fail() {
				System.out.println();
			}
		}, this);
	}

	@SuppressWarnings("unchecked")
	private void init(){
		// iniview adds the per-row behaviour that the key-to-view binding cannot express: footer
		// state, quantity buttons, cart quantity, rating and the add-to-cart popup.
		adapter = new MyBaseAdapter(this, dataList, R.layout.search_list_row,
				new String[]{"gpurl","gdn","spec","cp","pp","svol"}, 
				new int[]{R.id.icon,R.id.name,R.id.type,R.id.cp,R.id.pp,R.id.svol}){
			@Override
			public void iniview(final View view, final int position, final List<? extends Map<String, ?>> data) {
				try {
					GoodsFootUtil.set(view, (String)data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				StarBar star = (StarBar) view.findViewById(R.id.room_ratingbar);
		
				setCountButtons(view, position, dataList,FrequentBuyActivity.this);
								
				
				GoodsList.initView(view, (Map<String, Object>) data.get(position),GoodsFuns.countMap);
			
				// A missing or non-numeric gdcre leaves the score at 0.
				int gdcre = 0;
				try {
					gdcre = Integer.parseInt(((String) data.get(position).get("gdcre")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Integer division halves the score, so gdcre 7 shows 3 stars and 9 shows 4.
				star.setRating(gdcre/2);
				
				TextView add_card = (TextView)view.findViewById(R.id.add_card);
				add_card.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup receives the raw cp as price along with the SKU list and the
						// goods identifiers, so the user can pick a SKU before adding.
						new PopForGoodsList().showPop((String)data.get(position).get("ccp"), (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys"),
								(String)data.get(position).get("atid"), (String)data.get(position).get("gdn"),(String)data.get(position).get("gpurl")
								,(String)data.get(position).get("tcp"),(String)data.get(position).get("id"), FrequentBuyActivity.this, FrequentBuyLayout);
					}
				});
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		
		// Only pull-down from the start is enabled; both refresh callbacks call load, which
		// replaces the whole list.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				load();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			
				load();
			}
			
		});
		
	}

	private void load(){
		new DataUtil().GetFrequentBuyGoodsList(new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(FrequentBuyActivity.this, "", "正在加载中...");
			}
			
			@Override
			public void processResp(String response) {
				// The refresh indicator and the dialog are closed before parsing, so they end even
				// when the response is malformed.
				listview.onRefreshComplete();
				dialog.dismiss();
				try{
					JSONObject obj = new JSONObject(response);
					if(obj.getInt("result") == 0){
						JSONArray ja = obj.getJSONObject("data").getJSONArray("_gdlst");
						dataList.clear();
						// A JSONException on a row, such as a missing gdid, ends parsing there and
						// keeps the rows already added.
						for(int i =0; i < ja.length(); i++){
							Map<String,Object> tm = new HashMap<String, Object>();
							tm.put("id", ja.getJSONObject(i).get("gdid"));
							tm.put("gpurl", ja.getJSONObject(i).get("gpurl"));
							tm.put("gdn", ja.getJSONObject(i).get("gdn"));
							// ats is optional; a missing value becomes "" so later equals checks
							// read a non-null string.
							try{
								tm.put("ats", ja.getJSONObject(i).get("ats"));
							}catch(Exception e){
								tm.put("ats", "");
							}
							tm.put("atid", ja.getJSONObject(i).get("atid"));
						
							// An empty sales volume is shown as 0 after the label prefix.
							tm.put("svol", "月销量:"+(ja.getJSONObject(i).get("svol").equals("")?"0":ja.getJSONObject(i).get("svol")));
							tm.put("gdcre", ja.getJSONObject(i).get("gdcre"));
							// spec is optional; when spn is missing the map has no spec key.
							try{
								tm.put("spec", ja.getJSONObject(i).get("spn"));
							}catch(Exception e){
							}
							// Prices are shown as currency sign, value, slash and unit, e.g. cp
							// 12.5 with unit kg gives ￥12.5/kg.
							tm.put("cp", "￥"+ja.getJSONObject(i).get("cp")+"/"+ja.getJSONObject(i).get("unit"));
							tm.put("pp", "￥"+ja.getJSONObject(i).get("pp")+"/"+ja.getJSONObject(i).get("unit"));

							// rcp and ccp keep the unformatted price; ccp is what the add-to-cart
							// popup and the price lookup in setCountButtons read.
							tm.put("rcp", ja.getJSONObject(i).get("cp"));
							tm.put("ccp", ja.getJSONObject(i).get("cp"));
							List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
							// A missing or malformed _skulst keeps the SKUs parsed so far,
							// possibly none, and an empty list leaves the row's quantity buttons
							// without handlers.
							try{
								JSONArray skulst = ja.getJSONObject(i).getJSONArray("_skulst");
								for(int j = 0 ; j < skulst.length(); j++){
									ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
									entity.id = skulst.getJSONObject(j).getString("skuid");
									entity.cp = skulst.getJSONObject(j).getString("cp");
									entity.mp = skulst.getJSONObject(j).getString("mp");
									entity.name = skulst.getJSONObject(j).getString("skun");
									entity.stock = skulst.getJSONObject(j).getInt("stock");
									entity.unit = skulst.getJSONObject(j).getString("unit");
									typeEntitys.add(entity);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							tm.put("typeEntitys", typeEntitys);
							// dataList was cleared above, so a reload replaces the rows.
							dataList.add(tm);							
						}
					}
				}catch(JSONException e){
					
				}
				// An empty result shows the no-data background with a transparent divider;
				// otherwise the list is set to full width, no padding and a white background.
				if(dataList.size()==0){
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
					listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				}else{
					ViewGroup.LayoutParams layp = listview.getRefreshableView().getLayoutParams();
					layp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(layp);
					listview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
				// Runs after every response, including one that failed to parse, so the view
				// matches whatever dataList now holds.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				listview.onRefreshComplete();
				dialog.dismiss();
			}
		}, this);
	}
	
	@SuppressWarnings("unchecked")
	private void setCountButtons(final View view,final int position,final List<Map<String, Object>> data,final Context context){
		ImageButton pop_minus = (ImageButton)view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton)view.findViewById(R.id.pop_add);
		final List<ShopcardAdapter.typeEntity> list = (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
		// Quantity buttons act on the first SKU only; a goods with no SKUs gets no count handlers.
		if (list.isEmpty()) {
			return;
		}
		final String skuid = list.get(0).id;
		final EditText text_count = (EditText)view.findViewById(R.id.text_count1);
		//价格
		String s = (String)data.get(position).get("ccp");
		//规格名称
		String name = list.get(0).name;
		// For ats "1" both buttons get handlers that only show a toast, so the cart is never
		// edited from those rows.
		if(!data.get(position).get("ats").equals("1")){
		pop_add.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The new quantity is the displayed count plus one, e.g. 2 becomes 3; the
				// refreshed countMap then reaches GoodsList.initView when rows redraw.
				int i = Integer.parseInt(text_count.getText().toString());
				i++;
				editShopcard("", "", (String)data.get(position).get("id"), skuid, i+"");
			}
		});}else{
			pop_add.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
				Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();								
				}
			});
		}
		
		if(!data.get(position).get("ats").equals("1")){
			
		pop_minus.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(text_count.getText().toString());
				i--;
				// The guard stops requests below zero: count 0 gives -1 and sends nothing, while
				// count 1 sends 0.
				if(i>=0){
					editShopcard("", "", (String)data.get(position).get("id"), skuid, i+"");
				}
			}
		});}else{
			pop_minus.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
				Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();								
				}
			});
		}
	}
	
	/**
	 * Sends a new quantity for one SKU to the cart; both callers here pass empty first two
	 * arguments, and the call always adds the constant "1".
	 */
	private void editShopcard(final String seck_skuid,String spid,final String pdid ,final String skuid,String qua){
		System.out.println(qua);
		new DataUtil().EditShoppingCartV2(seck_skuid, spid, pdid, skuid, qua, "1", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(FrequentBuyActivity.this, "", "");
			}
			
			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try{
					JSONObject obj = new JSONObject(response);
					if(obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						// A successful edit updates the bottom bar's total amount, total quantity
						// and delivery amount from the response.
						GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), 
								obj.getString("devmny"),FrequentBuyActivity.this,FrequentBuyLayout,false);
						
						JSONArray array = obj.getJSONArray("_gdlst");
						// Same rebuild as in getCount, so rows show the quantities the server now
						// holds.
						GoodsFuns.countMap.clear();
						GoodsFuns.scidMap.clear();
						for (int i = 0; i < array.length() ; i++) {
							obj = array.getJSONObject(i);
							GoodsFuns.countMap.put(obj.getString("skuid"), obj.getString("qut"));
							GoodsFuns.scidMap.put(obj.getString("gdid"), obj.getString("scid"));
						}
					
						adapter.notifyDataSetChanged();
					}else{
						// On a non-zero result the data field is shown as a toast message.
						Toast.makeText(FrequentBuyActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
}
