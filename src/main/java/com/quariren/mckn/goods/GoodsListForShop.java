/*
 * Activity that lists one merchant's goods in one category, paged with pull-to-refresh. The
 * merchant and category ids come from the launch intent. load requests page pagindex, flattens
 * each goods entry into a map in dataList and refreshes the adapter built in init. Pulling down
 * resets to page 1 and replaces the list, pulling up appends the next page, and reaching the last
 * page turns pull-up off. Rows whose "ats" is "1" go to seckill through their button; other rows
 * can open the detail screen or the add-to-cart popup.
 */
package com.quariren.mckn.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.SeckillUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListForShop extends BaseActivity {
	private static final String ARG_POSITION = "position";

	private int position;
	
	private PullToRefreshListView listview;
	
	private int[] typeIds = new int[]{12,22,31};
	/**
	 * 商户ID
	 */
	public String spid;
	/**
	 * 分类ID
	 */
	public String tpid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_for_shop);
		
		// Both ids are sent with every page request; spid is also passed to the seckill call.
		spid = getIntent().getStringExtra("spid");
		tpid = getIntent().getStringExtra("tpid");
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH allows pull-up paging until load finds the last page and narrows it to
		// PULL_FROM_START.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 so processResp clears dataList, and pull-up is re-enabled in case
				// the last page had turned it off.
				pagindex = 1;
				listview.setMode(Mode.BOTH);
				load();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Requests pagindex, which processResp already advanced past the last page
				// received.
				load();
			}
		});
		setTopText(getIntent().getStringExtra("name"));
		
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// init must come first because load's callback calls adapter.notifyDataSetChanged.
		init();
		load();
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View layout,
					int position, long arg3) {
				
				
				// Click positions run one ahead of dataList, so position 1 is dataList index 0.
				// Seckill rows open nothing here.
				if(!dataList.get(position-1).get("ats").equals("1")){
					Intent intent = new Intent(GoodsListForShop.this, GoodsInfoActivity.class);
					intent.putExtra("id", (String)dataList.get(position-1).get("id"));
					intent.putExtra("atid",(String)dataList.get(position-1).get("atid"));
					startActivity(intent);
				}
			}
		});
	}
	
	private void init(){
		// Keys bind to view ids by index: gpurl to icon, gdn to name, spec to type, then cp, pp
		// and sovl to their same-named views.
		adapter = new MyBaseAdapter(GoodsListForShop.this, dataList, 
				R.layout.shopinfo_item1_item_row, 
				new String[]{"gpurl","gdn","spec","cp","pp","sovl"}, 
				new int[]{R.id.icon,R.id.name,R.id.type,R.id.cp,R.id.pp,R.id.sovl}){

			@Override
			public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
				
				try {
					// A failure here is logged so the cart button below is still wired.
					GoodsFootUtil.set(view, (String)data.get(position).get("ats"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
				TextView add_card = (TextView)view.findViewById(R.id.add_card);
				// A seckill row passes its first SKU's id, so a row without SKUs does nothing.
				// Other rows open the cart popup with the unformatted price "ccp".
				if(data.get(position).get("ats").equals("1")){
					add_card.setText("去秒杀");
					add_card.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							List<typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>)data.get(position).get("typeEntitys");
							if(typeEntitys.isEmpty())return;
							SeckillUtil.loadGoodsList(spid, typeEntitys.get(0).id,
									(String)data.get(position).get("atid"), GoodsListForShop.this);
							
						}
					});
				}
				else{
					add_card.setText("加入购物车");
					add_card.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Passes the raw price "ccp" and the row's SKU list. A normal goods
							// row has no "atid" key and load never stores "tcp", so those arrive
							// as null.
							new PopForGoodsList().showPop((String)data.get(position).get("ccp"), 
									(List<typeEntity>) data.get(position).get("typeEntitys"),(String)data.get(position).get("atid"),
									(String)data.get(position).get("gdn"),(String)data.get(position).get("gpurl"),
									(String)data.get(position).get("tcp"),(String)data.get(position).get("id"), GoodsListForShop.this, null);
						}
					});
				}
				
			}
			
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	
	MyBaseAdapter adapter;
	
	/**
	 * Next page to request: starts at 1 and is incremented after each page whose result is 0.
	 */
	int pagindex = 1;
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private void load(){
		new DataUtil().GetGoodsList4Merchant(spid,tpid,pagindex+"", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil
						.showProgressDialog(GoodsListForShop.this, "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				// Dialog and refresh indicator end before parsing, so they close even when parsing
				// fails.
				dialog.dismiss();
				listview.onRefreshComplete();
				// The clear happens before the result is checked, so a first page with a nonzero
				// result leaves the list empty.
				if(pagindex == 1)
					dataList.clear();
				
				JSONObject obj = null;
				try {
					obj = new JSONObject(resp);
					int result = obj.getInt("result");
					if (result == 0) {
						obj = obj.getJSONObject("data");
						
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// "pcnt" is the page count: with pcnt 3, loading page 3 gives 3 >= 3,
						// pull-up is turned off and pagindex becomes 4.
						if(pagindex >= _pgi.getInt("pcnt")){
							listview.setMode(Mode.PULL_FROM_START);
						}
						
						pagindex++;
						
						JSONArray array = obj.getJSONArray("_gdlst");
						
						for(int i=0;i<array.length();i++){
							Map<String,Object> tm = new HashMap<String, Object>();
							try {
								tm.put("atid", array.getJSONObject(i).get("atid"));
							} catch (Exception e) {//正常商品没有atid字段
							}
							// A missing required field here throws to the outer catch, which ends
							// the page but keeps rows already added.
							tm.put("id", array.getJSONObject(i).get("gdid"));
							tm.put("gpurl", array.getJSONObject(i).get("gpurl"));
							
							tm.put("gdn", array.getJSONObject(i).get("gdn"));
							tm.put("spec", array.getJSONObject(i).get("spec"));
							
							// Display price, e.g. cp 12.5 and unit kg give "￥12.5/kg"; "ccp" below
							// keeps the raw cp for the popup.
							tm.put("cp", "￥"+array.getJSONObject(i).get("cp")+"/"+array.getJSONObject(i).get("unit"));
							
							tm.put("pp", "￥"+array.getJSONObject(i).get("pp")+"/"+array.getJSONObject(i).get("unit"));
							tm.put("ats", array.getJSONObject(i).get("ats"));
							tm.put("ccp", array.getJSONObject(i).get("cp"));
							
							try {
								tm.put("sovl", "月销量:"+array.getJSONObject(i).get("svol"));
							} catch (Exception e) {
							}
							
							//规格列
							List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
							// If an SKU fails to parse, the SKUs read before it are kept and the
							// row is still added.
							try {
								JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
								for(int j=0;j<_skulst.length();j++){
									typeEntity entity = new typeEntity();
									entity.id = _skulst.getJSONObject(j).getString("skuid");
									entity.cp = _skulst.getJSONObject(j).getString("cp");
									entity.mp = _skulst.getJSONObject(j).getString("mp");
									entity.name = _skulst.getJSONObject(j).getString("skun");
									entity.stock = _skulst.getJSONObject(j).getInt("stock");
									entity.unit = _skulst.getJSONObject(j).getString("unit");
									typeEntitys.add(entity);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							
							tm.put("typeEntitys", typeEntitys);
							dataList.add(tm);
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// An empty list shows the no-data background with a transparent divider; otherwise
				// the list gets full width, no padding and a white background.
				if(dataList.size() == 0){
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
					listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				}
				else{
					LayoutParams params = listview.getRefreshableView().getLayoutParams();
					params.width = LayoutParams.FILL_PARENT;
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(params);
					
					listview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
				
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				// pagindex is unchanged on failure, so the next pull requests the same page again.
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, GoodsListForShop.this);
	}
}
