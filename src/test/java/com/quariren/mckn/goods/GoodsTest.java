/*
 * Drives the goods screens under Robolectric: the goods detail page with its SKUs, reviews and
 * follow button, the add-to-cart and buy-now popups, seckill goods, the classify tab, a type's
 * goods list and its quick-view dialog. Before each test the city is pinned and a member signed
 * in, then each test opens a screen, clicks views and waits on toasts, dialogs, popups or started
 * activities. Cart contents live on the server across tests, so checks read them back through
 * cart() and match only the SKUs a test touched.
 */
package com.quariren.mckn.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.classify.ClassifyInfoActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.order.OrderForSubmit;
import com.quariren.mckn.util.ShareUtil;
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

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goods page, quick view, review images, classify tab and a type's goods.
 */
public class GoodsTest extends AppTest
{
	/**
	 * Runs before every test, so each one starts on the same city code that
	 * classifyTabOpensATypesGoods also stores through ShareUtil, and with a signed-in member for
	 * the cart and follow calls.
	 */
	@Before
	public void city()
	{
		Configuration.CURRENTCITY = "330100";
		signIn();
	}

	/**
	 * Opens the detail page for a goods id and returns only once the name view has text, so
	 * callers read prices and stock after the detail response is bound.
	 */
	private static GoodsInfoActivity goods(String id)
	{
		GoodsInfoActivity a = open(GoodsInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", id));
		assertTrue(await(() -> text(a, R.id.name).length() > 0));
		return a;
	}

	private static String text(Activity a, int id)
	{
		// Throws a ClassCastException if the id names a view that is not a TextView.
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/** The member's cart as "skuid=qut,…", read through the app's own call. */
	private static String cart(Activity a)
	{
		StringBuilder sb = new StringBuilder();
		// A one-element array, because the anonymous callback cannot assign a local; either
		// processResp or fail flips it.
		boolean[] done = { false };
		new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback()
		{
			public void start()
			{
			}

			public void processResp(String resp)
			{
				try
				{
					// Rows come from data._gdlst; two rows give e.g. "100102=2,101001=1," with a
					// trailing comma, which is why callers test with contains.
					JSONArray rows = new JSONObject(resp).getJSONObject("data").getJSONArray("_gdlst");
					for (int i = 0; i < rows.length(); i++)
					{
						sb.append(rows.getJSONObject(i).getString("skuid")).append('=').append(rows.getJSONObject(i).getString("qut")).append(',');
					}
				}
				catch (Exception e)
				{
					// A parse failure lands in the returned string as the exception text, so the
					// caller's contains check fails and shows it.
					sb.append(e);
				}
				// Set only after parsing, so the await below never sees a half-built string.
				done[0] = true;
			}

			public void fail()
			{
				// On a failed request the result stays empty.
				done[0] = true;
			}
		}, a);
		// Blocks until one of the callbacks has run; the test fails if neither does.
		assertTrue(await(() -> done[0]));
		return sb.toString();
	}

	private static View popup()
	{
		// Robolectric records popups per test, so this is the popup the last click opened; the
		// assertion fails if none was shown.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(window);
		return window.getContentView();
	}

	@Test
	public void goodsPageShowsDetailSkusAndReviews()
	{
		GoodsInfoActivity a = goods("1010");
		assertEquals("苹果", text(a, R.id.name));
		// the SKU whose price the goods shows (500g, ￥6.8) is the chosen one
		assertEquals("￥6.80/斤", text(a, R.id.cp));
		assertEquals("100", text(a, R.id.stock));
		LinearLayout types = a.findViewById(R.id.type_lay);
		assertEquals(2, types.getChildCount());
		// The second SKU button switches both the price and the stock view.
		types.getChildAt(1).performClick();
		assertEquals("￥59.00/箱", text(a, R.id.cp));
		assertEquals("20", text(a, R.id.stock));

		a.findViewById(R.id.choose_apprise).performClick();
		ListView reviews = a.findViewById(R.id.listview);
		assertTrue(await(() -> texts(reviews).contains("很甜很脆，下次还买")));
		assertTrue(texts(reviews).contains("王**"));
		// The first review's images open in ViewDetail, where "1/2" means the first of its two
		// images.
		reviews.performItemClick(reviews.getChildAt(0), 0, 0);
		ViewDetail images = next(ViewDetail.class);
		assertEquals("1/2", text(images, R.id.top_text));

		a.findViewById(R.id.mark_img).performClick();
		assertTrue(await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The second click must undo the follow made by the first, so the toast order is follow
		// then cancel.
		a.findViewById(R.id.mark_img).performClick();
		assertTrue(await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void addToCartAndBuyNow()
	{
		GoodsInfoActivity a = goods("1001");
		// Kept only as the message of the later cart assertion, so a failure shows the cart as it
		// was.
		String before = cart(a);
		a.findViewById(R.id.add_shopcard).performClick();
		View pop = popup();
		((LinearLayout)pop.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		// the chosen SKU's stock shows (orders of other tests may have taken some)
		assertTrue(((TextView)pop.findViewById(R.id.pp)).getText().toString().matches("库存:(20|1\\d)"));
		// After this one press the cart check expects SKU 100102 with quantity 2.
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(before, cart(a).contains("100102=2"));

		a.findViewById(R.id.onekey_buy).performClick();
		View buy = popup();
		((TextView)buy.findViewById(R.id.text_count)).setText("3");
		buy.findViewById(R.id.submit).performClick();
		// Buy now finishes the goods page before the order screen is taken with next.
		assertTrue(await(() -> a.isFinishing()));
		OrderForSubmit order = next(OrderForSubmit.class);
		assertTrue(await(() -> texts(order.getWindow().getDecorView()).contains("苹果")));
		assertTrue(texts(order.getWindow().getDecorView()).contains("X 3"));
	}

	/** A buy popup's cleared count: + and - start again from one, submit asks for a count. */
	public static TextView clearedCount(View pop)
	{
		TextView count = pop.findViewById(R.id.text_count);
		// Each button is tried against an emptied count, so an empty field counts as one for + and
		// -, while submit refuses it with a toast.
		count.setText("");
		pop.findViewById(R.id.pop_add).performClick();
		assertEquals("1", count.getText().toString());
		count.setText("");
		pop.findViewById(R.id.pop_minus).performClick();
		assertEquals("1", count.getText().toString());
		count.setText("");
		pop.findViewById(R.id.submit).performClick();
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
		return count;
	}

	@Test
	public void clearedCountAndFailedRequests()
	{
		GoodsInfoActivity a = goods("1001");
		a.findViewById(R.id.add_shopcard).performClick();
		View pop = popup();
		TextView count = clearedCount(pop);
		// adding and buying fail on the network: their progress goes away
		offline();
		count.setText("1");
		pop.findViewById(R.id.submit).performClick();
		// The latest dialog right after submit is the progress shown for the add; it must show
		// first and then go away once the request fails.
		Dialog adding = ShadowDialog.getLatestDialog();
		assertTrue(adding.isShowing());
		assertTrue(await(() -> !adding.isShowing()));
		a.findViewById(R.id.onekey_buy).performClick();
		popup().findViewById(R.id.submit).performClick();
		Dialog buying = ShadowDialog.getLatestDialog();
		// Comparing with the earlier dialog makes sure the buy-now progress is a new dialog and
		// not the one already hidden.
		assertTrue(buying != adding && buying.isShowing());
		assertTrue(await(() -> !buying.isShowing()));
	}

	@Test
	public void leavingTheGoodsPageStopsItsBanner()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", "1010");
		// Built through a controller rather than open, so the test can drive pause, stop and
		// destroy itself.
		ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup();
		assertTrue(await(() -> text(c.get(), R.id.name).length() > 0));
		// While the page shows, message 0 is queued on the banner handler; after destroy none may
		// remain.
		assertTrue(c.get().taggletHandler.hasMessages(0));
		c.pause().stop().destroy();
		assertFalse(c.get().taggletHandler.hasMessages(0));
	}

	@Test
	public void seckillGoodsGoesToTheSeckillCart()
	{
		// as the seckill list opens it: the running slot 2 sells SKU 101001 of goods 1010
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", "1010").putExtra("isSeckill", true)
				.putExtra("seck_skuid", "101001").putExtra("atid", "2").putExtra("sku_atid", "2");
		GoodsInfoActivity a = open(GoodsInfoActivity.class, intent);
		assertTrue(await(() -> text(a, R.id.name).length() > 0));
		assertEquals("一元秒杀", text(a, R.id.active_tv));
		// buy now is off for seckill goods
		a.findViewById(R.id.onekey_buy).performClick();
		// Null means no popup was shown in this test at all, not just that one was closed.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		a.findViewById(R.id.add_shopcard).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Submitting without touching the count puts one of the seckill SKU in the cart, hence
		// 101001=1.
		window.getContentView().findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(cart(a).contains("101001=1"));
	}

	@Test
	public void stockLimitsTheCount()
	{
		GoodsInfoActivity a = goods("1001");
		a.findViewById(R.id.add_shopcard).performClick();
		View pop = popup();
		((LinearLayout)pop.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		((TextView)pop.findViewById(R.id.text_count)).setText("21");
		pop.findViewById(R.id.submit).performClick();
		// The refusal toast shows at once, without waiting on a request.
		assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classifyTabOpensATypesGoods()
	{
		ShareUtil.set("city", "330100");
		ShareUtil.set("cityname", "杭州市");
		MainTabActivity main = open(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		main.findViewById(R.id.tab_classify).performClick();
		// Runs the main-looper work the tab switch posted before the classify view is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The parent of the search box is taken as the classify page's root, so texts covers both
		// the left and right lists.
		View root = (View)main.findViewById(R.id.typeKeyword).getParent();
		assertTrue(await(() -> texts(root).contains("时令水果") && texts(root).contains("搜索商品、店铺")));
		assertTrue(texts(root).contains("水果|蔬菜|"));
		ListView left = root.findViewById(R.id.listview);
		// Choosing the second left category swaps the right side from fruit types to vegetable
		// types.
		left.performItemClick(left.getChildAt(1), 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(root).contains("叶菜"));
		assertFalse(texts(root).contains("时令水果"));
		android.widget.GridView grid = root.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The grid click starts ClassifyInfoActivity with the extras the type helper below also
		// sends.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ClassifyInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("21", intent.getStringExtra("tpid"));
		assertEquals("0", intent.getStringExtra("isqn"));
		assertEquals("叶菜", intent.getStringExtra("name"));
	}

	private static ActivityController<ClassifyInfoActivity> type(String tpid, String name)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyInfoActivity.class).putExtra("tpid", tpid).putExtra("isqn", "0").putExtra("name", name);
		// A controller is returned so callers can destroy one type page before opening the next.
		ActivityController<ClassifyInfoActivity> c = Robolectric.buildActivity(ClassifyInfoActivity.class, intent).setup();
		assertTrue(await(() -> rows(c.get()) > 0));
		return c;
	}

	private static ListView list(Activity a)
	{
		return ((PullToRefreshListView)a.findViewById(R.id.listview)).getRefreshableView();
	}

	private static int rows(Activity a)
	{
		// Takes 2 off the adapter count for the entries that are not goods rows, so 12 entries
		// read as 10 goods; 0 before any adapter is set.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount() - 2;
	}

	@Test
	public void typeGoodsPageSortAndCart() throws Exception
	{
		ActivityController<ClassifyInfoActivity> c = type("11", "时令水果");
		ClassifyInfoActivity a = c.get();
		assertEquals("时令水果", text(a, R.id.top_text));
		assertEquals(10, rows(a));
		// pull-up loads page 2
		PullToRefreshListView pull = a.findViewById(R.id.listview);
		// The pull-up listener is read from the private library field and called directly instead
		// of simulating a drag.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>)f.get(pull)).onPullUpToRefresh(pull);
		// Page 2 appends, so the count must pass the first page's 10.
		assertTrue(await(() -> rows(a) > 10));
		// The fruit page is destroyed before the vegetable page opens.
		c.pause().stop().destroy();

		// 3 生菜 in the cart: its row shows them, and + makes them 4
		post("ShoppingCart/EditShoppingCartV2", "skuid", "100701", "qua", "3");
		// The cart was seeded with 3 of SKU 100701 just before this page opens, so its row must
		// bind that quantity.
		ClassifyInfoActivity b = type("21", "叶菜").get();
		String shown = texts(list(b));
		assertFalse(shown, shown.contains("苹果"));
		ListView l = list(b);
		// row binds the view again on each poll, so the wait sees the quantity once the cart
		// response arrives.
		assertTrue(await(() -> ((TextView)row(l, "id", "1007").findViewById(R.id.text_count1)).getText().toString().equals("3")));
		row(l, "id", "1007").findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> text(b, R.id.goods_count).equals("4")));
	}

	/** The row of the list whose key has the value, bound afresh. */
	private static View row(ListView l, String key, String value)
	{
		for (int i = 0; i < l.getAdapter().getCount(); i++)
		{
			Object item = l.getAdapter().getItem(i);
			// Entries that are not maps are skipped; the value must equal the map's entry, so a
			// stored number never matches a string.
			if (item instanceof java.util.Map && value.equals(((java.util.Map<?, ?>)item).get(key)))
			{
				// A null convertView makes the adapter build a fresh view reflecting current data.
				return l.getAdapter().getView(i, null, l);
			}
		}
		// The message names the key and value that were looked for.
		throw new AssertionError(key + "=" + value + " not listed");
	}

	@Test
	public void seckillRowsFollowTheirState()
	{
		ClassifyInfoActivity a = type("11", "时令水果").get();
		// the price tab lists the mango of the seckill that has not started and the apple of the running one
		((LinearLayout)a.findViewById(R.id.tabs)).getChildAt(1).performClick();
		assertTrue(await(() -> rows(a) > 0));
		TextView notStarted = row(list(a), "state", "0").findViewById(R.id.add_card);
		assertEquals("未开始", notStarted.getText().toString());
		notStarted.performClick();
		assertEquals("活动未开始", ShadowToast.getTextOfLatestToast());
		// After the wait nothing may have started, so a not-started row only shows its toast.
		settle(1500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TextView running = row(list(a), "id", "1010").findViewById(R.id.add_card);
		assertEquals("去秒杀", running.getText().toString());
		running.performClick();
		// peek waits without consuming, so the following get still returns the started intent.
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.quariren.mckn.active.SeckillGoodsList", intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("atid"));
	}

	@Test
	public void quickViewChangesTheCart()
	{
		ClassifyInfoActivity a = type("11", "时令水果").get();
		ListView l = list(a);
		// The scan starts at adapter position 1, and each item up to the kiwi must be a map
		// holding an "id".
		int kiwi = 1;
		while (!"1013".equals(((java.util.Map<?, ?>)l.getAdapter().getItem(kiwi)).get("id")))
		{
			kiwi++;
		}
		l.performItemClick(null, kiwi, kiwi);
		// Waiting for a dialog with the view flow tells the quick view apart from other dialogs.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.viewflow) != null));
		Dialog d = ShadowDialog.getLatestDialog();
		String name = ((TextView)d.findViewById(R.id.name)).getText().toString();
		assertTrue(name, name.length() > 0);
		// 猕猴桃 12个装 has no stock: the refused + leaves the count as it was
		((LinearLayout)d.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		d.findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> "猕猴桃库存不足".equals(ShadowToast.getTextOfLatestToast())));
		// The refused + leaves the quick view's count at its starting 0.
		assertEquals("0", ((TextView)d.findViewById(R.id.text_count)).getText().toString());
		((LinearLayout)d.findViewById(R.id.type_lay)).getChildAt(0).performClick();
		// Cart and total are taken before the + so the waits below can detect a change.
		String before = cart(a), total = text(a, R.id.all_price);
		d.findViewById(R.id.pop_add).performClick();
		// Each poll calls cart, so every check makes a new request until the cart differs.
		assertTrue(await(() -> !cart(a).equals(before)));
		// the cart bar under the list shows the new total
		assertTrue(await(() -> !text(a, R.id.all_price).equals(total)));
	}
}
