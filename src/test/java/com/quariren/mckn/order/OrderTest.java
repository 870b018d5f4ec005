/*
 * Tests the checkout of orders from start to payment: each test gets a pricing answer from the
 * server through DataUtil, opens OrderForSubmit with it under the extra of its kind of purchase
 * (buy now, cart or comparison), works the coupon, points, invoice, remark, delivery time or
 * address choices, then pays and checks the pay result screen and the order list. Screens that the
 * order page starts for a result are opened by hand from the recorded intent, and their result is
 * handed back with back. answer turns DataUtil's callback style into a blocking call, while settle
 * and await from AppTest let queued work run between steps. Tests that change static or seed state
 * put it back in finally.
 */
package com.quariren.mckn.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.SetTextActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.my.AddAddress;
import com.quariren.mckn.my.MyOrderActivity;
import com.telvimex.cbgr.R;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import mall.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest
{
	@Before
	public void member() throws Exception
	{
		// Every order test runs as a signed-in member, since the pricing and order calls need one.
		signIn();
	}

	/** The server's answer to a DataUtil call, made the way the callers make it. */
	static String answer(Consumer<TaskCallback> call)
	{
		// null means no callback has arrived yet; a failure stores an empty string so the wait
		// ends on failure too.
		final String[] resp = {null};
		call.accept(new TaskCallback()
		{
			public void start()
			{
			}

			public void processResp(String r)
			{
				resp[0] = r;
			}

			public void fail()
			{
				resp[0] = "";
			}
		});
		// The result of await is not checked; if no callback comes in time, answer returns null.
		await(() -> resp[0] != null);
		return resp[0];
	}

	static Activity host()
	{
		// A bare Activity, set up by Robolectric, serves as the context that DataUtil calls take.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String page(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}

	/** The screen's list, laid out in full so that every row is a child. */
	static ListView rows(Activity a)
	{
		ListView list = (ListView)a.findViewById(R.id.listview);
		// measure(0, 0) passes unspecified specs; the tall layout box then leaves room so the
		// ListView creates a child for each row and getChildAt reaches them.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 10000);
		return list;
	}

	static String total(OrderForSubmit order)
	{
		// substring(1) drops the currency sign so the rest parses as a number; a total shown as
		// ￥23.50 gives "23.50".
		return ((TextView)order.findViewById(R.id.total_price)).getText().toString().substring(1);
	}

	/** Hands a started-for-result screen's answer back to its caller. */
	static void back(Activity caller, Intent started, Activity callee)
	{
		ShadowActivity s = shadowOf(callee);
		// Robolectric keeps the callee's setResult values on its shadow; receiveResult delivers
		// them to the caller's onActivityResult with the request code of the recorded start.
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}

	/** The order page of a buy now, opened as the goods page opens it. */
	static OrderForSubmit buyNow(String skuid, String qut)
	{
		Activity host = host();
		// Empty strings are passed for the optional fields; only skuid and quantity pick what is
		// bought.
		String resp = answer(cb -> new DataUtil().GetBalanceInfo("", "", skuid, qut, "", "", "", cb, host));
		// The buy-now answer goes under json1, the cart answer under json and the comparison
		// answer under json2.
		Intent intent = new Intent(host, OrderForSubmit.class).putExtra("json1", resp).putExtra("atid", "");
		return open(OrderForSubmit.class, intent);
	}

	/** Fills the invoice title (fptt_lay) or remark (bz_lay) of the first shop through SetTextActivity. */
	static void text(OrderForSubmit order, int lay, String text)
	{
		// Child 0 of the laid-out list is the first shop's block, which holds the invoice and
		// remark entries.
		rows(order).getChildAt(0).findViewById(lay).performClick();
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		SetTextActivity set = open(SetTextActivity.class, started);
		((EditText)set.findViewById(R.id.name)).setText(text);
		set.findViewById(R.id.submit).performClick();
		back(order, started, set);
	}

	static <T extends View> T find(View view, Class<T> cls)
	{
		// Depth-first search: the view itself is tested first, then each child in order, so the
		// first match in that order is returned, or null if none.
		if (cls.isInstance(view))
		{
			return cls.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			T found = find(((ViewGroup)view).getChildAt(i), cls);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** My orders, opened from the pay result page or (without extras) from the My tab. */
	static String myOrders()
	{
		// next takes the order list screen started by the previous screen; settle(1000) gives its
		// list time to load before the text is read.
		MyOrderActivity orders = next(MyOrderActivity.class);
		settle(1000);
		return page(orders);
	}

	static String orders()
	{
		// Opened directly with an empty intent, as the My tab opens it.
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		settle(1000);
		return page(orders);
	}

	@Test
	public void buyNowWithCouponPaidOnDelivery()
	{
		OrderForSubmit order = buyNow("100102", "1");
		assertTrue(page(order), page(order).contains("苹果|"));
		String before = total(order);

		// The coupon entry starts the chooser for a result; it is opened from that recorded
		// intent.
		rows(order).getChildAt(0).findViewById(R.id.dyq_lay).performClick();
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		ChooseDYQActivity dyq = open(ChooseDYQActivity.class, started);
		ListView list = rows(dyq);
		// Selects the first coupon row; top_right2 then confirms the choice and sets the result.
		list.performItemClick(list.getChildAt(0), 0, 0);
		dyq.findViewById(R.id.top_right2).performClick();
		back(order, started, dyq);
		settle(1000);
		// Both totals go into the message, so a failure shows the change.
		assertTrue(before + " -> " + total(order), Double.parseDouble(total(order)) < Double.parseDouble(before));
		// the points box: 500 of the member's points pay 5 yuan
		before = total(order);
		rows(order).getChildAt(0).findViewById(R.id.jfdk_check).performClick();
		settle(1000);
		assertTrue(page(order), page(order).contains("|积分抵扣|-￥5.00|"));
		// Ticking the points box must take exactly 5 off; with 30.00 before, 25.00 is expected,
		// and 0.001 absorbs double rounding.
		assertEquals(Double.parseDouble(before) - 5, Double.parseDouble(total(order)), 0.001);

		text(order, R.id.fptt_lay, "某某公司");
		text(order, R.id.bz_lay, "放门口");
		rows(order).getChildAt(0).findViewById(R.id.time_lay).performClick();
		settle(100);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		// The picker's hour and minute are set directly, then the positive button confirms them.
		time.setHour(14);
		time.setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertTrue(page(order), page(order).contains("|发票抬头|某某公司|备注|放门口|最晚送达时间|"));
		assertTrue(page(order), page(order).contains(" 14:30|"));

		// pay_lay2 is the pay-on-delivery choice; the order list is later checked for that label.
		order.findViewById(R.id.pay_lay2).performClick();
		order.findViewById(R.id.balance).performClick();
		settle(1000);
		PayResultActivity result = next(PayResultActivity.class);
		assertTrue(page(result), page(result).contains("付款成功|"));
		String orders = orders();
		assertTrue(orders, orders.contains("货到付款|"));
		JSONObject made = JSON.parseObject(answer(cb -> new DataUtil().GetOrderList("0", "1", cb, host()))).getJSONObject("data").getJSONArray("_odlst").getJSONObject(0);
		// The first 11 characters of arvtime are dropped, leaving the time of day, which must be
		// exactly 14:30.
		assertEquals("某某公司|放门口|14:30", made.getString("invhed") + "|" + made.getString("remark") + "|" + made.getString("arvtime").substring(11));
	}

	/** A re-pricing that the network refuses (points box of a buy now and of a cart checkout) closes its progress dialog. */
	@Test
	public void refusedReloadClosesProgress()
	{
		// Both pages, one buy now and one cart checkout, are opened while the network still works,
		// since opening needs a server answer.
		OrderForSubmit order = buyNow("100101", "3");
		Activity host = host();
		answer(cb -> new DataUtil().AddShoppingCart("", "1001", "苹果", "100101", "500g", "2", cb, host));
		JSONObject line = JSON.parseObject(answer(cb -> new DataUtil().GetShoppingCartInfo(cb, host))).getJSONObject("data").getJSONArray("_sclst").getJSONObject(0).getJSONArray("_gdlst").getJSONObject(0);
		String resp = answer(cb -> new DataUtil().GetShoppingCartBalanceInfo(line.getString("scid"), "", "[{\"spid\":\"101\",\"dtid\":\"1\"}]", "", cb, host));
		OrderForSubmit cart = open(OrderForSubmit.class, new Intent(host, OrderForSubmit.class).putExtra("json", resp));
		// After this, requests fail, so the points box re-pricing on each page is refused.
		offline();
		for (OrderForSubmit page : new OrderForSubmit[] {order, cart})
		{
			rows(page).getChildAt(0).findViewById(R.id.jfdk_check).performClick();
			// The progress dialog must close even though the request failed.
			assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
	}

	/** A coupon whose dates come short ends the coupon list instead of closing the app. */
	@Test
	public void couponWithShortDateLists()
	{
		// Edits the second coupon of the first seeded member in place; the finally block writes
		// the original text back.
		JSONObject mine = MallServer.seed.getJSONArray("members").getJSONObject(0).getJSONArray("cps").getJSONObject(1);
		mine.put("bt", "2024-1-1");
		try
		{
			OrderForSubmit order = buyNow("100102", "1");
			rows(order).getChildAt(0).findViewById(R.id.dyq_lay).performClick();
			ChooseDYQActivity dyq = open(ChooseDYQActivity.class, shadowOf(order).getNextStartedActivityForResult().intent);
			// The chooser's title appears only if the list was built without the screen failing.
			assertTrue(page(dyq), page(dyq).contains("选择抵用券|"));
		}
		finally
		{
			mine.put("bt", "2024-01-01");
		}
	}

	@Test
	public void cartCheckoutByAlipayEndsUnpaid()
	{
		Activity host = host();
		answer(cb -> new DataUtil().AddShoppingCart("", "1001", "苹果", "100101", "500g", "5", cb, host));
		JSONObject cart = JSON.parseObject(answer(cb -> new DataUtil().GetShoppingCartInfo(cb, host)));
		JSONObject line = cart.getJSONObject("data").getJSONArray("_sclst").getJSONObject(0).getJSONArray("_gdlst").getJSONObject(0);
		// the cart chose the afternoon delivery; re-pricing by the points box keeps it
		String mgdlst = "[{\"spid\":\"" + line.getString("spid") + "\",\"dtid\":\"2\"}]";
		// scid identifies the cart line being checked out, and mgdlst carries the shop's delivery
		// choice.
		String resp = answer(cb -> new DataUtil().GetShoppingCartBalanceInfo(line.getString("scid"), "", mgdlst, "", cb, host));
		OrderForSubmit order = open(OrderForSubmit.class, new Intent(host, OrderForSubmit.class).putExtra("json", resp));
		rows(order).getChildAt(0).findViewById(R.id.jfdk_check).performClick();
		settle(1000);

		order.findViewById(R.id.balance).performClick();
		// With PayTask.paid left false, submitting ends the order page and the payment is reported
		// as not made.
		assertTrue(await(() -> order.isFinishing()));
		PayResultActivity result = next(PayResultActivity.class);
		assertTrue(page(result), page(result).contains("取消付款|订单列表|"));
		result.findViewById(R.id.button).performClick();
		String orders = myOrders();
		assertTrue(orders, orders.contains("苹果 X 5|"));
		assertTrue(orders, orders.contains("待付款|"));
		// The checked-out line must leave the cart, so the cart's shop list is empty.
		assertEquals("[]", JSON.parseObject(answer(cb -> new DataUtil().GetShoppingCartInfo(cb, host))).getJSONObject("data").getString("_sclst"));
		assertEquals("下午配送", JSON.parseObject(answer(cb -> new DataUtil().GetOrderList("0", "1", cb, host))).getJSONObject("data").getJSONArray("_odlst").getJSONObject(0).getString("dtn"));
	}

	@Test
	public void comparisonBuyByWeChatEndsUnpaid()
	{
		Activity host = host();
		// The comparison pricing takes a JSON list of quantity and sku pairs and the shop id.
		String resp = answer(cb -> new DataUtil().GetBalanceInfo4CPM("[{\"qut\":\"4\",\"skuid\":\"100101\"}]", "101", "", "", "", "", cb, host));
		OrderForSubmit order = open(OrderForSubmit.class, new Intent(host, OrderForSubmit.class).putExtra("json2", resp));

		// pay_lay3 is the choice that leads to WXPayEntryActivity.
		order.findViewById(R.id.pay_lay3).performClick();
		order.findViewById(R.id.balance).performClick();
		assertTrue(await(() -> order.isFinishing()));
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started component is checked by class name in the app package.
		assertEquals("com.telvimex.cbgr.wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
		WXPayEntryActivity result = open(WXPayEntryActivity.class, wx);
		assertTrue(page(result), page(result).contains("取消付款|订单列表|"));
		result.findViewById(R.id.button).performClick();
		String orders = myOrders();
		assertTrue(orders, orders.contains("苹果 X 4|"));
		assertTrue(orders, orders.contains("待付款|"));
	}

	@Test
	public void buyNowToNewAddressByWeChatEndsUnpaid()
	{
		OrderForSubmit order = buyNow("100101", "3");
		order.findViewById(R.id.address_lay).performClick();
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		// Built from the recorded intent so the list knows it was started for a result.
		ActivityController<ChooseAddressList> choose = Robolectric.buildActivity(ChooseAddressList.class, started).setup();
		settle(500);
		choose.get().findViewById(R.id.add).performClick();
		AddAddress add = next(AddAddress.class);
		settle(500);
		((EditText)add.findViewById(R.id.name)).setText("王五");
		((EditText)add.findViewById(R.id.phone)).setText("13700000000");
		((EditText)add.findViewById(R.id.area3)).setText("学院路1号");
		add.findViewById(R.id.area1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		add.findViewById(R.id.save).performClick();
		settle(500);
		add.finish(); // back

		// Resuming makes the list reload so the new address appears.
		choose.pause().resume();
		settle(500);
		ListView list = rows(choose.get());
		int row = list.getCount() - 1;
		// Searching from the last row upward finds the new address, which is expected near the end
		// of the list.
		while (!texts(list.getChildAt(row)).contains("王五"))
		{
			row--;
		}
		list.performItemClick(list.getChildAt(row), row, 0);
		// Selecting the row sets the result, which back hands to the order page before it is read
		// again.
		back(order, started, choose.get());
		settle(1000);
		assertTrue(page(order), page(order).contains("收货人:王五|联系电话:13700000000|"));

		order.findViewById(R.id.pay_lay3).performClick();
		order.findViewById(R.id.balance).performClick();
		assertTrue(await(() -> order.isFinishing()));
		WXPayEntryActivity result = open(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(page(result), page(result).contains("取消付款|订单列表|"));
	}

	@Test
	public void alipayPaidLeadsHome()
	{
		// The static flag makes the pay step report success; the finally block clears it so other
		// tests end unpaid.
		PayTask.paid = true;
		try
		{
			OrderForSubmit order = buyNow("100101", "3");
			order.findViewById(R.id.pay_lay1).performClick();
			order.findViewById(R.id.balance).performClick();
			assertTrue(await(() -> order.isFinishing()));
			PayResultActivity result = next(PayResultActivity.class);
			assertTrue(page(result), page(result).contains("付款成功|返回首页|"));
			result.findViewById(R.id.button).performClick();
			// After a successful payment the button leads to MainTabActivity.
			assertEquals(MainTabActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
			String orders = orders();
			// The newest order is listed first, and its shop block shows the paid state.
			assertTrue(orders, orders.startsWith("我的订单|鲜果园（西湖店）|已付款|"));
		}
		finally
		{
			PayTask.paid = false;
		}
	}
}
