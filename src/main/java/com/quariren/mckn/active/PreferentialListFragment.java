/*
 * Shows one tab of a paged goods list, where the fragment's position picks the server type id,
 * with a top tab strip and a left category list that follow and steer the main pull-to-refresh
 * list. load() requests a page and init(JSONArray) hands it to GoodsInfo_V2, which yields the top
 * titles, the row maps for dataList and the category entries for leftData. The row adapter then
 * binds each map. The shared dataList feeds the adapter, item clicks and the tab listener, while
 * leftindex and rightIndex tie the main list's scroll position to the highlighted category. Cart
 * quantities live in countMap and scidMap, refilled by getCount() on resume and by editShopcard()
 * after plus or minus clicks.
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
import com.quariren.mckn.view.StarBar;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialListFragment extends Fragment{
	  private static final String  ARG_POSITION = "position";  
	  
	  /**
	   * One fragment per tab position 0 to 2, reused by newInstance until destroy() replaces the
	   * array; a position outside that range throws ArrayIndexOutOfBoundsException.
	   */
	  private static PreferentialListFragment[] cache=new PreferentialListFragment[3]; 
	  private PullToRefreshListView listview;
	  /**
	   * Server type id per position: position 0 requests type 12, position 1 requests 22 and
	   * position 2 requests 31.
	   */
	  private int []typeIds={12,22,31};
	  /**
	   * Rows currently shown; the row adapter, the item click handler and the tab listener all
	   * read this same list, so it is changed in place rather than replaced.
	   */
	  List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	  /**
	   * Next page to request; setting it back to 1 marks a refresh, which also makes processResp
	   * clear dataList before adding rows.
	   */
	  int pagindex=1;
	  private int position;  
	  /**
	   * Root view kept across onCreateView calls so the list, adapters and loaded rows survive the
	   * fragment's view being recreated.
	   */
	  private View view;
	  
	  MyBaseAdapter adapter;
	   /**
	    * Drops every cached fragment so the next newInstance call for each position builds a new
	    * one.
	    */
	   public static void destroy(){
			  cache=new PreferentialListFragment[3];
			}
	   public String tid;
		/**
		 * A cached fragment is returned as it is, keeping the tid from its first creation; only a
		 * new fragment gets position and id stored in the arguments that onCreate reads back.
		 */
		public static PreferentialListFragment newInstance(int position,String id,PullToRefreshScrollView scrollView){
			  if(cache[position]==null){
				  PreferentialListFragment f = new PreferentialListFragment();  
			      Bundle b = new Bundle();  
			      b.putInt(ARG_POSITION, position); 
			      b.putString("tid", id); 
			      f.setArguments(b);
				  cache[position] = f;
			  }
		      return cache[position];
			 
		  }
		

		  @Override  
		    public void onCreate(Bundle savedInstanceState) {  
		        super.onCreate(savedInstanceState);  
		       // onCreate runs before onCreateView, so position is set by the time load() indexes
		       // typeIds with it.
		       position = getArguments().getInt(ARG_POSITION);  
		       tid = getArguments().getString("tid");  
				}  

		/**
		 * Restarts paging from page 1; Mode.BOTH turns pull-up loading back on after the last page
		 * switched it off.
		 */
		public void reLoad(String id){
			tid=id;
			pagindex=1;
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			load();
		}
		private LinearLayout ListLayout;
		private LinearLayout EmptyLayout;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View parentView;  
			// A cached view is detached from its old parent first, since a view can have only one
			// parent and adding it again would throw.
			if (view != null) {  
				ViewGroup parent = (ViewGroup) view.getParent();  
				if (parent != null) {
					parent.removeView(view);
				}
				parentView=view;
		    } else {  
		    	parentView = inflater.inflate(R.layout.shop_list_v2, container, false);  
		    	ListLayout=(LinearLayout)parentView.findViewById(R.id.ListLayout);
		    	EmptyLayout=(LinearLayout)parentView.findViewById(R.id.EmptyLayout);
				listview=(PullToRefreshListView)parentView.findViewById(R.id.listview);
				
				// setV2View must run before init() and load() because it builds goodsInfo_V2,
				// leftAdapter and tabs, which init(JSONArray) uses, and sets the list's scroll
				// listener.
				setV2View(parentView);
				
				listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1 and re-enables pull-up, like
						// reLoad(String).
						pagindex=1;
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						load();
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-up requests the page held in pagindex, which the previous
						// processResp already advanced.
						load();
					}
				});
				
				init();
				load();
				
			    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// List positions run one ahead of dataList indices, the same offset used
						// by setSelection(countIndex+1) and by rightIndex; tapping list position 3
						// opens the row at index 2.
						String goodsId=(String)dataList.get(position-1).get("id");
						GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(), PreferentialListFragment.this.view, adapter);
					}
			      });
		    } 
			view=parentView;
			
			return view;
		}
		@Override
		public void onResume() {
			super.onResume();
			// Refreshes the bottom cart bar and the cart counts each time the fragment comes back
			// to the foreground.
			GoodsInfo_bottom.set(getActivity(),view);
			getCount();
		}
		/**
		 * pagindex is not reset here, so this fetches the next page and appends it.
		 */
		public void reLoad(){
			load();
		}
		private void init(){
			 // Binds each row's gpurl, gdn, content, spn, cp, pp and svol values to the matching
			 // views; iniview then adds the cart buttons, the ats-dependent button, the rating and
			 // the sub-item rows.
			 adapter=new MyBaseAdapter(getActivity(),dataList,R.layout.pre_item_v2,new String[]{"gpurl","gdn","content","spn","cp","pp","svol"},new int[]{R.id.icon,R.id.name,R.id.content,R.id.spn,R.id.cp,R.id.pp,R.id.svol}){
				@Override
				public void iniview(View view,final int position,final List<? extends Map<String, ?>> data) {
					try {
						// A failure in the footer setup is only logged, so the rest of the row
						// still binds.
						GoodsFootUtil.set(view, (String)data.get(position).get("ats"));
					} catch (Exception e1) {
						e1.printStackTrace();
					}setCountButtons(view, position, dataList, getActivity());
					
					
					// countMap is passed as filled by the latest cart reply, so the adapter
					// refresh in getCount and editShopcard re-runs this with new quantities.
					GoodsList.initView(view, (Map<String, Object>)data.get(position),countMap);
					
					final TextView count_txt=(TextView)view.findViewById(R.id.count_txt);
					final LinearLayout count_lay=(LinearLayout)view.findViewById(R.id.count_lay);
					// The count badge shows only when the row map holds a count string; the GONE
					// branch hides a badge left by a recycled view.
					if(data.get(position).get("count")!=null){
						count_lay.setVisibility(View.VISIBLE);
						count_txt.setText((String)data.get(position).get("count"));
					}else{
						count_lay.setVisibility(View.GONE);
					}
					
					final TextView add_card=(TextView)view.findViewById(R.id.add_card);
					// Each row map must hold ats; rows with ats equal to 1 get a state-driven
					// button, and both branches set the icon visibility and the click listener
					// because views are recycled.
					if(data.get(position).get("ats").equals("1")){
							ImageView state_icon=(ImageView)view.findViewById(R.id.state_icon);
							final String state=(String)data.get(position).get("state");
							state_icon.setVisibility(View.VISIBLE);
							// State strings 0 to 4 each pick their own label, button background
							// and state icon.
							if(state.equals("1")){
								add_card.setText("去秒杀");
								add_card.setBackgroundResource(R.drawable.but_add1);
								state_icon.setBackgroundColor(0xffffff);
							}else if(state.equals("0")){
								add_card.setText("未开始");
								add_card.setBackgroundResource(R.drawable.but_buy2 );
								state_icon.setBackgroundResource(R.drawable.bg_sell4);
							}else if(state.equals("2")){
								add_card.setText("已秒杀");
								add_card.setBackgroundResource(R.drawable.but_buy2 );
								state_icon.setBackgroundResource(R.drawable.bg_sell6);
							}else if(state.equals("3")){
								add_card.setText("已售罄");
								add_card.setBackgroundResource(R.drawable.but_buy2 );
							
								state_icon.setBackgroundResource(R.drawable.bg_sell);
							}else if(state.equals("4")){
								add_card.setText("已结束");
								add_card.setBackgroundResource(R.drawable.but_buy2 );
								state_icon.setBackgroundResource(R.drawable.bg_sell5);
							}
							
							add_card.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only state 1 acts, passing the first type entity's id and
									// the row's atid to SeckillUtil; states 0, 2, 3 and 4 show a
									// toast, and any other state does nothing.
									if(state.equals("1")){
										SeckillUtil.loadGoodsList("", ((List<ShopcardAdapter.typeEntity>)((Map<String, Object>) data.get(position)).get("typeEntitys")).get(0).id, (String)((Map<String, Object>) data.get(position)).get("atid"), getActivity());
									}else if(state.equals("0")){
										Toast.makeText(getActivity(), "活动未开始", Toast.LENGTH_SHORT).show();
									}
									else if(state.equals("4")){
										Toast.makeText(getActivity(), "活动已结束 ", Toast.LENGTH_SHORT).show();
									}
									
									if(state.equals("2")){
										Toast.makeText(getActivity(), "一个时段只能参加一次哦", Toast.LENGTH_SHORT).show();
									}else if(state.equals("3")){
										Toast.makeText(getActivity(), "商品已售罄", Toast.LENGTH_SHORT).show();
									}
								}
							});	
						
					}else{
						 ImageView state_icon=(ImageView)view.findViewById(R.id.state_icon);
						 state_icon.setVisibility(View.GONE);
						add_card.setText("加入购物车");
						add_card.setBackgroundResource(R.drawable.but_add1);
						add_card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the cart popup with the row's ccp, typeEntitys, atid, gdn,
								// gpurl, cp and id values, anchored on the fragment's root view.
								new PopForGoodsList().showPop((String)dataList.get(position).get("ccp"), (List<ShopcardAdapter.typeEntity>)dataList.get(position).get("typeEntitys"), (String)dataList.get(position).get("atid"), (String)dataList.get(position).get("gdn"), (String)dataList.get(position).get("gpurl"), (String)dataList.get(position).get("cp"), (String)dataList.get(position).get("id"),getActivity(),PreferentialListFragment.this.getView());
							}
						});

					}
					
					
					int gdcre=0;
					StarBar star=(StarBar)view.findViewById(R.id.room_ratingbar);
					try {
						// A gdcre that fails to parse leaves the rating at 0.
						gdcre=Integer.parseInt((String)data.get(position).get("gdcre"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Integer division halves the score before it reaches the star bar, so a gdcre
					// of 7 gives 3 and 9 gives 4.
					star.setRating(gdcre/2);
					
					List<Map<String, String>> sublst=(List<Map<String, String>>) data.get(position).get("sublst");
					LinearLayout content_lay=(LinearLayout)view.findViewById(R.id.content_lay);
					// Rows from a recycled view are removed first; then one preferential_item_row
					// is added per sublst entry, showing its bgdn and qut.
					content_lay.removeAllViews();
					LayoutInflater inflater=LayoutInflater.from(getActivity()) ;
					for(Map<String, String> tm:sublst){
						View v=inflater.inflate(R.layout.preferential_item_row, null);
						TextView name=(TextView)v.findViewById(R.id.name);
						TextView count=(TextView)v.findViewById(R.id.count);
						name.setText(tm.get("bgdn"));
						count.setText(tm.get("qut"));
						content_lay.addView(v);
					}
				}
			};
			adapter.setViewBinder();
			listview.setAdapter(adapter);
			
		}
		private void load() {
			// Requests page pagindex of this position's type id; start shows a progress dialog
			// that both processResp and fail dismiss.
			new DataUtil().GetGiftBoxList(typeIds[position]+"", pagindex+"", new TaskCallback() {
				Dialog dialog;
				@Override
				public void start() {
					dialog=DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
				}
				
				@Override
				public void processResp(String resp) {
					// The dialog and the pull indicator are cleared before parsing, so a malformed
					// reply does not leave them showing.
					dialog.dismiss();
					listview.onRefreshComplete();
					// A first-page reply replaces the rows; later pages are appended to them.
					if(pagindex==1){
						dataList.clear();
					}
					try {
						JSONObject obj=new JSONObject(resp);
						if(obj.getInt("result")==0){
							obj=obj.getJSONObject("data");
							JSONObject _pgi=obj.getJSONObject("_pgi");
							// When the page just loaded is the last one, pull-up is turned off;
							// with pcnt 3, loading page 3 switches to PULL_FROM_START and leaves
							// pagindex at 4.
							if(pagindex>=_pgi.getInt("pcnt")){
								listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							pagindex++;
							JSONArray array=obj.getJSONArray("_gdlst");
							init(array);
					}
					} catch (JSONException e) {
						// After a malformed reply, the empty-state check and adapter refresh below
						// still run on whatever rows remain.
						Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
					// With no rows the list gets the no-data background and a transparent divider;
					// otherwise it is reset to full width, zero padding and a white background.
					if(dataList.size()==0){
						listview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
						listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
					}else{
						ViewGroup.LayoutParams params=listview.getRefreshableView().getLayoutParams();
						params.width=ViewGroup.LayoutParams.MATCH_PARENT;
						listview.getRefreshableView().setPadding(0, 0, 0, 0);
						listview.getRefreshableView().setLayoutParams(params);
						listview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void fail() {
					// On failure only the dialog and the refresh indicator are cleared; rows and
					// pagindex stay unchanged, so the same page is requested again next time.
					dialog.dismiss();
					listview.onRefreshComplete();
				}
			}, getActivity());
			
	}

		private void init(JSONArray array) {
			// An empty page swaps ListLayout for EmptyLayout and returns before touching
			// goodsInfo_V2, the tabs or the category list.
			if(array==null||array.length()==0){
				ListLayout.setVisibility(View.GONE);
				EmptyLayout.setVisibility(View.VISIBLE);
				return;
			}else{
				ListLayout.setVisibility(View.VISIBLE);
				EmptyLayout.setVisibility(View.GONE);
			}
			leftData.clear();
			// goodsInfo_V2 is rebuilt from this page's array alone; the tab strip then gets its
			// titles, and both lists get the entries for the fixed title string passed to
			// getEntityByIdn.
			goodsInfo_V2.initListview3(array);
			tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
			
			// The highlight and scroll trackers restart at the first category.
			leftindex=0;
			rightIndex=0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
			leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
			leftAdapter.notifyDataSetChanged();
		}

			GoodsInfo_V2 goodsInfo_V2;
			ListView leftlistview;
			MyBaseAdapter leftAdapter;
			PagerSlidingTabStrip_new tabs;
			/**
			 * Builds the category list and its adapter, finds the tab strip and adds the scroll
			 * listener that keeps the category highlight in step with the main list.
			 */
			private void setV2View(View view){

				goodsInfo_V2=new GoodsInfo_V2();
				leftlistview=(ListView)view.findViewById(R.id.leftlistview);
				tabs=(PagerSlidingTabStrip_new)view.findViewById(R.id.tabs);
				
				leftAdapter=new MyBaseAdapter(getActivity(), leftData,R.layout.classify_left_item, new String[]{"name"},new int[]{R.id.name}){
					@Override
					public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
						// Only the row at leftindex gets the selected background and padding of 10
						// and 15 scaled by Configuration.DENSITY, so with 2.0 they become 20 and
						// 30.
						if(position==leftindex){
							view.setBackgroundResource(R.drawable.classify_bg);
							view.setPadding((int)(10* Configuration.DENSITY), (int)(15* Configuration.DENSITY),(int)(10* Configuration.DENSITY), (int)(15* Configuration.DENSITY));
						}else{
							view.setBackgroundColor(0xffffff);
						}
					}
				};
				leftlistview.setAdapter(leftAdapter);
				leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each category's index is the dataList position where it starts;
						// selecting list position index+1 skips the one-position offset, then the
						// tapped row becomes the highlighted one.
						int countIndex=Integer.parseInt(leftData.get(position).get("index"));
							listview.getRefreshableView().setSelection(countIndex+1);
							leftindex=position;
							leftAdapter.notifyDataSetChanged();
					}
				});
				
				
				
				
				// The library listener pauses image loads while the user scrolls but not while
				// flinging; the overrides add category tracking on top.
				listview.setOnScrollListener(new  PauseOnScrollListener(App.get().imageLoader,true,false){
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						super.onScrollStateChanged(view, scrollState);
						// The highlight is recomputed only when scrolling stops, not on every
						// scroll frame.
						if(scrollState==SCROLL_STATE_IDLE){
							// rightIndex is -1 while the first list position sits at the top, so
							// it is clamped to 0.
							if(rightIndex<0)rightIndex=0;
							// highlight the last category whose start index has been scrolled past
							for(int i=0;i<leftData.size();i++){
								int countIndex=Integer.parseInt(leftData.get(i).get("index"));
								// With category indices 0, 5 and 12 and rightIndex 7, the loop
								// ends with leftindex 1.
								if(rightIndex>=countIndex){
									leftindex=i;
								}
							}
							leftAdapter.notifyDataSetChanged();
							leftlistview.setSelection(leftindex);
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						// Stored as a dataList index by removing the one-position offset; it is
						// read once scrolling goes idle.
						rightIndex=firstVisibleItem-1;
					}
				});
				
			}
			/**
			 * leftindex is the highlighted category row; rightIndex is the dataList index at the
			 * top of the main list.
			 */
			int leftindex=0;
			int rightIndex=0;
			/**
			 * Category entries holding name and index strings, filled from goodsInfo_V2 by
			 * init(JSONArray) and by the tab listener.
			 */
			private List<Map<String, String>> leftData=new ArrayList<Map<String,String>>();
			/**
			 * Switching tabs swaps in the rows and categories of the tapped title from data
			 * already parsed, without a network request, then scrolls both lists back to the top.
			 */
			private PagerSlidingTabStrip_new.OnTabClickListener listener=new PagerSlidingTabStrip_new.OnTabClickListener() {
				
				@Override
				public void click(int index) {
					dataList.clear();
					leftData.clear();
					leftindex=0;
					rightIndex=0;
					dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
					leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
					leftAdapter.notifyDataSetChanged();
					
					adapter.notifyDataSetChanged();
					leftlistview.setSelection(0);
					listview.getRefreshableView().setSelection(0);
				}
			};
			

			/**
			 * Cart quantity per skuid from the latest cart reply, passed to every row binding.
			 */
			Map<String, String> countMap=new HashMap<String, String>();
			/**
			 * Cart scid per gdid from the same reply.
			 */
			Map<String, String> scidMap=new HashMap<String, String>();
			/**
			 * Fetches the cart summary and rebuilds both maps from its _gdlst, clearing them only
			 * when result is 0, then redraws the rows so each binding reads the new counts.
			 */
			private void getCount() {
				new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {
				
					@Override
					public void start() {
					}
					
					@Override
					public void processResp(String resp) {
						try {
							JSONObject obj=new JSONObject(resp);
							 if(obj.getInt("result")==0){
							 	JSONArray array=obj.getJSONObject("data").getJSONArray("_gdlst");
								 countMap.clear();
								 scidMap.clear();
							 	for(int i=0;i<array.length();i++){
							 		obj=array.getJSONObject(i);
							 		countMap.put(obj.getString("skuid"),obj.getString("qut"));
							 		scidMap.put(obj.getString("gdid"),obj.getString("scid"));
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
			
			/**
			 * Sets the cart quantity for skuid to qua; on success it updates the bottom bar from
			 * tolmny, tolqut and devmny and rebuilds both maps as getCount does, otherwise it
			 * shows the reply's data text.
			 */
			private void editShopcard(final String seck_skuid,String spid,String pdid,String skuid,String qua) {
				new DataUtil().EditShoppingCartV2(seck_skuid,spid,pdid,skuid, qua,"1",new TaskCallback() {
					Dialog dialog;
					@Override
					public void start() {
						dialog=DialogUtil.showProgressDialog(getActivity(), "", "");
					}
					
					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj=new JSONObject(resp);
							 if(obj.getInt("result")==0){
								 obj=obj.getJSONObject("data");
								 GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), obj.getString("devmny"), getActivity(),getView(),false);
								 
								 JSONArray array=obj.getJSONArray("_gdlst");
								 countMap.clear();
								 scidMap.clear();
								 for(int i=0;i<array.length();i++){
									 obj=array.getJSONObject(i);
									 countMap.put(obj.getString("skuid"),obj.getString("qut"));
									 scidMap.put(obj.getString("gdid"),obj.getString("scid"));
								 }
								 adapter.notifyDataSetChanged();
							 }else{
								 Toast.makeText(getActivity(),obj.getString("data"),Toast.LENGTH_SHORT).show();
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
			/**
			 * Wires the row's plus and minus buttons to send a new absolute quantity, computed
			 * from the number in the count field, for the first type entity's id.
			 */
			private void setCountButtons(View view,final int position,final List<Map<String, Object>> data,final Context context) {
				final ImageButton pop_minus=(ImageButton)view.findViewById(R.id.pop_minus);
				final ImageButton pop_add=(ImageButton)view.findViewById(R.id.pop_add);
				final List<ShopcardAdapter.typeEntity> typeEntitys=(List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
				// The first type entity's id is the SKU used for cart edits; a row without one gets
				// no count handlers.
				if(typeEntitys==null||typeEntitys.size()==0){
					return;
				}
				final String skuid=typeEntitys.get(0).id;
				final EditText text_count=(EditText)view.findViewById(R.id.text_count1);
				String s=(String)data.get(position).get("ccp");
				String name1=typeEntitys.get(0).name;
				
				
				// For rows with ats equal to 1, both buttons only show a toast and send nothing.
				if(!data.get(position).get("ats").equals("1")){
					pop_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int tc=Integer.parseInt(text_count.getText().toString());
							tc+=1;
							editShopcard("","", (String)data.get(position).get("id"), skuid, tc+"");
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
				
				
				if(!data.get(position).get("ats").equals("1")){
					pop_minus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int tc=Integer.parseInt(text_count.getText().toString());
							tc-=1;
							// The quantity sent never drops below zero: at 1 a minus click sends
							// 0, and at 0 it sends nothing.
							if(tc>=0)
							editShopcard("","", (String)data.get(position).get("id"), skuid, tc+"");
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
			
	}
