/*
 * Shows one product's detail page and lets the user choose a variant, add it to the cart or buy it
 * at once, follow or unfollow it, and read paged reviews. onCreate wires the views and listeners,
 * then load() fetches the detail, fills typeEntitys and picks the starting index current.
 * addTypeView(), choseType() and the popup's addTypeViewForPop() and choseTypepop() all read and
 * write that shared current index, and the cart, seckill-cart and one-key-buy requests send the
 * variant it points to. Reviews go into listviewData through loadList(), which pages with pagindex
 * and ends the list with an empty map entry.
 */
package com.quariren.mckn.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.order.OrderForSubmit;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.shopingcard.ShopCardActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.Utility;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoActivity extends TopView implements OnClickListener{
	TextView name,des,count,cp,pp,active_tv,active_tv1;
	
	WebView webview;
	LinearLayout type_lay,shop_lay,kefu_lay;
	TextView choose_detail,choose_apprise,stock;
	ListView listview;
	MyBaseAdapter adapter;
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Product id taken from the launching intent; load, loadList, addShopcard and mark all send
	 * it.
	 */
	String id;
	/**
	 * Defaulted to "" in onCreate when the intent has none, so the requests that pass it never get
	 * null.
	 */
	String atid;
	String sku_atid;
	String gpurl;
	List<JsonEntity> topImgList;
	String seck_skuid;
	ImageView mark_img,pop_bg;
	/**
	 * "1" means the product is followed; set from the detail response and flipped by mark().
	 */
	private String hasmk = "1";
	String spid;
	/**
	 * Cached text for the kd_info dialog; filled on the first tap so later taps show it without a
	 * new request.
	 */
	private String kd_text;
	String sptel;

	LinearLayout kd_info;
	Button onekey_buy,add_shopcard;
	/**
	 * When true, the one-key-buy button is greyed and ignores taps, and cart adds go through
	 * AddShoppingCart4SecKill until that request returns.
	 */
	private boolean isSeckill = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		setTopText("商品详情");
		// BOTH lets the user pull down to reload reviews from page one and pull up to fetch the
		// next page.
		pull_refresh_scrollview.setMode(Mode.BOTH);

		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting to 1 makes loadList clear the old reviews instead of dropping the
				// trailing empty entry and appending.
				pagindex = 1;
				loadList();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadList();
			}
		});
		
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setRightButton(R.drawable.titlebar7, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the cart screen and closes this one, so Back from the cart does not return
				// here.
				startActivity(new Intent(GoodsInfoActivity.this, ShopCardActivity.class));
				finish();
			}
		});
		isSeckill = getIntent().getBooleanExtra("isSeckill", false);
		seck_skuid = getIntent().getStringExtra("seck_skuid");
		atid = getIntent().getStringExtra("atid");
		sku_atid = getIntent().getStringExtra("sku_atid");
		if (atid == null){
			atid = "";
		}
		onekey_buy = (Button)findViewById(R.id.onekey_buy);
		mark_img = (ImageView)findViewById(R.id.mark_img);
		shop_lay = (LinearLayout)findViewById(R.id.shop_lay);
		kefu_lay = (LinearLayout)findViewById(R.id.kefu_lay);
		if (isSeckill){
			// Only the colour changes here; the click listener below is what blocks the buy for
			// seckill items.
			onekey_buy.setBackgroundColor(0xff999999);
		}
		pop_bg = (ImageView)findViewById(R.id.pop_bg);
		add_shopcard = (Button)findViewById(R.id.add_shopcard);
		name = (TextView)findViewById(R.id.name);
		des = (TextView)findViewById(R.id.des);
		cp = (TextView)findViewById(R.id.cp);
		pp = (TextView)findViewById(R.id.pp);
		count = (TextView)findViewById(R.id.count);
		active_tv = (TextView)findViewById(R.id.active_tv);
		active_tv1 = (TextView)findViewById(R.id.active_tv1);
		webview = (WebView)findViewById(R.id.webview);
		type_lay = (LinearLayout)findViewById(R.id.type_lay);
		choose_detail = (TextView)findViewById(R.id.choose_detail);
		stock = (TextView)findViewById(R.id.stock);
		choose_apprise = (TextView)findViewById(R.id.choose_apprise);
		listview = (ListView)findViewById(R.id.listview);
		kefu_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_DIAL);         
		        // sptel is set only after load() succeeds, so the number in the dial intent
		        // depends on the detail response having arrived.
		        Uri data=Uri.parse("tel:"+sptel);  
		        intent.setData(data);  
		        startActivity(intent);  				
			}
		});
		kd_info = (LinearLayout)findViewById(R.id.kd_info);
		kd_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the cached text when it is non-empty; otherwise fetches it once and caches
				// it for later taps.
				if (kd_text != null && !kd_text.equals("")){
					DialogUtil.showDialogFromConfig(GoodsInfoActivity.this,
							"快递详情", kd_text, "确定",null);
				}else {
					new DataUtil().GetShopNotice(spid, new TaskCallback() {
						
						@Override
						public void start() {
							
						}
						
						@Override
						public void processResp(String resp) {
							try {
								JSONObject obj = new JSONObject(resp);
								if(obj.getString("result").equals("0")){
									// Each "eps" entry becomes one line joined with "\r\n"; an
									// entry missing that key is skipped without stopping the loop.
									JSONArray array = obj.getJSONObject("data").getJSONArray("_eplst");
									kd_text = "";
									for (int i = 0;i < array.length(); i++){
										try {
											kd_text +=array.getJSONObject(i).getString("eps")+"\r\n";
										} catch (Exception e) {
										}
									}
								}
							} catch (JSONException e) {
								
							}
							// Shown after the request whatever the result code, so the dialog
							// shows whatever kd_text holds at that point.
							DialogUtil.showDialogFromConfig(GoodsInfoActivity.this,
									"快递详情", kd_text, "确定",null);
						}
						
						@Override
						public void fail() {
							
						}
					}, GoodsInfoActivity.this);
				}
			}
		});
		shop_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsInfoActivity.this,ShopActivity.class);
				intent.putExtra("id", spid);
				startActivity(intent);
				// Passes spid to the shop screen and closes this page.
				finish();
				
			}
		});
		id = getIntent().getStringExtra("id");
		// Runs after the intent id is read, since the detail request sends it.
		load();
		add_shopcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopwindow();
				// buy_type is read only when submit is tapped in the popup, so setting it after
				// showPopwindow still takes effect; 0 means add to cart.
				buy_type = 0;
			}
		});
		onekey_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Seckill items ignore this button entirely, so no popup opens and buy_type stays
				// unchanged.
				if (!isSeckill){
					showPopwindow();
					buy_type = 1;
				}
			}
		});
		// The key and id arrays are paired by position: "userp" binds to R.id.icon, "usern" to
		// name, "rvtime" to time and "rvc" to content.
		adapter = new MyBaseAdapter(this, listviewData, R.layout.apprise_item, new String[]{"userp","usern","rvtime","rvc"}, new int[]{R.id.icon,R.id.name,R.id.time,R.id.content}){
			@Override
			public void iniview(View view,final int position, final List<? extends Map<String,?>> data) {
				final LinearLayout star_lay = (LinearLayout)view.findViewById(R.id.star_lay);
				BootstrapCircleThumbnail thumbnailThree = (BootstrapCircleThumbnail)view.findViewById(R.id.thumbnailThree);
				ImageView view1 = (ImageView)view.findViewById(R.id.icon);
				// Only real reviews carry "userc"; the empty map that loadList appends last lacks
				// it, so that row hides its stars and thumbnail.
				if (listviewData.get(position).get("userc") != null){
					star_lay.setVisibility(View.VISIBLE);
					final StarBar room_ratingbar = (StarBar) view.findViewById(R.id.room_ratingbar);
					ImageView img1 = (ImageView)view.findViewById(R.id.img1);
					ImageView img2 = (ImageView)view.findViewById(R.id.img2);
					ImageView img3 = (ImageView)view.findViewById(R.id.img3);
					ImageView img4 = (ImageView)view.findViewById(R.id.img4);
					ImageView img5 = (ImageView)view.findViewById(R.id.img5);
					ImageView[] images = {img1,img2,img3,img4,img5}; 
					float rating = 0;
					try {
						// The score is halved onto the five-star bar, for example "8" gives 4.0
						// stars; a non-numeric score falls back to 0.
						rating = Float.parseFloat((String) listviewData.get(position).get("rvs"))/2;
						room_ratingbar.setRating(rating);
					} catch (NumberFormatException e) {
						room_ratingbar.setRating(0);
					}
					
					List<String> tlist = (List<String>) listviewData.get(position).get("imgs");
					// All five slots are hidden first so a recycled row never keeps images from an
					// earlier review.
					for (ImageView img : images) {
						img.setVisibility(View.GONE);
					}
					// Each picture URL fills the next slot in order, so a review's pictures map
					// one-to-one onto img1 through img5.
					for (int i = 0 ; i<tlist.size();i++){
						images[i].setVisibility(View.VISIBLE);
						((App)getApplication()).display(images[i], tlist.get(i));
					}
				}else {
					thumbnailThree.setVisibility(View.GONE);
					star_lay.setVisibility(View.GONE);
				}
				
			};
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The trailing empty entry has no "imgs", so tapping it opens nothing; rows
				// without pictures are skipped the same way.
				ArrayList<String> tlist = (ArrayList<String>) listviewData.get(position).get("imgs");
				if (tlist != null && tlist.size() > 0){
					Intent intent = new Intent(GoodsInfoActivity.this, ViewDetail.class);
					intent.putStringArrayListExtra("imgs",tlist);
					startActivity(intent);
				}
			}
		});
		choose_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Highlights the detail tab and shows the web description in place of the review
				// list.
				choose_detail.setBackgroundResource(R.drawable.title_bg9);
				choose_detail.setTextColor(Color.WHITE);
				choose_apprise.setBackgroundResource(R.drawable.title_bg8);
				choose_apprise.setTextColor(0xffff4400);
				webview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
		choose_apprise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose_detail.setBackgroundResource(R.drawable.title_bg6);
				choose_apprise.setTextColor(Color.WHITE);
				choose_apprise.setBackgroundResource(R.drawable.title_bg7);
				choose_detail.setTextColor(0xffff4400);
				webview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// Reviews load only the first time this tab is opened with an empty list; later
				// refreshes come from pulling the scroll view.
				if (listviewData.size() == 0)
					loadList();
			}
		});
	}

	private void load() {
		new DataUtil().GetGoodsDetail(id, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				// The progress dialog is created in start and dismissed in both processResp and
				// fail, so each path closes it.
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", "正在加载...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						//预定信息
						LinearLayout pre_content_lay = (LinearLayout)findViewById(R.id.pre_content_lay);
						// Each row keeps "id", "bgdn" and "qut" from one _sublst entry; a parse
						// error stops the loop but keeps the rows already read.
						List<Map<String, String>> sublst = new ArrayList<Map<String,String>>();
						try {
							JSONArray _sublst = obj.getJSONArray("_sublst");
							for (int j = 0 ; j<_sublst.length();j++){
								Map<String, String> sub = new HashMap<String, String>();
								sub.put("id", _sublst.getJSONObject(j).getString("bgdid"));
								sub.put("bgdn", _sublst.getJSONObject(j).getString("bgdn"));
								sub.put("qut", _sublst.getJSONObject(j).getString("qut"));
								sublst.add(sub);
							}
						} catch (Exception e) {
							
						}
						
						if (sublst.size() > 0){
							pre_content_lay.setVisibility(View.VISIBLE);
							LinearLayout content_lay = (LinearLayout)findViewById(R.id.content_lay);
							// Cleared first so a repeated load does not stack duplicate rows in
							// content_lay.
							content_lay.removeAllViews();
							LayoutInflater inflater = LayoutInflater.from(GoodsInfoActivity.this);
							for (Map<String, String> tm :sublst) {
								View v = inflater.inflate(R.layout.preferential_item_row, null);
								TextView name = (TextView)v.findViewById(R.id.name);
								TextView count = (TextView)v.findViewById(R.id.count);
								name.setText(tm.get("bgdn"));
								count.setText(tm.get("qut"));
								content_lay.addView(v);
							}
						}else {
							pre_content_lay.setVisibility(View.GONE);
						}
						
						//调顶图片信息
						topImgList = new ArrayList<JsonEntity>();
						JSONArray array = obj.getJSONArray("_rplst");
						for (int i = 0 ; i < array.length();i++){
							JsonEntity tenty = new JsonEntity();
							tenty.setUrl(array.getJSONObject(i).getString("rpurl"));
							topImgList.add(tenty);
						}
						
						//商品信息
						 array = obj.getJSONArray("_skulst");
						 obj = obj.getJSONObject("_gdi");
						for (int i = 0 ; i < array.length();i++){
							typeEntity entity = new typeEntity();
							entity.id = array.getJSONObject(i).getString("skuid");
							entity.cp = array.getJSONObject(i).getString("cp");
							try {
								// The variant whose price equals the product's current price
								// becomes the starting selection; if several match, the last index
								// wins because the loop keeps going.
								if (entity.cp.equals(obj.getString("cp"))){
									current = i;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							entity.mp = array.getJSONObject(i).getString("mp");
							entity.name = array.getJSONObject(i).getString("skun");
							// getInt makes stock an int so the popup can compare the entered count
							// against it.
							entity.stock = array.getJSONObject(i).getInt("stock");
							entity.unit = array.getJSONObject(i).getString("unit");
							typeEntitys.add(entity);
						}
						name.setText(obj.getString("gdn"));
						des.setText(obj.getString("desc"));
						count.setText(obj.getString("svol"));
						hasmk = obj.getString("hasmk");
						spid = obj.getString("spid");
						sptel = obj.getString("sptel");
						if (hasmk.equals("1")){
							mark_img.setBackgroundResource(R.drawable.lit_icon30);
						}else {
							mark_img.setBackgroundResource(R.drawable.lit_icon29);
						}
						// The follow toggle is enabled only after hasmk has been read from the
						// server, so mark() never flips the default value.
						mark_img.setOnClickListener(GoodsInfoActivity.this);
						if(topImgList.size()>0){
							initTopView(topImgList);
						}
						
						String at = obj.getString("at");
						// "0" or "" hides both badges; otherwise the first of "1", "2", "3" found
						// picks the label, and "5" separately shows active_tv1, so "25" gives the
						// label for "2" plus active_tv1.
						if (at.equals("0") || at.equals("")){
							active_tv.setVisibility(View.GONE);
							active_tv1.setVisibility(View.GONE);
						}else {
							active_tv.setVisibility(View.VISIBLE);
							if(at.indexOf("1")>-1)
								active_tv.setText("一元秒杀");
							else if(at.indexOf("2")>-1)
								active_tv.setText("特价商品");
							else if(at.indexOf("3")>-1)
								active_tv.setText("优惠套餐");
							if(at.indexOf("5")>-1)
								active_tv1.setVisibility(View.VISIBLE);
						}
						// gpurl is kept for the popup's product image.
						gpurl = obj.getString("gpurl");
						webview.loadUrl(obj.getString("despu"));
						// Chips and prices are built only when variants exist, because choseType
						// reads typeEntitys at index current.
						if (typeEntitys.size() > 0){
							addTypeView();
							choseType();
						}
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	private void onekeyBuy(String c) {
		// Uses the variant at current, which the main chips or popup chips may have changed since
		// load.
		typeEntity entity = typeEntitys.get(current);
		new DataUtil().GetBalanceInfo("", atid, entity.id, c, "", "", "", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", "直接购买...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						Intent intent = new Intent(GoodsInfoActivity.this,OrderForSubmit.class);
						// The raw response is handed to the order screen as "json1", and this page
						// closes on success.
						intent.putExtra("json1", resp);
						intent.putExtra("atid", atid);
						startActivity(intent);
						finish();
					}else {
						// On a non-zero result the server's "data" string is shown as the message.
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	
	//秒杀车
    private void AddShoppingCart4SecKill(String c,String sku_atid) {// 添加到购物车
		typeEntity entity = typeEntitys.get(current);
		new DataUtil().AddShoppingCart4SecKill(entity.id,c,seck_skuid,atid,sku_atid, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this,"","添加到购物车...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// Cleared on any server reply, so later adds go through addShopcard and the
				// one-key button starts opening the popup.
				isSeckill = false;
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						Toast.makeText(GoodsInfoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		},this);
	}


	/**
	 * Variants in server order; types and typespop hold one chip per entry at the same index, so
	 * current indexes all three lists.
	 */
	private List<typeEntity> typeEntitys = new ArrayList<typeEntity>();
	private List<TextView> types = new ArrayList<TextView>();
	private List<TextView> typespop = new ArrayList<TextView>();
	private class typeEntity{
		public String cp;
		public String id;
		public String mp;
		public String name;
		public int stock;
		public String unit;
	}
	/**
	 * Index into typeEntitys of the selected variant, shared by the page and the popup.
	 */
	private int current = 0;
	private void addShopcard(String c) {// 添加到购物车
		typeEntity entity = typeEntitys.get(current);
		// Sends the product name shown on screen and the variant's id and name together with the
		// count text.
		new DataUtil().AddShoppingCart(atid,id, name.getText().toString(),entity.id,entity.name,c, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this,"","添加到购物车...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0){
						Toast.makeText(GoodsInfoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		},this);
	}
	
	private void addTypeView() {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// DENSITY scales dp to pixels, so with DENSITY 2.0 the 5dp gap becomes 10px and the 50dp
		// minimum width becomes 100px.
		params.setMargins(0, 0, (int)(Configuration.DENSITY * 5), 0);
		int j = 0;
		for (typeEntity entity : typeEntitys) {
			TextView tv = new TextView(this);
			tv.setMinWidth((int)(Configuration.DENSITY * 50));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2));
			tv.setGravity(Gravity.CENTER);
			// The loop index is copied into a final local so each chip's listener keeps its own
			// position.
			final int tvIndex = j;
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Changes the shared selection and re-renders prices and chip backgrounds on
					// the main page.
					current = tvIndex;
					choseType();
				}
			});
			j++;
			type_lay.addView(tv, params);
			types.add(tv);
		}
	}
	
	private void choseType() {
		typeEntity entity = typeEntitys.get(current);
		// Price and market price are shown with the unit, for example cp "9.9" and unit "kg" gives
		// "￥9.9/kg".
		cp.setText("￥"+entity.cp+"/"+entity.unit);
		pp.setText("￥"+entity.mp+"/"+entity.unit);
		stock.setText(entity.stock+"");
		for (int j = 0; j < types.size(); j++) {
			TextView tv = types.get(j);
			// Exactly one chip, the one at current, gets the selected background; every other chip
			// gets the plain one.
			if (j == current){
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			}else {
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
		
	}
	
	/**
	 * The popup's counterpart of choseType; cp and kc are the popup's own fields, so the main page
	 * text is not touched.
	 */
	private void choseTypepop(TextView cp,TextView kc) {
		typeEntity entity = typeEntitys.get(current);
		cp.setText("￥"+entity.cp+"/"+entity.unit);
		// The kc parameter receives the popup's pp view, so that field shows the stock.
		kc.setText("库存:"+entity.stock);
		for (int j = 0; j < types.size(); j++) {
			TextView tv = typespop.get(j);
			if (j == current){
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			}else {
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
		
	}

	private int buy_type = 0;//1为立即购买
	private void showPopwindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// A fresh popup view is inflated on every call, so chips and count start over each time it
		// opens.
		View view = mLayoutInflater.inflate(R.layout.buy_pop, null);
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		TextView cp = (TextView)view.findViewById(R.id.cp);
		TextView pp = (TextView)view.findViewById(R.id.pp);
		LinearLayout type_lay = (LinearLayout)view.findViewById(R.id.type_lay);
		final ImageButton pop_minus = (ImageButton)view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton)view.findViewById(R.id.pop_add);
		ImageButton close = (ImageButton)view.findViewById(R.id.close);
		final EditText text_count = (EditText)view.findViewById(R.id.text_count);
		Button submit = (Button)view.findViewById(R.id.submit);
		// Set first, then overwritten with the stock once addTypeViewForPop calls choseTypepop.
		pp.setText(name.getText().toString());
		addTypeViewForPop(type_lay,cp,pp);
		((App)getApplication()).display(icon, gpurl);
		final PopupWindow window = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
        window.setFocusable(true);
        // A background drawable plus focusable lets outside touches and Back dismiss the popup, as
        // PopupWindow behaves.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);//设置窗口的退出和进入动画 
        
        
        window.showAtLocation((View) findViewById(R.id.parent_lay), Gravity.BOTTOM, 0, 0);
        
        // pop_bg dims the page while the popup is open and is hidden again by the dismiss
        // listener.
        pop_bg.setVisibility(View.VISIBLE);
		window.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				pop_bg.setVisibility(View.GONE);
			}
		});
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				
			}
		});
		pop_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or non-numeric field counts as 0, so plus gives 1.
				int tc = countOf(text_count);
				tc++;
				text_count.setText(tc+"");
			}
		});
		pop_minus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tc = countOf(text_count);
				tc--;
				// Minus never goes below 1; from an empty field it also yields 1.
				if (tc < 1){
					tc = 1;
				}
				text_count.setText(tc+"");
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typeEntity entity = typeEntitys.get(current);
				int c = countOf(text_count);
				// Rejects counts below 1 and counts above the selected variant's stock, for
				// example 5 against stock 3; only a count in between reaches the server.
				if (c < 1){
					Toast.makeText(GoodsInfoActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();
				}
				else if (c > entity.stock){
					Toast.makeText(GoodsInfoActivity.this, "商品库存不足", Toast.LENGTH_SHORT).show();
				}
				else {
					// Cart adds close the popup right away; one-key buy leaves it open and the
					// activity finishes once the order screen opens.
					if (buy_type == 0){
						if (isSeckill){
							// The raw text is sent, not the parsed count, so input such as "03"
							// passes the checks as 3 but goes out as "03".
							AddShoppingCart4SecKill(text_count.getText().toString(),sku_atid);
						}else {
							addShopcard(text_count.getText().toString());
						}
						window.dismiss();
					}else {
						onekeyBuy(text_count.getText().toString());
					}
				}
				
			}
		});
	}
	/** The popup's count, or 0 when the field is empty or not a whole number. */
	private int countOf(EditText text_count) {
		try {
			return Integer.parseInt(text_count.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	private void addTypeViewForPop(LinearLayout type_lay,final TextView cp, final TextView pp) {
		// Both the chip list and the container are reset so chips from an earlier popup are not
		// reused.
		typespop.clear();
		type_lay.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int)(Configuration.DENSITY * 5), 0);
		int j = 0;
		for (typeEntity entity : typeEntitys) {
			TextView tv = new TextView(this);
			tv.setMinWidth((int)(Configuration.DENSITY * 50));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2),(int)(Configuration.DENSITY * 2));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex = j;
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					current = tvIndex;
					choseTypepop(cp, pp);
				}
			});
			j++;
			type_lay.addView(tv, params);
			typespop.add(tv);
		}
		// Paints the initial selection so the popup opens showing the variant already chosen on
		// the page.
		choseTypepop(cp, pp);
	}

	int pagindex = 1;
	int choose_type = 0;
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String,Object>>();
	/**
	 * Fetches review page pagindex and merges it into listviewData; the request is the same for
	 * pull-down and pull-up, only pagindex differs.
	 */
	private void loadList() {
		new DataUtil().GetEvaluateList(id, pagindex+"", new TaskCallback() {
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				// The refresh indicator is stopped on both success and failure so the scroll view
				// never stays in its loading state.
				pull_refresh_scrollview.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result") == 0){
						JSONArray array = obj.getJSONObject("data").getJSONArray("_rvlst");
						// Page one replaces the list; later pages first drop the empty trailing
						// map added last time, so only one such entry ever sits at the end.
						if(pagindex == 1)listviewData.clear();
						else listviewData.remove(listviewData.size() - 1);
						// Advanced only after a successful reply, so a failed page is requested
						// again on the next pull-up.
						pagindex++;
						for (int j = 0 ; j < array.length();j++){
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("rvc", array.getJSONObject(j).getString("rvc"));
							tm.put("rvs", array.getJSONObject(j).getString("rvs"));
							tm.put("rvtime", array.getJSONObject(j).getString("rvtime"));
							tm.put("usern", array.getJSONObject(j).getString("usern"));
							tm.put("userc", array.getJSONObject(j).getString("userc"));
							tm.put("userp", array.getJSONObject(j).getString("userp"));
							JSONArray imgarray = array.getJSONObject(j).getJSONArray("_rpiclst");
							List<String> tlist = new ArrayList<String>();
							for(int i = 0;i<imgarray.length();i++){
								tlist.add(imgarray.getJSONObject(i).getString("rpurl"));
							}
							tm.put("imgs", tlist);
							listviewData.add(tm);
						}
						// The empty map is the list's last row; iniview hides its rating and
						// stars, and tapping it does nothing.
						listviewData.add(new HashMap<String, Object>());
						adapter.notifyDataSetChanged();
						Utility.setListViewHeightBasedOnChildren(listview);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
				pull_refresh_scrollview.onRefreshComplete();
			}
		}, this);
	}
	private void mark() {
		// The state is flipped before the request so start and processResp show messages for the
		// requested new state.
		if (hasmk.equals("1"))hasmk = "0";
		else {
			hasmk = "1";
		}
			new DataUtil().GoodsHasMark(id, hasmk, new TaskCallback() {
				Dialog dialog;
				
				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this,"",hasmk.equals("1")?"添加关注":"取消关注");
				}
				
				@Override
				public void processResp(String resp) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						if (obj.getInt("result") == 0){
							Toast.makeText(GoodsInfoActivity.this, hasmk.equals("1")?"关注成功":"取消成功", Toast.LENGTH_SHORT).show();
							// The icon is updated only when the server accepts the change.
							if (hasmk.equals("1")){
								mark_img.setBackgroundResource(R.drawable.lit_icon30);
							}else {
								mark_img.setBackgroundResource(R.drawable.lit_icon29);
							}
						}else {
							Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						
					}
				}
				
				@Override
				public void fail() {
					dialog.dismiss();
				}
			}, this);
	}

	@Override
	public void onClick(View v) {
		// Only mark_img is routed here; it is registered as a listener once load() has filled
		// hasmk.
		switch (v.getId()) {
		case R.id.mark_img:
			mark();
			break;

		default:
			break;
		}
	}
}
