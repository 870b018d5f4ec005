/*
 * Exercises the shop screens end to end under Robolectric: the shop list reached from a home
 * category, one shop's page with its goods, cart, marks and categories, and a shop type's own
 * goods list. Every test starts from city(), and the static helpers below open a shop, find its
 * goods rows and drive pull-to-refresh lists with synthetic touches. Tests wait on screen text
 * through AppTest's await() and texts(), then follow started activities with next(). They check
 * results only through visible views, toasts, dialogs and intents.
 */
package com.quariren.mckn.shop;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.goods.GoodsInfoActivity;
import com.quariren.mckn.goods.GoodsListForShop;
import com.quariren.mckn.goods.GoodsTest;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.my.MyMark;
import com.quariren.mckn.shopingcard.ShopCardActivity;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category's shops and one shop's page.
 */
public class ShopTest extends AppTest
{
	/**
	 * Runs before each test: the city code is set first, then AppTest's signIn() is called, so
	 * every test below starts from the same city.
	 */
	@Before
	public void city()
	{
		Configuration.CURRENTCITY = "330100";
		signIn();
	}

	static ListView list(View root)
	{
		// The pull-to-refresh widget wraps a plain ListView; its adapter counts the wrapper's
		// header and footer along with the data rows.
		return ((PullToRefreshListView)root.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, without its header and footer. */
	static int rows(View root)
	{
		ListView l = list(root);
		// The two extra adapter entries are taken off, so an adapter count of 7 gives 5 rows; with
		// no adapter yet the result is 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
	}

	/** Pulls the list up as a finger does: two long strokes scroll it to the end and pull if the list's mode lets them. */
	static void pullUp(PullToRefreshListView pull)
	{
		// Each stroke goes down at y 330, moves to 300, then to 290, -10, -310 and on in 300-pixel
		// steps down to -1810, and lifts at -2000. All events carry time 0.
		for (int stroke = 0; stroke < 2; stroke++)
		{
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 330, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
			for (int y = 290; y > -2000; y -= 300)
			{
				pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, -2000, 0));
		}
	}

	/**
	 * Waits for both the goods list and the shop name to be filled, so callers can read the page
	 * at once. A time-out fails here rather than in a later lookup.
	 */
	static ShopActivity shop(String spid)
	{
		ShopActivity a = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", spid));
		ListView goods = a.findViewById(R.id.rightlistview);
		assertTrue(await(() -> goods.getChildCount() > 0 && ((TextView)a.findViewById(R.id.shop_name)).length() > 0));
		return a;
	}

	/** The row of the shop's goods list that shows the name. */
	static View goodsRow(ShopActivity a, String name)
	{
		ListView goods = a.findViewById(R.id.rightlistview);
		// Rows are built through the adapter with no convert view, so goods outside the visible
		// part of the list are found too. The returned view is a fresh row, not necessarily one
		// attached to the list.
		for (int i = 0; i < goods.getAdapter().getCount(); i++)
		{
			View row = goods.getAdapter().getView(i, null, goods);
			if (((TextView)row.findViewById(R.id.name)).getText().toString().equals(name))
			{
				return row;
			}
		}
		// On a miss the error carries every text of the list, to show what was there instead.
		throw new AssertionError(name + " not in " + texts(goods));
	}

	@Test
	public void homeCategoryOpensItsShops() throws Exception
	{
		ShareUtil.set("city", "330100");
		ShareUtil.set("cityname", "杭州市");
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView grid = tab.findViewById(R.id.gridview);
		// The home grid must hold four categories before the first one is clicked.
		assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		grid.performItemClick(null, 0, 0);
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		ShopListActivity a = next(ShopListActivity.class);
		View page = a.findViewById(R.id.pager);
		assertTrue(await(() -> texts(page).contains("鲜果园（西湖店）")));
		assertEquals("生鲜果蔬", ((TextView)a.findViewById(R.id.top_text)).getText().toString());
		// five shops a page: pull-up brings the other two of the seven
		View first = ((android.view.ViewGroup)page).getChildAt(0);
		// The first pager child is the first sort page; it starts with one page of five shops.
		assertEquals(5, rows(first));
		pullUp((PullToRefreshListView)first.findViewById(R.id.listview));
		assertTrue(await(() -> rows(first) == 7));
		ListView l = list(first);
		// a shop opens its page
		l.performItemClick(l.getChildAt(1), 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
		// a sibling with one page, then back: pull-up pages again
		ViewGroup types = a.findViewById(R.id.type_lay);
		// The second sibling category has fewer than five shops, so its list holds 1 to 4 rows;
		// switching back to the first must bring paging back, so a pull again reaches 7.
		types.getChildAt(1).performClick();
		assertTrue(await(() -> rows(first) > 0 && rows(first) < 5));
		types.getChildAt(0).performClick();
		assertTrue(await(() -> rows(first) == 5));
		pullUp((PullToRefreshListView)first.findViewById(R.id.listview));
		assertTrue(await(() -> rows(first) == 7));
		// a sibling category with one shop opens that shop directly
		types.getChildAt(3).performClick();
		assertTrue(await(() -> a.isFinishing()));
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("401", intent.getStringExtra("id"));
	}

	@Test
	public void turnedShopListKeepsItsPages()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class).putExtra("id", "1").putExtra("title", "生鲜果蔬")
			.putExtra("ids", new String[] { "1", "2" }).putExtra("names", new String[] { "生鲜果蔬", "粮油副食" });
		ActivityController<ShopListActivity> c = Robolectric.buildActivity(ShopListActivity.class, intent).setup();
		assertTrue(await(() -> texts(c.get().findViewById(R.id.pager)).contains("鲜果园（西湖店）")));
		// the phone turned: another sort page and a sibling category still load
		c.recreate();
		((ViewPager)c.get().findViewById(R.id.pager)).setCurrentItem(1);
		((ViewGroup)c.get().findViewById(R.id.type_lay)).getChildAt(1).performClick();
		assertTrue(await(() -> texts(c.get().findViewById(R.id.pager)).contains("粮油批发部")));
	}

	@Test
	public void shopPageShowsGoodsNoticeAndFillsTheCart()
	{
		ShopActivity a = shop("101");
		View root = a.getWindow().getDecorView();
		assertTrue(texts(root).contains("鲜果园（西湖店）"));
		// Either of two category columns is accepted.
		assertTrue(texts(root).contains("全部|时令水果|进口水果|") || texts(root).contains("全部|水果|"));
		assertTrue(await(() -> texts(root).contains("不满意可在收货24小时内退换") && texts(root).contains("满20元起送")));

		// a single-SKU goods: + sets one in the cart, the cart bar shows it
		TextView count = a.findViewById(R.id.goods_count);
		// A hidden badge counts as "0", so the check after the tap needs the badge shown with
		// another value, for example "0" before and "1" after.
		String before = count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
		goodsRow(a, "草莓").findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> count.getVisibility() == View.VISIBLE && !count.getText().toString().equals(before)));

		// a goods with two SKUs: the buy popup adds the chosen one
		goodsRow(a, "苹果").findViewById(R.id.add_card).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());
		pop.findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));

		a.findViewById(R.id.go_shopcard).performClick();
		ShopCardActivity cart = next(ShopCardActivity.class);
		// Both goods added above must reach the cart screen.
		assertTrue(await(() -> texts(cart.getWindow().getDecorView()).contains("草莓") && texts(cart.getWindow().getDecorView()).contains("苹果")));
	}

	@Test
	public void buyPopupTakesAClearedCountAndAFailedAdd()
	{
		ShopActivity a = shop("101");
		goodsRow(a, "苹果").findViewById(R.id.add_card).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		// GoodsTest.clearedCount supplies the popup's count field; it is set to 1 before
		// submitting, so the add gets as far as the network call.
		TextView count = GoodsTest.clearedCount(pop.getWindow().getDecorView());
		assertTrue(pop.isShowing());
		// the add fails on the network: its progress goes away
		offline();
		count.setText("1");
		pop.findViewById(R.id.submit).performClick();
		// After submit the latest dialog is the add's progress dialog, not the popup; the test
		// passes once it has been dismissed after the offline failure.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(await(() -> progress != pop && !progress.isShowing()));
	}

	@Test
	public void markedShopShowsInMyMarks()
	{
		ShopActivity a = shop("102");
		TextView mark = a.findViewById(R.id.shop_mark);
		// A mark left from an earlier run is removed first, so the click below always goes from 收藏
		// to 已收藏.
		if (mark.getText().toString().equals("已收藏"))
		{
			mark.performClick();
			assertTrue(await(() -> mark.getText().toString().equals("收藏")));
		}
		mark.performClick();
		assertTrue(await(() -> mark.getText().toString().equals("已收藏")));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		MyMark my = open(MyMark.class, new Intent(RuntimeEnvironment.getApplication(), MyMark.class));
		assertTrue(await(() -> texts(my.getWindow().getDecorView()).contains("绿叶蔬菜坊")));
		// the mark is kept: the page opened again shows it
		assertEquals("已收藏", ((TextView)shop("102").findViewById(R.id.shop_mark)).getText().toString());
	}

	@Test
	public void categoryEntryOpensItsGoods()
	{
		ShopActivity a = shop("103");
		ListView types = a.findViewById(R.id.type_listview);
		assertTrue(await(() -> texts(types).contains("食用油")));
		for (int i = 0; i < types.getChildCount(); i++)
		{
			// Only an entry whose whole text is exactly 食用油 is clicked.
			if (texts(types.getChildAt(i)).equals("食用油|"))
			{
				types.performItemClick(types.getChildAt(i), i, i);
			}
		}
		GoodsListForShop list = next(GoodsListForShop.class);
		View root = list.getWindow().getDecorView();
		// The category holds one goods, so one row. Position 1 again skips the header, and that
		// goods opens with id 1020.
		assertTrue(await(() -> rows(root) == 1));
		assertEquals("食用油", ((TextView)list.findViewById(R.id.top_text)).getText().toString());
		assertTrue(texts(root).contains("花生油"));
		ListView l = list(root);
		l.performItemClick(l.getChildAt(1), 1, 1);
		assertEquals("1020", next(GoodsInfoActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void aShopTypesGoodsPageOn()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListForShop.class).putExtra("spid", "103").putExtra("tpid", "11").putExtra("name", "时令水果");
		GoodsListForShop list = open(GoodsListForShop.class, intent);
		View root = list.getWindow().getDecorView();
		// The first page of this shop type holds five goods.
		assertTrue(await(() -> rows(root) == 5));
		// the pull brings the next page's one goods, not the first page again
		pullUp(list.findViewById(R.id.listview));
		// Waiting only for a change first lets the exact check say which change came: 6 means page
		// two's single goods was appended; 10 would mean page one was loaded again.
		assertTrue(await(() -> rows(root) != 5));
		assertEquals(6, rows(root));
	}

	@Test
	public void draggingTheGoodsUpHidesTheHeader()
	{
		ShopActivity a = shop("101");
		View head = a.findViewById(R.id.shop_top_lay);
		ListView goods = a.findViewById(R.id.rightlistview);
		// The drag starts at y 300 and moves 100 pixels up, which hides the shop header. Moving
		// back to y 320, below the start, shows the header again.
		goods.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		goods.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		assertEquals(View.GONE, head.getVisibility());
		goods.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 320, 0));
		assertEquals(View.VISIBLE, head.getVisibility());
	}
}
