/*
 * Shows an order-confirmation screen filled from one of three server balance responses passed in
 * the launching intent. It turns each response into one row map per good in dataList, which the
 * adapter shows, and it lets the user pick a payment type and an address. buy_type is set by
 * whichever initData variant ran last, and it decides which submit and which reload method run. A
 * reload sends a new balance request built from the current rows, address and pay type, then feeds
 * the reply back into that same initData variant. Submitting creates the order through DataUtil,
 * then starts PayTask, sends a PayReq through IWXAPI, or opens PayResultActivity, depending on
 * pay_type.
 */
package com.quariren.mckn.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.Utility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderForSubmit extends BaseActivity {
	TextView name;
	TextView phone;
	TextView address;
	TextView total_price;
	TextView balance;
	ListView listview;
	LinearLayout address_lay;

	LinearLayout pay_lay1;
	LinearLayout pay_lay2;
	LinearLayout pay_lay3;
	ImageView pay_img1;
	ImageView pay_img2;
	ImageView pay_img3;
	/**
	 * Payment code sent to the server and tested after order creation: pay_lay1 selects "2",
	 * pay_lay2 selects "1" and pay_lay3 selects "3". The server's paytp overwrites it whenever a
	 * response is parsed.
	 */
	private String pay_type = "2";
	/**
	 * 0 after initData, 1 after initData1, 2 after initData2; the balance button and reload() both
	 * branch on it.
	 */
	private int buy_type = 0;

	OrderForSubmitAdapter adapter;
	/**
	 * Sum of the tolmny values of the last parsed response, parsed as doubles; each initData
	 * variant resets it before summing.
	 */
	double total = 0;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never replaced.
	 * Merchant-level values such as spid, cpids, useint and remark are copied into every row of
	 * that merchant.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Address id, taken from the response's _adi.aid or from the address picker result, and sent
	 * with every balance and order request.
	 */
	String adid;
	/**
	 * Only initData sets this; the cart submit and cart reload send it back.
	 */
	String scids;
	/**
	 * Keyed by spid, it holds a row map saved just before a reload. When the reply is parsed, each
	 * initData copies remark, arvtime and invhed from here, so the user's edits survive the
	 * rebuilt dataList.
	 */
	private Map<String, Map<String, Object>> tempMap = new HashMap<String, Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_for_submit);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		total_price = (TextView) findViewById(R.id.total_price);

		pay_img1 = (ImageView) findViewById(R.id.pay_img1);
		pay_img2 = (ImageView) findViewById(R.id.pay_img2);
		pay_img3 = (ImageView) findViewById(R.id.pay_img3);

		pay_lay1 = (LinearLayout) findViewById(R.id.pay_lay1);
		pay_lay2 = (LinearLayout) findViewById(R.id.pay_lay2);
		pay_lay3 = (LinearLayout) findViewById(R.id.pay_lay3);

		address_lay = (LinearLayout) findViewById(R.id.address_lay);
		address_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderForSubmit.this,
						ChooseAddressList.class);
				// Request code 4 is handled in onActivityResult, which stores the returned aid and
				// reloads the balance.
				startActivityForResult(intent, 4);
			}
		});

		pay_lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen option's image gets but_bg3 and the other two get but_bg1; the
				// initData variants use the same pattern to show the server's paytp.
				pay_img1.setBackgroundResource(R.drawable.but_bg3);
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
				pay_type = "2";
			}
		});
		pay_lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg3);
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
				pay_type = "1";
			}
		});
		pay_lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg3);
				pay_type = "3";
			}
		});
		balance = (TextView) findViewById(R.id.balance);
		balance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any buy_type other than 0 or 1 takes the CreateOrder4CPM path.
				if(buy_type == 0)
				{
					submit();
				}
				else if(buy_type == 1)
				{
					submitForOnekey();
				}
				else 
				{
					CreateOrder4CPM();
				}
				
			}
		});
		setTopText("确认结算");

		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each extra that is present is parsed in this order. Each initData clears dataList and
		// sets buy_type, so if more than one extra is passed, the last one wins.
		String jsonString = getIntent().getStringExtra("json");
		String jsonString1 = getIntent().getStringExtra("json1");
		String jsonString2 = getIntent().getStringExtra("json2");
		// init() must run first because every initData ends in mynotify(), which uses the adapter.
		init();
		if(jsonString != null) {
			initData(jsonString);
		}
		if(jsonString1 != null)
		{
			initData1(jsonString1);
		}
		if(jsonString2 != null)
		{
			initData2(jsonString2);
		}
	}

	private void initData1(String resp)
	{
		// buy_type is set before parsing, so the one-key submit path is chosen even when the
		// response fails to parse.
		buy_type = 1;
		try {
			total = 0;
			dataList.clear();
			JSONObject obj = new JSONObject(resp);
			// With a nonzero result nothing is added, and mynotify() still runs, so the list shows
			// empty.
			if (obj.getInt("result") == 0) {
				obj = obj.getJSONObject("data");
				// upaytps is searched for each digit with indexOf, so a value such as "1,3" shows
				// pay_lay2 and pay_lay3 and hides pay_lay1.
				String upaytps = obj.getString("upaytps");
				pay_type = obj.getString("paytp");
				JSONArray _gflst = obj.getJSONArray("_gflst");
				// The gfmsg texts are joined with "<br />": messages "A" and "B" give "A<br />B".
				// Here _gflst is read from the data object, while initData and initData2 read it
				// per merchant.
				String cx = "";
				for (int j = 0; j < _gflst.length(); j++) {
					if (!cx.equals("")) {
						cx += "<br />";
					}
					cx += _gflst.getJSONObject(j).getString("gfmsg");
				}
				if (pay_type.equals("1")) {
					pay_img2.setBackgroundResource(R.drawable.but_bg3);
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("2")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("3")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);
				} else {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				}

				if (upaytps.indexOf("1") > -1) {
					pay_lay2.setVisibility(View.VISIBLE);
				} else {
					pay_lay2.setVisibility(View.GONE);
				}

				if (upaytps.indexOf("2") > -1) {
					pay_lay1.setVisibility(View.VISIBLE);
				} else {
					pay_lay1.setVisibility(View.GONE);
				}
				if (upaytps.indexOf("3") > -1) {
					pay_lay3.setVisibility(View.VISIBLE);
				} else {
					pay_lay3.setVisibility(View.GONE);
				}

				// _mgdi is a single merchant object here, so all rows share one spid.
				JSONObject array = obj.getJSONObject("_mgdi");
				
					String spid = array.getString("spid");
					String spn = array.getString("spn");
					String cpids = array.getString("cpids");
					// Amounts are stored as display strings, for example cpmny "5" becomes "-￥5";
					// only total and the raw qua keep plain numbers.
					String gdtol = array.getString("gdtol") + "件";
					String cpmny = "-￥" + array.getString("cpmny");
					String tolmny = "￥" + array.getString("tolmny");
					String useint = array.getString("useint");
					String intmny = "-￥" + array.getString("intmny");
					String intdec = array.getString("intdec");
					String bmt = array.getString("bmt");
					String bmny = "-￥" + array.getString("bmny");
					// _cplst comes from the data object in this variant, and from _mgdi or each
					// merchant entry in the others.
					String _cplst = obj.getString("_cplst");
					// parseDouble throws NumberFormatException on a non-numeric tolmny, and the
					// JSONException catch below does not handle it.
					total += Double.parseDouble(array.getString("tolmny"));
					String postage = "￥" + array.getString("postage");
					String ptgdesc = array.getString("ptgdesc");
					JSONArray goodArray = array.getJSONArray("_gdlst");
					for (int j = 0; j < goodArray.length(); j++) {
						Map<String, Object> tm = new HashMap<String, Object>();

						tm.put("useint", useint);
						tm.put("intmny", intmny);
						tm.put("intdec", intdec);
						tm.put("bmt", bmt);
						tm.put("bmny", bmny);

						tm.put("ptgdesc", ptgdesc);
						tm.put("spid", spid);
						tm.put("cpids", cpids);
						tm.put("spn", spn);
						tm.put("gdtol", gdtol);
						tm.put("cpmny", cpmny);
						tm.put("tolmny", tolmny);
						tm.put("postage", postage);
						tm.put("_cplst", _cplst);
						// Restores the per-merchant edits saved in tempMap before the reload that
						// produced this response.
						if(tempMap.get(spid) != null) {
							tm.put("remark", tempMap.get(spid).get("remark"));
							tm.put("arvtime", tempMap.get(spid).get("arvtime"));
							tm.put("invhed", tempMap.get(spid).get("invhed"));
						} else {
							tm.put("remark", "");
							tm.put("arvtime", "");
							tm.put("invhed", "");
						}
						
						
						tm.put("gdn"
										,
										goodArray.getJSONObject(j).getString(
												"gdn"));
						// atid comes from the launching intent rather than from the good, and
						// updateForOnekey and submitForOnekey read it from the first row.
						try {
							tm.put("atid",getIntent().getStringExtra("atid"));
						} catch (Exception e) {
						}
						tm.put("gpurl",
								goodArray.getJSONObject(j).getString("gpurl"));
						tm.put("skuid",
								goodArray.getJSONObject(j).getString("skuid"));
						// desc is optional here: if it is missing the JSONException is caught and
						// the row has no desc entry.
						try {
							tm.put("desc",goodArray.getJSONObject(j).getString("desc"));
						} catch (Exception e) {
						}
						tm.put(
								"cp",
								"￥"
										+ goodArray.getJSONObject(j).getString(
												"cp")
										+ "/"
										+ goodArray.getJSONObject(j).getString(
												"unit"));
						tm.put(
								"pp",
								"￥"
										+ goodArray.getJSONObject(j).getString(
												"pp")
										+ "/"
										+ goodArray.getJSONObject(j).getString(
												"unit"));
						tm.put(
								"qut",
								"X "
										+ goodArray.getJSONObject(j).getString(
												"qut"));
						// qua holds the raw quantity that submitForOnekey and updateForOnekey
						// send, while qut holds the display form "X n".
						tm.put("qua", goodArray.getJSONObject(j).getString("qut"));
						tm.put("unit", goodArray.getJSONObject(j)
								.getString("unit"));
						tm.put("cx", cx);
						dataList.add(tm);
					}
				
				// obj now points at the address object, so the data object is no longer reachable
				// below.
				obj = obj.getJSONObject("_adi");
				adid = obj.getString("aid");
				// 设置地址
				name.setText("收货人:" + obj.getString("pes"));
				phone.setText("联系电话:" + obj.getString("pho"));
				address.setText("收货地址:" + obj.getString("addr"));
				// Two decimals are always shown: a total of 12.5 shows as "￥12.50".
				DecimalFormat df = new DecimalFormat("######0.00");
				total_price.setText("￥" + df.format(total));
			}

		} catch (JSONException e) {

		}
		// Runs outside the try, so the list is refreshed even when parsing stops partway.
		mynotify();
	}
	
	private void initData2(String resp)
	{
		buy_type = 2;
		total = 0;
		dataList.clear();
		try {
			// Same layout as initData1, but here _cplst and _gflst are read from _mgdi and atid
			// from each good.
			JSONObject obj = new JSONObject(resp);
			if(obj.getInt("result") == 0)
			{
				obj = obj.getJSONObject("data");
				String upaytps = obj.getString("upaytps");
				pay_type = obj.getString("paytp");
				if (pay_type.equals("1")) {
					pay_img2.setBackgroundResource(R.drawable.but_bg3);
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("2")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("3")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);
				} else {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				}
				if(upaytps.indexOf("1") > -1) {
					pay_lay2.setVisibility(View.VISIBLE);
				} else {
					pay_lay2.setVisibility(View.GONE);
				}
				if(upaytps.indexOf("2") > -1) {
					pay_lay1.setVisibility(View.VISIBLE);
				} else {
					pay_lay1.setVisibility(View.GONE);
				}
				if(upaytps.indexOf("3") > -1) {
					pay_lay3.setVisibility(View.VISIBLE);
				} else {
					pay_lay3.setVisibility(View.GONE);
				}
				// A single merchant object, as in initData1.
				JSONObject array = obj.getJSONObject("_mgdi");
				
					String spid = array.getString("spid");
					String spn = array.getString("spn");
					String cpids = array.getString("cpids");
					String gdtol = array.getString("gdtol") + "件";
					String _cplst = array.getString("_cplst");
					String cpmny = "-￥" + array.getString("cpmny");
					String tolmny = "￥" + array.getString("tolmny");
					// total holds only this one merchant's tolmny.
					total += Double.parseDouble(array.getString("tolmny"));
					String useint = array.getString("useint");
					String intmny = "-￥" + array.getString("intmny");
					String intdec = array.getString("intdec");
					String bmt = array.getString("bmt");
					String bmny = "-￥" + array.getString("bmny");
					String postage = "￥" + array.getString("postage");
					String ptgdesc = array.getString("ptgdesc");
					JSONArray goodArray = array.getJSONArray("_gdlst");
					JSONArray _gflst = array.getJSONArray("_gflst");
					String cx = "";
					for(int j = 0; j < _gflst.length(); j++) {
						if(!cx.equals("")) {
							cx += "<br />";
						}
						cx += _gflst.getJSONObject(j).getString("gfmsg");
					}
					for(int j = 0; j < goodArray.length(); j++) {
						Map<String, Object> tm = new HashMap<String, Object>();
							
							tm.put("ptgdesc", ptgdesc);
							tm.put("cx", cx);
							tm.put("spid", spid);
							tm.put("cpids", cpids);
							tm.put("spn", spn);
							tm.put("gdtol", gdtol);
							tm.put("cpmny", cpmny);
							tm.put("tolmny", tolmny);
							tm.put("postage", postage);
							tm.put("_cplst", _cplst);
							
							tm.put("useint", useint);
							tm.put("intmny", intmny);
							tm.put("intdec", intdec);
							tm.put("bmt", bmt);
							tm.put("bmny", bmny);
							
							if(tempMap.get(spid) != null) {
								tm.put("remark", tempMap.get(spid).get("remark"));
								tm.put("arvtime", tempMap.get(spid).get("arvtime"));
								tm.put("invhed", tempMap.get(spid).get("invhed"));
							} else {
								tm.put("remark", "");
								tm.put("arvtime", "");
								tm.put("invhed", "");
							}
							// atid is optional per good; if it is missing the row has no atid
							// entry.
							try {
								tm.put("atid",goodArray.getJSONObject(j).getString("atid"));
							} catch (Exception e) {}
							tm.put("gdn", goodArray.getJSONObject(j).getString("gdn"));
							tm.put("gpurl", goodArray.getJSONObject(j).getString("gpurl"));
							tm.put("cp", "￥" + goodArray.getJSONObject(j).getString("cp") + "/" + goodArray.getJSONObject(j).getString("unit"));
							tm.put("pp", "￥" + goodArray.getJSONObject(j).getString("pp") + "/" + goodArray.getJSONObject(j).getString("unit"));
							// qut1 keeps the raw quantity that CreateOrder4CPM and updateForBJQ
							// send with each skuid.
							tm.put("qut1", goodArray.getJSONObject(j).getString("qut"));
							tm.put("skuid", goodArray.getJSONObject(j).getString("skuid"));
							try {
								tm.put("desc",goodArray.getJSONObject(j).getString("desc"));
							} catch (Exception e) {
							}
							tm.put("qut", "X " + goodArray.getJSONObject(j).getString("qut"));
							tm.put("unit", goodArray.getJSONObject(j).getString("unit"));
							dataList.add(tm);
						}
						// The address block is read only after every good has been added; a parse
						// error above leaves the previous address text on screen.
						obj = obj.getJSONObject("_adi");
						adid = obj.getString("aid");
						// 设置地址
						name.setText("收货人:" + obj.getString("pes"));
						phone.setText("联系电话:" + obj.getString("pho"));
						address.setText("收货地址:" + obj.getString("addr"));
						DecimalFormat df = new DecimalFormat("######0.00");
						total_price.setText("￥" + df.format(total));
			}
		} catch (JSONException e) {
			
		}
		mynotify();
	}
	
	private void initData(String resp) {
		buy_type = 0;
		total = 0;
		dataList.clear();
		try {
			JSONObject obj = new JSONObject(resp);
			if (obj.getInt("result") == 0) {
				obj = obj.getJSONObject("data");
				 // scids is stored for the cart submit and updateForcart, and it is set only by
				 // this variant.
				 scids = obj.getString("scids");
				String upaytps = obj.getString("upaytps");
				pay_type = obj.getString("paytp");
				if (pay_type.equals("1")) {
					pay_img2.setBackgroundResource(R.drawable.but_bg3);
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("2")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				} else if (pay_type.equals("3")) {
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);
				} else {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);
				}

				// upaytps controls the option layouts the same way as in initData1.
				if (upaytps.indexOf("1") > -1) {
					pay_lay2.setVisibility(View.VISIBLE);
				} else {
					pay_lay2.setVisibility(View.GONE);
				}

				if (upaytps.indexOf("2") > -1) {
					pay_lay1.setVisibility(View.VISIBLE);
					
				} else {
					pay_lay1.setVisibility(View.GONE);
				}
				if (upaytps.indexOf("3") > -1) {
					pay_lay3.setVisibility(View.VISIBLE);
				} else {
					pay_lay3.setVisibility(View.GONE);
				}

				// One entry per merchant, and its goods are added contiguously. submit and
				// updateForcart group rows by comparing each spid with the previous one, so they
				// rely on this order.
				JSONArray array = obj.getJSONArray("_mgdlst");
				for (int i = 0; i < array.length(); i++) {
					String spid = array.getJSONObject(i).getString("spid");
					String spn = array.getJSONObject(i).getString("spn");
					String cpids = array.getJSONObject(i).getString("cpids");
					String gdtol = array.getJSONObject(i).getString("gdtol")
							+ "件";
					String useint = array.getJSONObject(i).getString("useint");
					String intmny = "-￥" + array.getJSONObject(i).getString("intmny");
					String intdec = array.getJSONObject(i).getString("intdec");
					String bmt = array.getJSONObject(i).getString("bmt");
					String bmny = "-￥" + array.getJSONObject(i).getString("bmny");
					String dtid = array.getJSONObject(i).getString("dtid");
					String dtn = array.getJSONObject(i).getString("dtn");
					// Only this variant reads dtid, dtn and dtmy; dtmy is shown with a "+￥"
					// prefix, and dtid is sent back per merchant.
					String dtmy = "+￥" + array.getJSONObject(i).getString("dtmy");
					String _cplst = array.getJSONObject(i)
							.getString("_cplst");
					String cpmny = "-￥" + array.getJSONObject(i).getString("cpmny");
					String tolmny = "￥" + array.getJSONObject(i).getString("tolmny");
					// Adds across merchants: tolmny values "30.00" and "12.5" give 42.5, shown as
					// "￥42.50".
					total += Double.parseDouble(array.getJSONObject(i).getString("tolmny"));
					String postage = "￥" + array.getJSONObject(i).getString("postage");
					String ptgdesc = array.getJSONObject(i).getString("ptgdesc");
					JSONArray goodArray = array.getJSONObject(i).getJSONArray("_gdlst");
					JSONArray _gflst = array.getJSONObject(i).getJSONArray("_gflst");
					String cx = "";
					for(int j = 0; j < _gflst.length(); j++) {
						if(!cx.equals("")) {
							cx += "<br />";
						}
						cx += _gflst.getJSONObject(j).getString("gfmsg");
					}
					for (int j = 0; j < goodArray.length(); j++) {
						Map<String, Object> tm = new HashMap<String, Object>();
						tm.put("ptgdesc", ptgdesc);
						tm.put("cx", cx);
						tm.put("spid", spid);
						tm.put("cpids", cpids);
						tm.put("spn", spn);
						tm.put("gdtol", gdtol);
						tm.put("cpmny", cpmny);
						tm.put("tolmny", tolmny);
						tm.put("postage", postage);
						tm.put("_cplst", _cplst);
						
						tm.put("useint", useint);
						tm.put("intmny", intmny);
						tm.put("intdec", intdec);
						tm.put("bmt", bmt);
						tm.put("bmny", bmny);
						tm.put("dtid", dtid);
						tm.put("dtn", dtn);
						tm.put("dtmy", dtmy);
						if(tempMap.get(spid) != null) {
							tm.put("remark", tempMap.get(spid).get("remark"));
							tm.put("arvtime", tempMap.get(spid).get("arvtime"));
							tm.put("invhed", tempMap.get(spid).get("invhed"));
						} else {
							tm.put("remark", "");
							tm.put("arvtime", "");
							tm.put("invhed", "");
						}
						try {
							tm.put("atid",goodArray.getJSONObject(j).getString("atid"));
						} catch (Exception e) {}
						// Unlike the other variants, desc is required here: a missing desc throws,
						// and the rows still to be read are dropped.
						tm.put("desc", goodArray.getJSONObject(j).getString("desc"));
						tm.put("gdn", goodArray.getJSONObject(j).getString("gdn"));
						tm.put("gpurl", goodArray.getJSONObject(j).getString("gpurl"));
						tm.put("cp", "￥" + goodArray.getJSONObject(j).getString("cp") + "/" + goodArray.getJSONObject(j).getString("unit"));
						tm.put("pp", "￥" + goodArray.getJSONObject(j).getString("pp") + "/" + goodArray.getJSONObject(j).getString("unit"));
						tm.put("qut", "X " + goodArray.getJSONObject(j).getString("qut"));
						tm.put("unit", goodArray.getJSONObject(j).getString("unit"));
						dataList.add(tm);
					}
				}
				obj = obj.getJSONObject("_adi");
				adid = obj.getString("aid");
				// 设置地址
				name.setText("收货人:" + obj.getString("pes"));
				phone.setText("联系电话:" + obj.getString("pho"));
				address.setText("收货地址:" + obj.getString("addr"));
				DecimalFormat df = new DecimalFormat("######0.00");
				total_price.setText("￥" + df.format(total));
			}
		} catch (JSONException e) {
			
		}
		mynotify();
	}

	/**
	 * The adapter binds the row keys to view ids by position, so the key array and the id array
	 * must keep the same length and order.
	 */
	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setFocusable(false);
		adapter = new OrderForSubmitAdapter(this, dataList,
				R.layout.order_for_sbumit_item, new String[] { "spn", "gpurl",
						"gdn", "pp", "cp", "qut", "cpmny", "postage", "gdtol",
						"tolmny", "invhed", "remark", "ptgdesc", "arvtime", "desc", "bmt", "bmny", "dtn",
						"dtmy"}, new int[] {
						R.id.spn, R.id.icon, R.id.name, R.id.pp, R.id.cp,
						R.id.count, R.id.cpmny, R.id.postage, R.id.gdtol,
						R.id.tolmny, R.id.fptt, R.id.bz, R.id.ptgdesc, R.id.zwsdsj,
						R.id.type, R.id.hyzk1, R.id.hyzk2, R.id.kdsx1, R.id.kdsx2});
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	/**
	 * Called after every change to dataList; Utility.setListViewHeight resizes the list once the
	 * adapter knows of the new rows.
	 */
	private void mynotify() {
		adapter.notifyDataSetChanged();
		Utility.setListViewHeight(listview);
	}
	
	/**
	 * Merchant-level values such as useint, spid, cpids, remark and the address come from the
	 * first row, so dataList must not be empty. Every row adds one skuid and qut1 pair to the JSON
	 * array, so two goods add two objects.
	 */
	private void CreateOrder4CPM()
	{
		Map<String, Object> tm = dataList.get(0);
		List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
		for(Map<String, Object> mm : dataList) {
			String qut = (String) mm.get("qut1");
			String skuid = (String) mm.get("skuid");
			Map<String, String> tmm = new HashMap<String, String>();
			tmm.put("qut", qut);
			tmm.put("skuid", skuid);
			trlst.add(tmm);
		}
		String _gdlst = JSON.toJSONString(trlst);
		new DataUtil().CreateOrder4CPM((String)tm.get("useint"), _gdlst, (String)tm.get("spid"), adid, (String)tm.get("cpids"), (String)tm.get("remark"), (String)tm.get("arvtime"), (String)tm.get("invhed"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "生成订单...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result") == 0)
					{
						obj = obj.getJSONObject("data");
						String ali_pm = obj.getString("ali_pm");
						String odcds = obj.getString("odcds");
						// ali_pm and odcds are read for every pay type, so a reply missing either
						// key falls into the catch below and nothing further happens.
						if(pay_type.equals("2")) {
							pay(ali_pm, odcds);
						} else if(pay_type.equals("1")) {
							// Pay type "1" makes no in-app payment: the result screen opens with
							// type "1" and this screen closes.
							Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
							intent.putExtra("type", "1");
							startActivity(intent);
							finish();
						} else if(pay_type.equals("3")) {
							// The api field must be set before paywx, which reads it.
							api = WXAPIFactory.createWXAPI(OrderForSubmit.this, "YOUR_WX_APP_ID");
							api.registerApp("YOUR_WX_APP_ID");
							paywx(obj.getJSONObject("wx_pm"), odcds);
						}
						
					}
					else
					{
						// When result is nonzero, data holds a message that is shown as a toast
						// and the screen stays open.
						Toast.makeText(OrderForSubmit.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	private void submitForOnekey()
	{
		
		// Only the first row is used: its atid, skuid and raw qua describe the single item
		// ordered.
		Map<String, Object> tm = dataList.get(0);
		
		new DataUtil().CreateOrder4SingleBuy((String)tm.get("atid"), (String)tm.get("skuid"), (String)tm.get("qua"), adid, (String)tm.get("cpids"), (String)tm.get("remark"), (String)tm.get("arvtime"), (String)tm.get("invhed"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "生成订单...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result") == 0)
					{
						obj = obj.getJSONObject("data");
						String ali_pm = obj.getString("ali_pm");
						// This reply carries the order code under "odcd", while the other two
						// order calls read "odcds".
						String odcds = obj.getString("odcd");
						// Any type other than "2" and "3" goes straight to result type "1".
						if(pay_type.equals("2")) {
							pay(ali_pm, odcds);
						} else if(pay_type.equals("3")) {
							api = WXAPIFactory.createWXAPI(OrderForSubmit.this, "YOUR_WX_APP_ID");
							api.registerApp("YOUR_WX_APP_ID");
							paywx(obj.getJSONObject("wx_pm"), odcds);
						} else {
							Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
							intent.putExtra("type", "1");
							startActivity(intent);
							finish();
						}
					}
					else
					{
						Toast.makeText(OrderForSubmit.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	/**
	 * Builds one entry per run of rows with the same spid, taking that run's first row: spids A,
	 * A, B give two entries, A and B. Rows of a merchant must be adjacent, as initData adds them.
	 */
	private void submit() {
		
		String tspid = "";
		List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
		for(Map<String, Object> tm : dataList) {

			String cpids = (String) tm.get("cpids");
			String spid = (String) tm.get("spid");
			String remark = (String) tm.get("remark");
			String arvtime = (String) tm.get("arvtime");
			String invhed = (String) tm.get("invhed");
			String useint = (String) tm.get("useint");
			String dtid = (String) tm.get("dtid");
			//按照商户来分类
			if(!tspid.equals(spid)) {
				tspid = spid;
				Map<String, String> tmm= new HashMap<String, String>();
				tmm.put("cpids", cpids);	
				tmm.put("spid", spid);
				tmm.put("remark", remark);
				tmm.put("arvtime", arvtime);
				tmm.put("invhed", invhed);
				tmm.put("useint", useint);
				tmm.put("dtid", dtid);
				trlst.add(tmm);
			}
		}
		
		// fastjson serialises the list of per-merchant maps into the _mgdlst parameter.
		String _mgdlst = JSON.toJSONString(trlst);
		new DataUtil()
		.CreateOrder4ShoppingCart(scids, adid, _mgdlst, pay_type, new TaskCallback() {
			Dialog dialog;
			
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(
						OrderForSubmit.this, "", "生成订单...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result") == 0)
					{
						obj = obj.getJSONObject("data");
						String ali_pm = obj.getString("ali_pm");
						String odcds = obj.getString("odcds");
						if(pay_type.equals("2")) {
							pay(ali_pm, odcds);
						} else if(pay_type.equals("1")) {
							Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
							intent.putExtra("type", "1");
							startActivity(intent);
							finish();
						} else if(pay_type.equals("3")) {
							api = WXAPIFactory.createWXAPI(OrderForSubmit.this, "YOUR_WX_APP_ID");
							api.registerApp("YOUR_WX_APP_ID");
							paywx(obj.getJSONObject("wx_pm"), odcds);
						}
					}
					else
					{
						Toast.makeText(OrderForSubmit.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	/**
	 * Created in each order callback just before paywx runs.
	 */
	private IWXAPI api;
	/**
	 * Copies the wx_pm fields into a PayReq and stores odcds in the static
	 * WXPayEntryActivity.odcds before sending, so that activity can read the order code after this
	 * one has finished. If a field is missing, the error is logged and the screen stays open
	 * without sending.
	 */
	private void paywx(JSONObject json, String odcds) {
		try {
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partid");
			req.prepayId = json.getString("ppid");
			req.nonceStr = json.getString("nons");
			req.timeStamp = json.getString("tsp");
			req.packageValue = json.getString("pag");
			req.sign = json.getString("sign");
			req.extData = "app data";
			WXPayEntryActivity.odcds = odcds;
			api.sendReq(req);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * PayTask.pay blocks, so it runs in doInBackground, while the dialog and navigation run on the
	 * UI thread in onPreExecute and onPostExecute.
	 */
	private void pay(final String info, final String odcds) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			Dialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "正在付款...");
			};
			@Override
			protected String doInBackground(Void... params) {
				PayTask alipay = new PayTask(OrderForSubmit.this);
				String result = alipay.pay(info);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				PayResult payResult = new PayResult(result);
				payResult.getMemo();

				// Status "9000" notifies the server with "0" and opens result type "1", "6001"
				// sends "-2" and opens type "3", and any other status except "8000" sends "-1" and
				// opens type "2".
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The PayNotify callbacks are empty, so the screen changes without waiting for
					// the notification to finish.
					new DataUtil().PayNotify(odcds, "0", new TaskCallback() {
						@Override
						public void start() {
							
						}
						@Override
						public void processResp(String resp) {
						}
						@Override
						public void fail() {
						}
					}, OrderForSubmit.this);
					Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// On "8000" no PayNotify is sent and this screen stays open.
						Toast.makeText(OrderForSubmit.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if(TextUtils.equals(resultStatus, "6001")) {
						new DataUtil().PayNotify(odcds, "-2", new TaskCallback() {
							@Override
							public void start() {
								
							}
							@Override
							public void processResp(String resp) {
							}
							@Override
							public void fail() {
							}
						}, OrderForSubmit.this);
						Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
						intent.putExtra("type", "3");
						startActivity(intent);
						finish();
					} else {
						// 其他值就可以判断为支付失败
						new DataUtil().PayNotify(odcds, "-1", new TaskCallback() {
							@Override
							public void start() {
								
							}
							@Override
							public void processResp(String resp) {
							}
							@Override
							public void fail() {
							}
						}, OrderForSubmit.this);
						Intent intent = new Intent(OrderForSubmit.this, PayResultActivity.class);
						intent.putExtra("type", "2");
						startActivity(intent);
						finish();
					}
				}

				// Dismissed after finish() has been requested; it also runs when the status is
				// "8000", where the screen stays.
				dialog.dismiss();

			}
		};
		task.execute();
	}
	
	/**
	 * Only RESULT_OK results are handled, and position defaults to 1 when the extra is missing.
	 * Codes 1 and 2 write the returned text as invhed or remark to every row of the merchant at
	 * that position, code 3 applies a coupon and code 4 changes the address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			int position = data.getIntExtra("position", 1);
			String text = data.getStringExtra("text");
			if(requestCode == 1){
				
				String spid = (String) dataList.get(position).get("spid");
				for(Map<String, Object> tm : dataList) {
					if(tm.get("spid").equals(spid)) {
						tm.put("invhed", text);
					}
				}
				
			} else if(requestCode == 2) {
				String spid = (String) dataList.get(position).get("spid");
				for(Map<String, Object> tm : dataList) {
					if(tm.get("spid").equals(spid)) {
						tm.put("remark", text);
					}
				}
			}else if(requestCode == 3) {
				
				String cpmny = data.getStringExtra("cpmny");
				String cpids = data.getStringExtra("cpids");
				
				// An empty cpids is ignored, with no change and no reload.
				if(!cpids.equals("")) {
					String tspid = (String) dataList.get(position).get("spid");
					// Only the merchant's first row and the row at position get the new coupon.
					// updateForcart reads cpids from each merchant's first row, and the other two
					// reloads read it from the first row of the list.
					for(Map<String, Object> tm : dataList) {
						String spid = (String) tm.get("spid");
						if(tspid.equals(spid)) {
							tm.put("cpmny", cpmny);
							tm.put("cpids", cpids);
							break;
						}
					}
					dataList.get(position).put("cpmny", cpmny);
					dataList.get(position).put("cpids", cpids);
					reload();					
				}

			} else if(requestCode == 4) {
				adid = data.getStringExtra("aid");
				reload();
			}
			// Shows invhed and remark edits at once; the reload paths refresh again when the
			// server replies.
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Sends the balance request that matches how the screen was filled. Its reply is parsed by the
	 * same initData variant, which rebuilds dataList.
	 */
	public void reload()
	{
		if(buy_type == 0) {
			updateForcart();
		} else if(buy_type == 1) {
			updateForOnekey();
		} else {
			updateForBJQ();
		}
	}
	
	private void updateForBJQ()
	{
		// Every row is saved to tempMap under its spid, so the last row of each merchant is the
		// one whose edits are restored.
		List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
		for(Map<String, Object> tm : dataList) {
			String skuid = (String) tm.get("skuid");
			String qut = (String) tm.get("qut1");
			String spid = (String) tm.get("spid");
			Map<String, String> tmm = new HashMap<String, String>();
			tmm.put("skuid", skuid);
			tmm.put("qut", qut);
			trlst.add(tmm);
			tempMap.put(spid, tm);
		}
		// Sends the same skuid and raw-quantity pairs that CreateOrder4CPM uses, with merchant
		// values from the first row.
		String _gdlst = JSON.toJSONString(trlst);
		Map<String, Object> tm = dataList.get(0);
		new DataUtil().GetBalanceInfo4CPM(_gdlst, (String)tm.get("spid"), adid, (String)tm.get("cpids"), (String)tm.get("useint"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				initData2(resp);
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
		
	}
	
	private void updateForOnekey()
	{
		// Saves the single row so initData1 can restore its remark, arvtime and invhed from
		// tempMap.
		Map<String, Object> tm = dataList.get(0);
		tempMap.put((String) tm.get("spid"), tm);
		new DataUtil().GetBalanceInfo((String)tm.get("useint"),(String)tm.get("atid"), (String)tm.get("skuid"), (String)tm.get("qua"), adid, (String)tm.get("cpids"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();				
				initData1(resp);
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
		
	}
	
	/**
	 * Groups rows by consecutive spid, as submit does, but sends no remark, arvtime or invhed.
	 * Instead, each merchant's first row is saved to tempMap so initData can restore those fields
	 * when the reply arrives.
	 */
	private void updateForcart() {
		String tspid = "";
		List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
		for(Map<String, Object> tm : dataList) {

			String cpids = (String) tm.get("cpids");
			String spid = (String) tm.get("spid");
			String remark = (String) tm.get("remark");
			String arvtime = (String) tm.get("arvtime");
			String invhed = (String) tm.get("invhed");
			String useint = (String) tm.get("useint");
			//按照商户来分类
			if(!tspid.equals(spid)) {
				tspid = spid;
				Map<String, String> tmm= new HashMap<String, String>();
				tmm.put("cpids", cpids);	
				tmm.put("spid", spid);
				tmm.put("useint", useint);
				tmm.put("dtid", (String) tm.get("dtid"));
				trlst.add(tmm);
				tempMap.put(spid, tm);
			}
		}
		
		String _mgdlst = JSON.toJSONString(trlst);
		new DataUtil().GetShoppingCartBalanceInfo(scids, adid, _mgdlst, pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderForSubmit.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				initData(resp);
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
}
