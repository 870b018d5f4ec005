/*
 * Shows a paged, pull-to-refresh list of coupons the user can receive, and lets each row claim its
 * coupon. newInstance keeps one fragment per tab position in a static three-slot cache, and
 * onCreate reads the position and tid from the arguments set there. onCreateView builds the view
 * once, wires pull-down (restart at page 1) and pull-up (next page), then runs init to build the
 * adapter and load to fetch the first page. load and the claim button share dataList and pagindex:
 * each successful response appends rows and advances the page, and a successful claim resets to
 * page 1 and reloads.
 */
package com.quariren.mckn.main;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsInfo_V2;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDYQFragment extends Fragment{
	/**
	 * Holds one instance per tab position, so position must be 0, 1 or 2; any other value throws
	 * ArrayIndexOutOfBoundsException in newInstance.
	 */
	private static GetDYQFragment[] cache = new GetDYQFragment[3];
	PagerSlidingTabStrip_new tabs;
	private int position;
	public String tid;
	private static final String ARG_POSITION = "position";
	private View view;
	private int[] typeIds = { 12, 22, 31 };
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	/**
	 * Rows shared by the adapter, load and the claim button; each map holds the display strings
	 * mny, cl, day, et plus cid, cln, ctp and isnew.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	int leftindex = 0;
	int rightIndex = 0;
	/**
	 * Replaces the array, so the next newInstance call for each position builds a new fragment;
	 * fragments handed out earlier keep running.
	 */
	public static void destroy() {
		cache = new GetDYQFragment[3];
	}

	/**
	 * When a fragment is already cached for this position, it is returned as is and the id passed
	 * here is not stored; reLoad(String) is how tid changes later.
	 */
	public static GetDYQFragment newInstance(int position, String id,
			PullToRefreshScrollView scrollView) {
		if (cache[position] == null) {
			GetDYQFragment f = new GetDYQFragment();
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
		// The arguments come from newInstance; a fragment built another way has none and fails
		// here with a NullPointerException.
		position = getArguments().getInt(ARG_POSITION);
		tid = getArguments().getString("tid");
	}

	/**
	 * Needs onCreateView to have run, since listview is created there; resetting the mode to BOTH
	 * re-enables pull-up after load switched it off on the last page.
	 */
	public void reLoad(String id) {
		tid = id;
		pagindex = 1;
		listview.setMode(Mode.BOTH);
		load();
	}
	GoodsInfo_V2 goodsInfo_V2;
	MyBaseAdapter leftAdapter;
	ListView leftlistview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView;
		// The same view is kept across onCreateView calls. It must be detached from its old parent,
		// if it still has one, before it is returned, because a view can have only one parent.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			rootView = view;
		} else {

			// Runs only on the first call, so listview and the adapter are created once per
			// fragment instance.
			rootView = inflater
					.inflate(R.layout.shop_list_, container, false);
			listview = (PullToRefreshListView) rootView.findViewById(R.id.listview);
			listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts at page 1, and the mode BOTH undoes the PULL_FROM_START
					// that load sets on the last page.
					pagindex = 1;
					listview.setMode(Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-up requests pagindex, which the previous successful load has already
					// moved to the next page.
					load();
				}
			});
			
			// init must come before load, because the response handler calls
			// adapter.notifyDataSetChanged.
			init();
			load();

			view = rootView;

		}
		return rootView;
	}

	
	/**
	 * Unlike reLoad(String), keeps pagindex, so it fetches the next page and appends it.
	 */
	public void reLoad() {
		load();
	}
	/**
	 * Next page to request, starting at 1; after page 1 loads it is 2, and it is reset to 1 by
	 * pull-down, reLoad(String) and a successful claim.
	 */
	int pagindex = 1;
	private void init() {
		// The adapter binds mny, cl, day and et into the four text views by key; iniview sets the
		// type label, backgrounds, limit text and claim button for each row.
		adapter = new MyBaseAdapter(getActivity(),dataList,R.layout.getdyq_item,new String[]{"mny","cl","day","et"}, new int[]{ R.id.VoucherDenoMoney, R.id.VoucherConsumeMoney, R.id.ValidDay, R.id.ValidEndTime}) {

			@Override
			public void iniview(View view,  final int position, List<? extends Map<String, ?>> data) {
				Map<String, Object> voucherMap = dataList.get(position);
				TextView VoucherType = (TextView) view.findViewById(R.id.VoucherType);
				LinearLayout VoucherBG = (LinearLayout) view.findViewById(R.id.VoucherBG);
				Button submit = (Button) view.findViewById(R.id.submit);
				String typeText = "";
				// ctp "1", "2" or "3" picks the label text and the two backgrounds; any other
				// value leaves the label empty and sets no background.
				if ("1".equals(voucherMap.get("ctp"))) {
					typeText = "品牌优惠券";
					VoucherBG.setBackgroundResource(R.drawable.but_money3);
					submit.setBackgroundResource(R.drawable.voucher_button_1);
				} else if ("2".equals(voucherMap.get("ctp"))) {
					typeText = "商家优惠券";
					VoucherBG.setBackgroundResource(R.drawable.but_money2);
					submit.setBackgroundResource(R.drawable.voucher_button_2);
				} else if ("3".equals(voucherMap.get("ctp"))) {
					typeText = "平台优惠券";
					VoucherBG.setBackgroundResource(R.drawable.but_money1);
					submit.setBackgroundResource(R.drawable.voucher_button_3);
				}
				if ("1".equals(voucherMap.get("isnew"))) {
					typeText += "(新用户专享)";
				}
				VoucherType.setText(typeText);
				String cln = voucherMap.get("cln").toString();
				TextView VoucherLimitName = (TextView) view.findViewById(R.id.VoucherLimitName);
				// Html.fromHtml enlarges the cln text through the big tag; for example, cln "A"
				// shows the limit sentence with A in a larger font.
				VoucherLimitName.setText(Html.fromHtml("仅限在<big>"+cln+"</big>使用"));
				submit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is the row index captured when the row was bound, and it is
						// read from dataList at click time.
						Map<String, Object> map = dataList.get(position);
						new DataUtil().ReceiveCoupon((String)map.get("cid"), new TaskCallback() {
							Dialog dialog;
							@Override
							public void start() {
								dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
							}
							
							@Override
							public void processResp(String resp) {
								dialog.dismiss();
								try {
									JSONObject obj = new JSONObject(resp);
									// result 0 means the claim went through, and reloading from
									// page 1 redraws the list from fresh server data; any other
									// result shows the server's data string.
									if (obj.getInt("result")==0) {
										Toast.makeText(getActivity(), "优惠券领取成功", Toast.LENGTH_SHORT).show();
										pagindex = 1;
										load();
									}else{
										Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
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
				});
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	// Loads one page of receivable coupons; page 1 replaces the list
	private void load() {
		// The page number is sent as a string, for example "1".
		new DataUtil().GetCouponList4Receive(pagindex+"", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}
			
			@Override
			public void processResp(String resp) {
				// The dialog is created in start, so processResp depends on start being called
				// first.
				dialog.dismiss();
				listview.onRefreshComplete();
				// The list is cleared before the response is parsed, so on page 1 a response that
				// is not a success leaves the list empty.
				if (pagindex==1) {
					dataList.clear();
				}
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result")==0) {
						obj = obj.getJSONObject("data");
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// pcnt is the page count: with pcnt 3, loading page 3 switches to
						// pull-down only and then moves pagindex to 4.
						if (pagindex>=_pgi.getInt("pcnt")) {
							listview.setMode(Mode.PULL_FROM_START);
						}
						pagindex++;
						JSONArray array = obj.getJSONArray("_cplst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("cid", array.getJSONObject(i).getString("cid"));
							// Display strings are built here; for example, mny "50" becomes "￥50",
							// and cl "200" becomes the text for a minimum spend of 200 yuan.
							map.put("mny", "￥"+array.getJSONObject(i).getString("mny"));
							map.put("cl", "满"+array.getJSONObject(i).getString("cl")+"元使用");
							map.put("cln", array.getJSONObject(i).getString("cln"));
							map.put("day", "有效期："+array.getJSONObject(i).getString("day")+" 天");
							map.put("et", "截止日期："+array.getJSONObject(i).getString("et"));
							map.put("ctp", array.getJSONObject(i).getString("ctp"));
							map.put("isnew", array.getJSONObject(i).getString("isnew"));
							dataList.add(map);
						}
					}
				} catch (JSONException e) {
				}
				
				// An empty list shows the no-data background and hides the divider; otherwise full
				// width, zero padding and a white background are restored.
				if (dataList.size() == 0) {
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
					listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				}else{
					ViewGroup.LayoutParams params = listview.getRefreshableView()
							.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(params);
					listview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
					
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				// On failure only the dialog and the refresh indicator are cleared; pagindex and
				// dataList stay as they were, so the same page is requested again next time.
				dialog.dismiss();
				listview.onRefreshComplete();
				
			}
		}, getActivity());
	}
	
}
