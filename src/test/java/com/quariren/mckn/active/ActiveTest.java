/*
 * Drives the seckill, special, preferential and air screens against MallServer, after a @Before
 * that sets the current city and signs in. Static helpers find a page's pull-to-refresh list,
 * count its data rows, read row names through the adapter and tap or build rows by name, allowing
 * for the header row the list puts first. Refreshes are run by calling the list's
 * OnRefreshListener2, reached by reflection, rather than by gestures. Tests that edit the shared
 * MallServer.seed rows put the removed values back in a finally block, so later tests see the data
 * unchanged.
 */
package com.quariren.mckn.active;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.control.dialog.CenterDetailDialog;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.shopingcard.ShopCardActivity;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mall.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity screens: seckill, special, preferential and air lists.
 */
public class ActiveTest extends AppTest
{
	/**
	 * Runs before each test: sets the city code that the home test below pairs with the name 杭州市,
	 * then signs in so cart and order requests go as a member.
	 */
	@Before
	public void city() throws Exception
	{
		Configuration.CURRENTCITY = "330100";
		signIn();
	}

	/**
	 * Opens the screen with a bare intent, so it gets no extras; screens that need extras are
	 * opened through open with a built intent instead.
	 */
	static <T extends Activity> T start(Class<T> cls)
	{
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static ListView list(View page)
	{
		// The refreshable view is the plain ListView inside the library's wrapper; its positions
		// include the header the library adds.
		return ((PullToRefreshListView)page.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Data rows of a page's pull-to-refresh list. */
	static int rows(View page)
	{
		ListView l = list(page);
		// Counts the wrapped adapter, so the header and footer are left out; a list not loaded yet
		// has no adapter and counts 0, which lets await conditions run before the first answer.
		return l.getAdapter() == null ? 0 : ((HeaderViewListAdapter)l.getAdapter()).getWrappedAdapter().getCount();
	}

	static void pullUp(View page) throws Exception
	{
		PullToRefreshListView pull = (PullToRefreshListView)page.findViewById(R.id.listview);
		// A list whose last page has loaded switches to PULL_FROM_START, so this check makes a
		// pull-up on such a list fail at once instead of calling a listener the user could not
		// reach.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		refresher(pull).onPullUpToRefresh(pull);
	}

	@SuppressWarnings("unchecked")
	static PullToRefreshBase.OnRefreshListener2<ListView> refresher(PullToRefreshListView pull) throws Exception
	{
		// Reads the private listener field of PullToRefreshBase; calling it runs the screen's own
		// page loading without simulating a scroll. A renamed field in the library makes this
		// throw NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>)f.get(pull);
	}

	/** Taps the list row that shows the name (list positions count the header first). */
	static void tap(View page, String name)
	{
		ListView l = list(page);
		// The header takes position 0, so the name at index 0 is clicked at position 1, index 2 at
		// position 3.
		l.performItemClick(null, 1 + index(page, name), 0);
	}

	static int index(View page, String name)
	{
		int i = names(page).indexOf(name);
		if (i < 0)
		{
			// The message lists every name the page holds, so a failed lookup shows what loaded
			// instead.
			throw new AssertionError(name + " not in " + names(page));
		}
		return i;
	}

	/** The names of the list's rows. */
	static List<String> names(View page)
	{
		ListView l = list(page);
		List<String> names = new ArrayList<String>();
		// The loop skips position 0 (header) and the last position (footer): with 2 data rows the
		// adapter counts 4 and i runs over 1 and 2. Each row view is built fresh with getView(i,
		// null, l), so rows off screen are read too.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++)
		{
			names.add(((TextView)l.getAdapter().getView(i, null, l).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	static View row(View page, String name)
	{
		ListView l = list(page);
		// Builds a new view for the row rather than taking the on-screen child; clicks on its
		// buttons still reach the adapter's listeners.
		return l.getAdapter().getView(1 + index(page, name), null, l);
	}

	/** The page of a pager or frame that shows now. */
	static View page(Activity a, int id, int index)
	{
		return ((ViewGroup)a.findViewById(id)).getChildAt(index);
	}

	static String cartCount(View page)
	{
		TextView count = (TextView)page.findViewById(R.id.goods_count);
		// A hidden badge counts as "0", so a before/after comparison also works when the cart
		// starts empty.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
	}

	/** The cart screen from the page's cart bar. */
	static String cart(View page)
	{
		// The cart bar's button starts ShopCardActivity; next takes that started screen, and the
		// await lets its shop rows load before their texts are joined.
		page.findViewById(R.id.go_shopcard).performClick();
		ShopCardActivity cart = next(ShopCardActivity.class);
		ListView shops = (ListView)cart.findViewById(R.id.listview);
		await(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < shops.getAdapter().getCount(); i++)
		{
			sb.append(texts(shops.getAdapter().getView(i, null, shops)));
		}
		return sb.toString();
	}

	/** Taps the row and waits for the goods' quick view under its name. */
	static void quickView(View page, String name)
	{
		tap(page, name);
		// texts ends each text with "|", so the name view must read exactly name + "|". Dismissing
		// keeps this dialog from being the latest one that later steps look up.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CenterDetailDialog && texts(ShadowDialog.getLatestDialog().findViewById(R.id.name)).equals(name + "|")));
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void seckillSlotShopsAndGoods() throws Exception
	{
		Seckill a = start(Seckill.class);
		// Waits until the first slot's page has been added to content and has rows; the slot tabs
		// are read only after that.
		assertTrue(await(() -> ((ViewGroup)a.findViewById(R.id.content)).getChildCount() > 0 && rows(page(a, R.id.content, 0)) > 0));
		String top = texts(a.getWindow().getDecorView());
		// the slots as tabs, the first running one open, with its time left
		assertTrue(top, top.contains("已结束|") && top.contains("抢购中|") && top.contains("即将开始|") && top.contains("距结束 "));
		View page = page(a, R.id.content, 0);
		// The running slot's first page holds 2 goods; one pull-up brings the third, the sold-out
		// one.
		assertEquals(2, rows(page));
		pullUp(page);
		assertTrue(await(() -> rows(page) == 3));
		assertTrue(texts(page).contains("去秒杀|") && texts(page).contains("已售罄|"));

		// a seckill goods: the shops that sell it, then one shop's goods
		tap(page, "苹果");
		// The tap starts the shop list only after a request answers, so the test waits for the
		// started intent before taking it.
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		SeckillShopListActivity shops = next(SeckillShopListActivity.class);
		assertEquals("苹果", ((TextView)shops.findViewById(R.id.top_text)).getText().toString());
		View shopPage = page(shops, R.id.content, 0);
		assertEquals("[每日鲜超市]", names(shopPage).toString());
		tap(shopPage, "每日鲜超市");
		SeckillGoodsList goods = next(SeckillGoodsList.class);
		View goodsPage = page(goods, R.id.pager, 0);
		// The shop's goods come 10 to a page; the pull-up adds the remaining 3.
		assertTrue(await(() -> rows(goodsPage) == 10));
		pullUp(goodsPage);
		assertTrue(await(() -> rows(goodsPage) == 13));

		// the seckill goods goes to the cart at its seckill price
		String before = cartCount(goodsPage);
		row(goodsPage, "苹果").findViewById(R.id.add_card).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(R.id.submit).performClick();
		// The popup's submit adds the seckill goods; the badge must differ from before, proving
		// the cart count was refreshed.
		assertTrue(await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && !cartCount(goodsPage).equals(before)));
		// a goods of the shop that is not on seckill goes in at its own price
		int toasts = ShadowToast.shownToastCount();
		assertTrue(row(goodsPage, "花生油").findViewById(R.id.add_card).getBackground() != null);
		row(goodsPage, "花生油").findViewById(R.id.add_card).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertTrue(await(() -> ShadowToast.shownToastCount() > toasts && "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		String cart = cart(goodsPage);
		// ￥1.00 is the seckill price the apple must carry into the cart.
		assertTrue(cart, cart.contains("苹果|") && cart.contains("￥1.00") && cart.contains("花生油|"));
	}

	/** A row of the stand-in's seed data (changed by a test, which puts it back). */
	static com.alibaba.fastjson.JSONObject seed(String list, String key, String value)
	{
		// Linear search of the seed array by key; the returned object is the live row, so edits
		// change what MallServer answers until they are put back.
		for (Object o : MallServer.seed.getJSONArray(list))
		{
			if (value.equals(((com.alibaba.fastjson.JSONObject)o).getString(key)))
			{
				return (com.alibaba.fastjson.JSONObject)o;
			}
		}
		throw new AssertionError(value + " not in " + list);
	}

	@Test
	public void seckillTapAfterAFailedPullDownShopsAfterABadPage() throws Exception
	{
		Seckill a = start(Seckill.class);
		assertTrue(await(() -> ((ViewGroup)a.findViewById(R.id.content)).getChildCount() > 0 && rows(page(a, R.id.content, 0)) > 0));
		View page = page(a, R.id.content, 0);
		// a pull-down that the network fails keeps the rows; a tap still opens the goods' shops
		PullToRefreshListView pull = (PullToRefreshListView)page.findViewById(R.id.listview);
		// The count is taken before going offline so the await needs a new toast, the one for the
		// failed pull-down.
		int toasts = ShadowToast.shownToastCount();
		offline();
		refresher(pull).onPullDownToRefresh(pull);
		assertTrue(await(() -> ShadowToast.shownToastCount() > toasts));
		// Setting DataUtil.URL from the mall.url system property is how this test reconnects
		// before tapping a row that was loaded earlier.
		DataUtil.URL = System.getProperty("mall.url");
		tap(page, "苹果");
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		View shopPage = page(next(SeckillShopListActivity.class), R.id.content, 0);
		assertEquals("[每日鲜超市]", names(shopPage).toString());
		// a shop without its address in a reloaded first page: the list is told and the failure shown
		com.alibaba.fastjson.JSONObject shop = seed("shops", "spid", "103");
		// remove returns the old address, kept for the finally block to put back.
		Object addr = shop.remove("addr");
		try
		{
			PullToRefreshListView shopPull = (PullToRefreshListView)shopPage.findViewById(R.id.listview);
			int before = ShadowToast.shownToastCount();
			refresher(shopPull).onPullDownToRefresh(shopPull);
			assertTrue(await(() -> ShadowToast.shownToastCount() > before));
			// Equal counts mean the ListView was told of its adapter's size after the failed
			// reload, so it holds no rows the adapter lacks.
			assertEquals(list(shopPage).getAdapter().getCount(), list(shopPage).getCount());
		}
		finally
		{
			shop.put("addr", addr);
		}
	}

	@Test
	public void goodsWhoseFirstSkuFailsToParseStillShow()
	{
		// 西瓜 (special, in the seckill goods' shop) and 鲜果礼盒 (a box): their first SKU comes without its name
		List<com.alibaba.fastjson.JSONObject> skus = new ArrayList<com.alibaba.fastjson.JSONObject>();
		for (String id : new String[] { "1011", "1101" })
		{
			// The first SKU of each goods is the one that loses its name; the names list keeps the
			// same order, so index i restores the right SKU.
			skus.add(seed("goods", "gdid", id).getJSONArray("skus").getJSONObject(0));
		}
		List<Object> names = new ArrayList<Object>();
		for (com.alibaba.fastjson.JSONObject sku : skus)
		{
			names.add(sku.remove("name"));
		}
		try
		{
			// Shop 103 with seckill SKU 2 of activity 2; the same extras open this list in the
			// later tests.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillGoodsList.class).putExtra("id", "103").putExtra("seck_skuid", "2").putExtra("atid", "2");
			View goods = page(open(SeckillGoodsList.class, intent), R.id.pager, 0);
			assertTrue(await(() -> rows(goods) == 10));
			assertTrue(names(goods).contains("西瓜"));
			View special = page(start(SpecialActivity.class), R.id.pager, 0);
			assertTrue(await(() -> rows(special) == 3));
			assertTrue(names(special).contains("西瓜"));
			View boxes = page(start(PreferentialActivity.class), R.id.pager, 0);
			assertTrue(await(() -> rows(boxes) == 2));
			assertTrue(names(boxes).contains("鲜果礼盒"));
		}
		finally
		{
			for (int i = 0; i < skus.size(); i++)
			{
				skus.get(i).put("name", names.get(i));
			}
		}
	}

	@Test
	public void seckillShopGoodsCountFromTheCart()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillGoodsList.class).putExtra("id", "103").putExtra("seck_skuid", "2").putExtra("atid", "2");
		View page = page(open(SeckillGoodsList.class, intent), R.id.pager, 0);
		assertTrue(await(() -> rows(page) == 10));
		String before = cartCount(page);
		row(page, "黄瓜").findViewById(R.id.pop_add).performClick();
		// pop_add adds one without a popup; the badge change shows the server took it.
		assertTrue(await(() -> !cartCount(page).equals(before)));
		// opened again, the list shows what the cart holds
		View again = page(open(SeckillGoodsList.class, intent), R.id.pager, 0);
		// A freshly opened list must show a count other than "0" for 黄瓜, read from the cart.
		assertTrue(await(() -> rows(again) == 10 && !((TextView)row(again, "黄瓜").findViewById(R.id.text_count1)).getText().toString().equals("0")));
	}

	@Test
	public void seckillAddFailingOnTheNetworkFreesTheScreen()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillGoodsList.class).putExtra("id", "103").putExtra("seck_skuid", "2").putExtra("atid", "2");
		View page = page(open(SeckillGoodsList.class, intent), R.id.pager, 0);
		assertTrue(await(() -> rows(page) == 10));
		row(page, "苹果").findViewById(R.id.add_card).performClick();
		// Going offline after the popup opens makes only the add request fail; the latest dialog
		// after submit is its progress dialog, which must close.
		offline();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(await(() -> !progress.isShowing()));
	}

	@Test
	public void seckillRules()
	{
		Seckill a = start(Seckill.class);
		assertTrue(await(() -> ((ViewGroup)a.findViewById(R.id.content)).getChildCount() > 0 && rows(page(a, R.id.content, 0)) > 0));
		// sold out in a running slot
		tap(page(a, R.id.content, 0), "草莓");
		assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());
		// an ended slot
		((ViewGroup)((ViewGroup)a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(await(() -> ((ViewGroup)a.findViewById(R.id.content)).getChildCount() == 2 && rows(page(a, R.id.content, 1)) > 0));
		assertEquals("本场已结束", ((TextView)a.findViewById(R.id.countdown)).getText().toString());
		tap(page(a, R.id.content, 1), "西瓜");
		// The toast text ends with a space and is compared exactly.
		assertEquals("活动已结束 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void specialGoodsToTheCart() throws Exception
	{
		SpecialActivity a = start(SpecialActivity.class);
		View page = page(a, R.id.pager, 0);
		assertTrue(await(() -> rows(page) == 3));
		pullUp(page);
		assertTrue(await(() -> rows(page) == 5));
		assertTrue(names(page).contains("香蕉"));
		// the last page turns pull-up off; pull-down starts again at page 1
		PullToRefreshListView pull = (PullToRefreshListView)page.findViewById(R.id.listview);
		// After the second and last page the list allows only pull-down; that pull reloads page 1,
		// back to 3 rows, and pull-up works again.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		refresher(pull).onPullDownToRefresh(pull);
		assertTrue(await(() -> rows(page) == 3));
		pullUp(page);
		assertTrue(await(() -> rows(page) == 5));
		// the buy popup shows the goods' picture and adds it under its name (the stand-in refuses an add without one)
		row(page, "西瓜").findViewById(R.id.add_card).performClick();
		ImageView icon = (ImageView)ShadowDialog.getLatestDialog().findViewById(R.id.icon);
		assertTrue(await(() -> icon.getDrawable() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		quickView(page, "香蕉");
		String before = cartCount(page);
		row(page, "香蕉").findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> !cartCount(page).equals(before)));
		String cart = cart(page);
		assertTrue(cart, cart.contains("香蕉") && cart.contains("西瓜"));
	}

	@Test
	public void preferentialBoxesToTheCart() throws Exception
	{
		PreferentialActivity a = start(PreferentialActivity.class);
		View page = page(a, R.id.pager, 0);
		assertTrue(await(() -> rows(page) == 2));
		pullUp(page);
		assertTrue(await(() -> rows(page) == 3));
		// a box lists its contents
		assertTrue(texts(row(page, "鲜果礼盒")).contains("苹果"));
		quickView(page, "鲜果礼盒");
		String before = cartCount(page);
		row(page, "鲜果礼盒").findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> !cartCount(page).equals(before)));
		// opened again, the screen counts on from what the cart holds
		int once = Integer.parseInt(cartCount(page));
		View again = page(start(PreferentialActivity.class), R.id.pager, 0);
		assertTrue(await(() -> rows(again) == 2 && !((TextView)row(again, "鲜果礼盒").findViewById(R.id.text_count1)).getText().toString().equals("0")));
		row(again, "鲜果礼盒").findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> cartCount(again).equals(String.valueOf(once + 1))));
		assertTrue(cart(again).contains("鲜果礼盒"));
	}

	@Test
	public void homeBannersOpenTheScreensAirShowsShopsOfAType() throws Exception
	{
		// The stored city lets the home load its data; the wait needs all 4 grid items and a
		// listener on the air banner, the last of the home's content to arrive.
		ShareUtil.set("city", "330100");
		ShareUtil.set("cityname", "杭州市");
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(await(() -> ((GridView)tab.findViewById(R.id.gridview)).getCount() == 4 && tab.findViewById(R.id.activi_img4).hasOnClickListeners()));
		int[] banners = { R.id.activi_img1, R.id.activi_img2, R.id.activi_img3 };
		Class<?>[] screens = { Seckill.class, SpecialActivity.class, PreferentialActivity.class };
		for (int i = 0; i < banners.length; i++)
		{
			tab.findViewById(banners[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each banner is checked
			// against its own start only.
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
		// the air banner: the home's shop types, the first one's shops
		tab.findViewById(R.id.activi_img4).performClick();
		AirActivity a = next(AirActivity.class);
		View page = page(a, R.id.pager, 0);
		assertTrue(await(() -> rows(page) == 5));
		pullUp(page);
		assertTrue(await(() -> rows(page) == 7));
		// another shop type reloads the list
		((ViewGroup)a.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		assertTrue(await(() -> rows(page) == 3 && names(page).contains("粮油批发部")));
		View shopRow = row(page, "粮油批发部");
		// Joined with the "|" that texts appends: the address, 3 and 338 as the two counts.
		assertEquals("地址：拱墅区莫干山路5号|3|338|", texts(shopRow.findViewById(R.id.address)) + texts(shopRow.findViewById(R.id.comm_count)) + texts(shopRow.findViewById(R.id.appraise_count)));
		tap(page, "粮油批发部");
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("201", shop.getStringExtra("id"));
	}
}
