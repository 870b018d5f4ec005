/*
 * A paged, pull-to-refresh list of shops for one of three tabs. newInstance keeps one fragment per
 * tab position in a static array until destroy clears it. Each load sends the tid, the tab's type
 * from typeIds and the page number to GetShopList4Type. It parses the page into maps in dataList,
 * which the adapter binds to shop_item rows, then advances pagindex. Pull-up is turned off after
 * the last page, and pull-down or reLoad starts again from page 1. Tapping a row opens
 * ShopActivity with that shop's id.
 */
package com.quariren.mckn.shop;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListFragment extends Fragment {
	private PullToRefreshListView listview;
	/**
	 * Tab position 0, 1 or 2 selects type 12, 22 or 31, so position must stay within the three
	 * slots of cache.
	 */
	private int[] typeIds={12,22,31};
    private static final String ARG_POSITION = "position";
	private static ShopListFragment[] cache=new ShopListFragment[3];
	public static void destroy(){
		 cache=new ShopListFragment[3];
	}
	@Override
	public void onStart() {
		super.onStart();
	}
    /**
     * When a fragment is already cached for the position, it is returned as is and the tid passed
     * here is not applied; reLoad is the way to change it.
     */
    public static ShopListFragment newInstance(int position,String tid,PullToRefreshScrollView scrollView) {
    	if(cache[position]==null){
	    	ShopListFragment f = new ShopListFragment();
	        Bundle b = new Bundle();
	        b.putInt("position", position);
	        b.putString("tid", tid);
	        f.setArguments(b);
	    	cache[position]=f;
    	}
		return cache[position];
    }
    private int position;
    public String tid;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position=getArguments().getInt("position");
		tid=getArguments().getString("tid");
	}
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the already inflated view and list state. It is detached from a parent it still has
		// first, because a view can have only one parent.
		if(view!=null) {// 判断当前的view不为空的时候的处理情况
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		} else {
		view= inflater.inflate(R.layout.shop_list, container,false);
		listview=(PullToRefreshListView) view.findViewById(R.id.listview);
		init();
		load();
		// BOTH enables pull-down to refresh and pull-up to fetch the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 makes processResp clear dataList, and BOTH is restored in
				// case the last page had turned pull-up off.
				pagindex=1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),ShopActivity.class);
				// One is subtracted because the clicked position is offset by one from the
				// matching dataList index.
				intent.putExtra("id", (String)dataList.get(position-1).get("id"));
				startActivity(intent);
			}});
		}
		return view;
	}
	/**
	 * Switches to another tid and restarts from page 1; listview must already exist, so
	 * onCreateView has to have run.
	 */
	public void reLoad(String id){
		pagindex=1;
		tid=id;
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		load();
	}
	MyBaseAdapter adapter;
	private void init(){
		adapter = new MyBaseAdapter(getActivity(), dataList,
				R.layout.shop_item, new String[] { "icon", "name",
					"distance", "address", "comm_count","appraise_count","qs_amount" }, new int[] {
					R.id.icon, R.id.name, R.id.distance, R.id.address,
					R.id.comm_count,R.id.appraise_count,R.id.qs_amount }) {
			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				GoodsFootUtil.setShopState(view,data.get(position));
				try {
					GoodsFootUtil.set(view,(String) data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				StarBar room_ratingbar = (StarBar) view
						.findViewById(R.id.room_ratingbar);
				LinearLayout item1 = (LinearLayout) view
						.findViewById(R.id.lay_item1);
				LinearLayout item2 = (LinearLayout) view
						.findViewById(R.id.lay_item2);
				LinearLayout item3 = (LinearLayout) view
						.findViewById(R.id.lay_item3);
				// All three markers are hidden first so that only the flags listed in this row's
				// ats end up visible.
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.GONE);
				item3.setVisibility(View.GONE);
				// ats is comma separated; "1", "2" and "3" show lay_item1 to lay_item3 and other
				// values are ignored, e.g. "1,3" shows the first and third.
				String[] ids=((String) data.get(position).get("ats")).split(",");
				try {
					// spcre is halved for the star bar, e.g. "8" gives 4.0; a value that does not
					// parse shows 0.
					room_ratingbar.setRating(Float.parseFloat((String) data.get(position).get("spcre"))/2);
				} catch (NumberFormatException e) {
					room_ratingbar.setRating(0);
				}
				for(String id:ids){
					if(id.equals("1")){
						item1.setVisibility(View.VISIBLE);
					}
					else
					if(id.equals("2")){
						item2.setVisibility(View.VISIBLE);
					}
					else
					if(id.equals("3")){
						item3.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	private void load(){
		new DataUtil().GetShopList4Type(tid,typeIds[position]+"",pagindex+"",new TaskCallback(){
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "",
						"正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				// The dialog is created in start(), so this relies on start() running before
				// processResp or fail.
				dialog.dismiss();
				listview.onRefreshComplete();
				// Page 1 replaces the list, and later pages append to it.
				if(pagindex==1){
					dataList.clear();
				}
				try {
					JSONObject obj=new JSONObject(resp);
					if(obj.getInt("result")==0){
						obj=obj.getJSONObject("data");
						JSONArray array=obj.getJSONArray("_splst");
						JSONObject _pgi= obj.getJSONObject("_pgi");
						int pcnt=_pgi.getInt("pcnt");
						// pcnt is the total page count; e.g. with pcnt 3, after page 3 only
						// pull-down stays. pagindex then moves on to the next page to request.
						if(pagindex>=pcnt){
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						pagindex++;
						  for (int i = 0; i < array.length(); i++) {
							  JSONObject shop = array.getJSONObject(i);
							  Map<String, Object> item = new HashMap<String, Object>();
							  // status and the first ats are optional; ats is then overwritten by
							  // optString, which gives an empty string when the key is missing.
							  try {
								  item.put("status", array.getJSONObject(i).getString("status"));
							  } catch (Exception e) {}

							  try {
								  item.put("ats", array.getJSONObject(i).getString("ats"));
							  } catch (Exception e) {}
							  // The other fields are required; a missing key throws and ends
							  // parsing of the page, keeping the rows added so far and skipping
							  // the single-shop check.
							  item.put("id", shop.getString("spid"));
								item.put("icon",shop.getString("apurl"));
								item.put("name", shop.getString("spn"));
								// Number and unit are joined, e.g. "1.2" and "km" give "1.2km".
								item.put("distance", shop.getString("spdis")+shop.getString("spdisu"));
								item.put("address", "地址："+shop.getString("spaddr"));
								item.put("comm_count", shop.getString("gtol"));
								item.put("appraise_count", shop.getString("tolvol"));
								item.put("ats", shop.optString("ats"));
								item.put("spcre", shop.getString("spcre"));
								item.put("qs_amount", "￥"+shop.getString("devmny"));
							  dataList.add(item);
						  }
				          // 只有一家店铺时直接进入店铺页
				          if (dataList.size() == 1) {
				              // When dataList holds exactly one shop across all loaded pages, that
				              // shop opens straight away and the host activity finishes; the
				              // method returns before the adapter is notified.
				              Intent intent = new Intent(getActivity(), ShopActivity.class);
				              intent.putExtra("id", (String) dataList.get(0).get("id"));
				              startActivity(intent);
				              getActivity().finish();
				              return;
				          }
				          
					}
				} catch (JSONException e) {}
				 // An empty list shows the nodate2_ background, while a filled one gets full
				 // width, no padding and a white background; both hide the divider.
				 if(dataList.size()==0){
					  listview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
					  listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				  }else{
					  try {
						  listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
						  ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
						  params.width=ViewGroup.LayoutParams.MATCH_PARENT;
						  listview.getRefreshableView().setPadding(0, 0, 0, 0);
					      listview.getRefreshableView().setLayoutParams(params);
					      listview.getRefreshableView().setBackgroundColor(Color.WHITE);
					} catch (Resources.NotFoundException e) {}
				  }
				  // Runs after every response, including a non-zero result or a parse error.
				  adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// On failure only the dialog and the refresh spinner are cleared; dataList and
				// pagindex keep their values.
				dialog.dismiss();listview.onRefreshComplete();
			}},getActivity());
	}
	/**
	 * The next page to request, starting at 1.
	 */
	int pagindex=1;
	List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
}
