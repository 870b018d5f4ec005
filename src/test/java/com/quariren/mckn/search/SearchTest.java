/*
 * Tests search end to end: SearchActivity loads hot words and shows saved history, a typed or
 * tapped word opens a goods or shop results screen, and tapping a result opens its shop. Result
 * rows are read from the pull-to-refresh list on the first page of the results pager, skipping its
 * first and last adapter entries, which are not results. History is saved per word with its search
 * type and survives a new screen until it is cleared.
 */
package com.quariren.mckn.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.home.HomeTest;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.shop.ShopActivity;
import com.telvimex.cbgr.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search: hot words, history, goods results and shop results.
 */
public class SearchTest extends AppTest
{
	@Before
	public void city()
	{
		// Every search test uses the same current city and a signed-in member.
		Configuration.CURRENTCITY = "330100";
		signIn();
	}

	static SearchActivity search(String shopId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// With a shop id the search is limited to that shop's goods, as the last shop test checks.
		if (shopId != null)
		{
			intent.putExtra("id", shopId);
		}
		SearchActivity a = open(SearchActivity.class, intent);
		GridView hot = a.findViewById(R.id.GridView_toolbar);
		// Hot words arriving is taken as the sign that the screen has loaded.
		assertTrue(await(() -> hot.getAdapter().getCount() > 0));
		return a;
	}

	/** Types the word, presses 搜索 and opens the result screen. */
	static <T extends android.app.Activity> T find(SearchActivity a, String word, Class<T> results)
	{
		((EditText)a.findViewById(R.id.filter_edit)).setText(word);
		a.findViewById(R.id.search_button).performClick();
		return next(results);
	}

	/** The rows of the first result tab, once they came. */
	static String rows(android.app.Activity results)
	{
		View pager = results.findViewById(R.id.pager);
		// More than 2 adapter entries are required because the first and last are not result rows,
		// so at least one result must be present.
		assertTrue(await(() -> ((ViewGroup)pager).getChildCount() > 0 && list(results).getAdapter() != null && list(results).getAdapter().getCount() > 2));
		ListView l = list(results);
		StringBuilder sb = new StringBuilder();
		// Counting from 1 to count - 2 skips the first and last entries; with 5 results the
		// adapter has 7 entries and indexes 1 to 5 are read.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++)
		{
			sb.append(texts(l.getAdapter().getView(i, null, l)));
		}
		return sb.toString();
	}

	static ListView list(android.app.Activity results)
	{
		// The first pager child is the page of the first result tab.
		View first = ((ViewGroup)results.findViewById(R.id.pager)).getChildAt(0);
		return ((PullToRefreshListView)first.findViewById(R.id.listview)).getRefreshableView();
	}

	static String history(SearchActivity a)
	{
		View lay = a.findViewById(R.id.history_lay);
		// A hidden history layout counts as no history, giving an empty string.
		return lay.getVisibility() == View.VISIBLE ? texts(a.findViewById(R.id.country_lvcountry)) : "";
	}

	@Test
	public void goodsSearchKeepsTheWordInHistory()
	{
		// Three of this sku are put in the cart first, so the cart count later goes from 3 to 4.
		post("ShoppingCart/EditShoppingCartV2", "skuid", "100701", "qua", "3");
		SearchActivity a = search(null);
		assertTrue(texts(a.findViewById(R.id.GridView_toolbar)).contains("车厘子|大米|"));
		GoodsListForSearchAll results = find(a, "苹果", GoodsListForSearchAll.class);
		String goods = rows(results);
		assertTrue(goods, goods.contains("苹果|"));
		assertFalse(goods, goods.contains("香蕉"));
		// a row's quick view: its + shows in the results' cart bar (3 生菜 were in the cart)
		list(results).performItemClick(list(results).getChildAt(1), 1, 1);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pop_add) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_add).performClick();
		TextView count = ((ViewGroup)results.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.goods_count);
		assertTrue(await(() -> count.getText().toString().equals("4")));
		// reopened, the screen lists the word; clearing empties the history
		SearchActivity again = search(null);
		assertTrue(history(again).startsWith("苹果|"));
		ListView list = again.findViewById(R.id.country_lvcountry);
		clickClear(list);
		assertEquals("", history(again));
		// A new screen must also show no history, so clearing is stored and not only drawn.
		assertEquals("", history(search(null)));
	}

	/** The footer's 清空历史记录 button. */
	static void clickClear(ListView list)
	{
		// The last adapter entry is the footer; the clear button is the first child of its first
		// child.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup)((ViewGroup)footer).getChildAt(0)).getChildAt(0).performClick();
	}

	@Test
	public void shopSearchListsShopsThatOpen()
	{
		SearchActivity a = search(null);
		a.findViewById(R.id.choose_type).performClick();
		// The type menu is the latest popup window; its button2 switches the search type to shops.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.button2).performClick();
		assertEquals("店铺", ((android.widget.Button)a.findViewById(R.id.choose_type)).getText().toString());
		((EditText)a.findViewById(R.id.filter_edit)).setText("鲜果");
		a.findViewById(R.id.search_button).performClick();
		ShopListForSearchAll results = next(ShopListForSearchAll.class);
		String shops = rows(results);
		assertTrue(shops, shops.contains("鲜果园（西湖店）"));
		assertFalse(shops, shops.contains("酒水商行"));
		// a pull-down that fails on the network still ends the refresh
		offline();
		HomeTest.pullDown((PullToRefreshListView)((ViewGroup)results.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.listview));
		// DataUtil.URL is set back from the mall.url system property so that opening the shop
		// below reaches the server again.
		DataUtil.URL = System.getProperty("mall.url");
		ListView l = list(results);
		l.performItemClick(l.getChildAt(1), 1, 1);
		ShopActivity shop = next(ShopActivity.class);
		assertTrue(shop.getIntent().getStringExtra("id").length() > 0);
	}

	@Test
	public void hotWordAndHistoryEntrySearchAgainWithTheirType()
	{
		SearchActivity a = search(null);
		GridView hot = a.findViewById(R.id.GridView_toolbar);
		// 超市 is a shop word: it searches shops and switches the type
		for (int i = 0; i < hot.getChildCount(); i++)
		{
			if (texts(hot.getChildAt(i)).equals("超市|"))
			{
				hot.performItemClick(hot.getChildAt(i), i, i);
			}
		}
		assertTrue(rows(next(ShopListForSearchAll.class)).contains("每日鲜超市"));
		// The typed word searches shops because the hot word switched the type.
		assertTrue(rows(find(a, "米面", ShopListForSearchAll.class)).contains("米面坊"));
		// the history entry searches again with the type it was saved with
		SearchActivity again = search(null);
		// A new screen starts with the goods type; the history entry must switch it to the type it
		// was saved with.
		assertEquals("商品", ((android.widget.Button)again.findViewById(R.id.choose_type)).getText().toString());
		ListView list = again.findViewById(R.id.country_lvcountry);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("商家", ((android.widget.Button)again.findViewById(R.id.choose_type)).getText().toString());
		assertTrue(rows(next(ShopListForSearchAll.class)).contains("米面坊"));
	}

	@Test
	public void secondSearchShowsItsOwnResults()
	{
		SearchActivity a = search(null);
		((EditText)a.findViewById(R.id.filter_edit)).setText("苹果");
		a.findViewById(R.id.search_button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first results screen gets its own controller so it can be destroyed before the
		// second search.
		ActivityController<GoodsListForSearchAll> first = Robolectric.buildActivity(GoodsListForSearchAll.class, intent).setup();
		assertTrue(rows(first.get()).contains("苹果|"));
		first.pause().stop().destroy();
		String second = rows(find(a, "大米", GoodsListForSearchAll.class));
		// The second results must show their own goods and none from the first word.
		assertTrue(second, second.contains("东北大米") && !second.contains("苹果"));
	}

	@Test
	public void searchInsideAShopFindsOnlyItsGoods()
	{
		ShopActivity shop = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "103"));
		shop.findViewById(R.id.shop_search).performClick();
		SearchActivity a = next(SearchActivity.class);
		GoodsListForSearchAll results = find(a, "苹果", GoodsListForSearchAll.class);
		assertEquals("103", results.getIntent().getStringExtra("id"));
		// rows waits until the results have arrived before they are counted.
		String goods = rows(results);
		// 苹果 of shop 103 only, not the one of shop 101
		assertEquals(goods, 1, list(results).getAdapter().getCount() - 2);
	}

	@Test
	public void emptyWordIsNotSavedAndFindsEverything()
	{
		SearchActivity a = search(null);
		GoodsListForSearchAll results = find(a, "", GoodsListForSearchAll.class);
		rows(results);
		// a full first page of all the city's goods
		assertEquals(5, list(results).getAdapter().getCount() - 2);
		// The empty search must leave no history entry.
		assertEquals("", history(search(null)));
	}
}
