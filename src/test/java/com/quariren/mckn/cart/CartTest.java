package com.quariren.mckn.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.mckn.AppTest;
import com.quariren.mckn.compair.CompairList;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.order.OrderForSubmit;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.shopingcard.ShopCardActivity;
import com.telvimex.cbgr.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mall.MallServer;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (tab and screen) and the price comparison, against the mall stand-in. */
public class CartTest extends AppTest
{
	private Activity host;
	private ActivityController<ShopCardActivity> screen;

	/** Signs in, in Hangzhou, and leaves the member's cart holding 2 × 苹果 500g (shop 103, 6.80) and 3 × 土豆 500g (shop 102, 1.80). */
	@Before
	public void cart() throws Exception
	{
		signIn();
		Configuration.CURRENTCITY = "330100";
		host = Robolectric.buildActivity(Activity.class).setup().get();
		call(cb -> new DataUtil().AddShoppingCart("", "1010", "苹果", "101001", "500g", "2", cb, host));
		call(cb -> new DataUtil().AddShoppingCart("", "1009", "土豆", "100901", "500g", "3", cb, host));
	}

	/** The answer of one DataUtil call made with the app's own HTTP path. */
	private static String call(Consumer<TaskCallback> request)
	{
		String[] resp = new String[1];
		request.accept(new TaskCallback()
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
				resp[0] = "fail";
			}
		});
		assertTrue(await(() -> resp[0] != null));
		return resp[0];
	}

	private ShopCardActivity openCart()
	{
		screen = Robolectric.buildActivity(ShopCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopCardActivity.class)).setup();
		ShopCardActivity cart = screen.get();
		assertTrue(await(() -> list(cart).getChildCount() == 2));
		return cart;
	}

	/** The cart's page (the main screen has other pages under other tabs), or the whole window. */
	private static View page(Activity a)
	{
		View bar = a.findViewById(R.id.bottem_lay);
		return bar == null ? a.getWindow().getDecorView() : (View)bar.getParent();
	}

	private static ListView list(Activity a)
	{
		return (ListView)page(a).findViewById(R.id.listview);
	}

	/** The on-screen view of row i. */
	private static View row(Activity a, int i)
	{
		settle(50);
		return list(a).getChildAt(i - list(a).getFirstVisiblePosition());
	}

	private static void click(Activity a, int i, int id)
	{
		row(a, i).findViewById(id).performClick();
		settle(50);
	}

	private static String price(Activity a)
	{
		return ((TextView)a.findViewById(R.id.price)).getText().toString();
	}

	/** Job 1: goods added elsewhere show grouped by shop (a shop name opens the shop); choosing rows, +/− and delete change the list, the server's cart and the total. */
	@Test
	public void cartEditsQuantityAndDeletes() throws Exception
	{
		ShopCardActivity cart = openCart();
		String all = texts(cart.getWindow().getDecorView());
		assertTrue(all, all.contains("购物车|") && all.contains("每日鲜超市") && all.contains("绿叶蔬菜坊") && all.contains("苹果") && all.contains("土豆"));
		assertTrue(all, all.contains("上午配送") && all.contains("￥6.80/斤"));
		click(cart, 0, R.id.spn);
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("103", shop.getStringExtra("id"));
		// choose the apples: 2 × 6.80 + the morning fee of shop 103 (0)
		click(cart, 0, R.id.shop_item);
		assertEquals("￥ 13.60", price(cart));
		// edit the shop, one more apple
		click(cart, 0, R.id.edit);
		click(cart, 0, R.id.pop_add);
		assertTrue(await(() -> "3".equals(((TextView)row(cart, 0).findViewById(R.id.count)).getText().toString())));
		assertEquals("￥ 20.40", price(cart));
		assertTrue(call(cb -> new DataUtil().GetShoppingCartInfo4Simple(cb, cart)).contains("\"qut\":\"3\""));
		// choose all (adds 3 × 1.80 + fee 3 of shop 102), then delete the apples
		cart.findViewById(R.id.choose_all_lay).performClick();
		assertEquals("￥ 28.80", price(cart));
		click(cart, 0, R.id.delete);
		assertTrue(await(() -> list(cart).getAdapter().getCount() == 1));
		assertEquals("￥ 8.40", price(cart));
		assertFalse(call(cb -> new DataUtil().GetShoppingCartInfo4Simple(cb, cart)).contains("101001"));
		// the last row goes too: the empty picture shows
		click(cart, 0, R.id.edit);
		click(cart, 0, R.id.delete);
		assertTrue(await(() -> cart.findViewById(R.id.null_img).getVisibility() == View.VISIBLE));
		cart.findViewById(R.id.top_left).performClick();
		assertTrue(cart.isFinishing());
	}

	/** Job 1: the SKU sheet of a row changes its SKU and quantity; a quantity beyond the stock is refused with the server's message. */
	@Test
	public void skuSheetChangesRow() throws Exception
	{
		ShopCardActivity cart = openCart();
		click(cart, 0, R.id.edit);
		click(cart, 0, R.id.type1);
		Dialog sheet = ShadowDialog.getLatestDialog();
		LinearLayout types = (LinearLayout)sheet.findViewById(R.id.type_lay);
		assertEquals("500g", ((TextView)types.getChildAt(0)).getText().toString());
		types.getChildAt(1).performClick();
		// orders of other tests may have taken some of the stock
		assertTrue(((TextView)sheet.findViewById(R.id.pp)).getText().toString().matches("库存:(20|1\\d)"));
		((EditText)sheet.findViewById(R.id.text_count)).setText("21");
		sheet.findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "苹果库存不足".equals(ShadowToast.getTextOfLatestToast())));
		click(cart, 0, R.id.type1);
		sheet = ShadowDialog.getLatestDialog();
		((LinearLayout)sheet.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		sheet.findViewById(R.id.pop_minus).performClick();
		sheet.findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "5kg箱装".equals(((TextView)row(cart, 0).findViewById(R.id.type1)).getText().toString())));
		assertEquals("1", ((TextView)row(cart, 0).findViewById(R.id.text_count1)).getText().toString());
		assertTrue(call(cb -> new DataUtil().GetShoppingCartInfo4Simple(cb, cart)).contains("\"skuid\":\"101002\",\"qut\":\"1\""));
		click(cart, 0, R.id.shop_item);
		assertEquals("￥ 59.00", price(cart));
	}

	/** Job 1: an emptied quantity field (row or SKU sheet) counts as the row's quantity for + and −. */
	@Test
	public void emptiedQuantityCountsAsRows()
	{
		ShopCardActivity cart = openCart();
		click(cart, 0, R.id.edit);
		((EditText)row(cart, 0).findViewById(R.id.text_count1)).setText("");
		click(cart, 0, R.id.pop_add);
		assertTrue(await(() -> "3".equals(((TextView)row(cart, 0).findViewById(R.id.count)).getText().toString())));
		click(cart, 0, R.id.type1);
		Dialog sheet = ShadowDialog.getLatestDialog();
		((EditText)sheet.findViewById(R.id.text_count)).setText("");
		sheet.findViewById(R.id.pop_minus).performClick();
		assertEquals("2", ((EditText)sheet.findViewById(R.id.text_count)).getText().toString());
	}

	/** Job 1 with the network down: a refused +1 or delete closes its progress dialog and the row keeps the server's count. */
	@Test
	public void networkFailureUnblocksCart()
	{
		ShopCardActivity cart = openCart();
		click(cart, 0, R.id.edit);
		offline();
		click(cart, 0, R.id.pop_add);
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("2", ((TextView)row(cart, 0).findViewById(R.id.text_count1)).getText().toString());
		click(cart, 0, R.id.delete);
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(2, list(cart).getAdapter().getCount());
	}

	/** Job 1: an unchosen shop whose id is part of the chosen shop's id adds no delivery fee; after a rotation one cart shows. */
	@Test
	public void shopIdInsideAnotherAndRotation()
	{
		// 土豆's shop 102 as "10", inside 苹果's shop "103"
		com.alibaba.fastjson.JSONObject shop = MallServer.seed.getJSONArray("shops").getJSONObject(1), potato = null;
		for (Object g : MallServer.seed.getJSONArray("goods"))
		{
			potato = "1009".equals(((com.alibaba.fastjson.JSONObject)g).getString("gdid")) ? (com.alibaba.fastjson.JSONObject)g : potato;
		}
		shop.put("spid", "10");
		potato.put("spid", "10");
		try
		{
			ShopCardActivity cart = openCart();
			click(cart, 0, R.id.shop_item);
			assertEquals("￥ 13.60", price(cart));
		}
		finally
		{
			shop.put("spid", "102");
			potato.put("spid", "102");
		}
		screen.recreate();
		assertTrue(await(() -> list(screen.get()) != null && list(screen.get()).getChildCount() == 2));
		assertEquals(1, ((ViewGroup)screen.get().findViewById(R.id.content)).getChildCount());
	}

	/** Job 1: checkout is refused with nothing chosen; it sends the chosen rows and delivery option (kept over a reload), and opens the order screen with extra json. */
	@Test
	public void checkoutOpensOrder() throws Exception
	{
		ShopCardActivity cart = openCart();
		cart.findViewById(R.id.balance).performClick();
		assertEquals("请先选择结算商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		click(cart, 1, R.id.shop_all);
		// afternoon delivery for shop 102
		View dt = ((ListView)row(cart, 1).findViewById(R.id.DeliveryTimeLinear)).getChildAt(1);
		dt.findViewById(R.id.DtCb).performClick();
		settle(50);
		assertEquals("￥ 8.40", price(cart));
		// back on the screen, the cart reloads: the rows are unchosen, the delivery option stays
		screen.pause().resume();
		assertTrue(await(() -> "￥ 0.00".equals(price(cart))));
		click(cart, 1, R.id.shop_all);
		cart.findViewById(R.id.balance).performClick();
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		JSONObject quote = new JSONObject(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("json")).getJSONObject("data");
		JSONObject shop = quote.getJSONArray("_mgdlst").getJSONObject(0);
		assertEquals(1, quote.getJSONArray("_mgdlst").length());
		assertEquals("102", shop.getString("spid"));
		assertEquals("2", shop.getString("dtid"));
		OrderForSubmit order = next(OrderForSubmit.class);
		String all = texts(order.getWindow().getDecorView());
		assertTrue(all, all.contains("土豆") && !all.contains("苹果"));
	}

	/** Job 1 as the main tab: the cart tab of the main screen lists the cart without a back button. */
	@Test
	public void cartTab()
	{
		MainTabActivity main = open(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		main.findViewById(R.id.tab_cart).performClick();
		assertTrue(await(() -> list(main) != null && list(main).getChildCount() == 2));
		assertEquals(View.GONE, page(main).findViewById(R.id.top_left).getVisibility());
		String all = texts(list(main));
		assertTrue(all, all.contains("苹果") && all.contains("土豆"));
	}

	/** Job 2: the chosen goods priced at each shop; add puts a shop's set into the cart, buy opens the order screen with json2. */
	@Test
	public void compareAddsAndBuys() throws Exception
	{
		ShopCardActivity cart = openCart();
		cart.findViewById(R.id.top_right_txt).performClick();
		assertEquals("请先选择需要比价的商品", ShadowToast.getTextOfLatestToast());
		click(cart, 0, R.id.shop_item);
		cart.findViewById(R.id.top_right_txt).performClick();
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		CompairList compare = next(CompairList.class);
		assertTrue(await(() -> list(compare).getChildCount() > 0));
		String all = texts(compare.getWindow().getDecorView());
		// 2 × 苹果 500g at 6.80 in shops 101, 103 (Hangzhou)
		assertTrue(all, all.contains("鲜果园（西湖店）") && all.contains("每日鲜超市") && all.contains("13.60") && !all.contains("金陵鲜果"));
		compare.findViewById(R.id.buy).performClick();
		assertEquals("请先选择需要购买的商品", ShadowToast.getTextOfLatestToast());
		// the first shop (101, listed first at the same price) with all its goods
		click(compare, 0, R.id.shop_all);
		compare.findViewById(R.id.add).performClick();
		assertTrue(await(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(call(cb -> new DataUtil().GetShoppingCartInfo4Simple(cb, compare)).contains("\"skuid\":\"100101\",\"qut\":\"2\""));
		compare.findViewById(R.id.buy).performClick();
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		JSONObject quote = new JSONObject(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("json2")).getJSONObject("data");
		assertEquals("101", quote.getJSONObject("_mgdi").getString("spid"));
		all = texts(next(OrderForSubmit.class).getWindow().getDecorView());
		assertTrue(all, all.contains("鲜果园（西湖店）") && all.contains("苹果"));
	}
}
