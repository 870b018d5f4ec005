package com.quariren.mckn.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.bannerview.ViewFlow;
import com.quariren.mckn.brand.BrandInfo;
import com.quariren.mckn.brand.BrandList;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.local.SideBar;
import com.quariren.mckn.local.SortModel;
import com.quariren.mckn.main.FrequentBuyActivity;
import com.quariren.mckn.main.GetDYQActivity;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab against the mall stand-in: the city page, the city picker, coupons to claim, brands and frequently
 * bought goods.
 */
public class HomeTest extends AppTest
{
	/** The main tabs with the home tab on the stored city (Hangzhou: four shop types; Nanjing: two). */
	static MainTabActivity home(String city, String name)
	{
		ShareUtil.set("city", city);
		ShareUtil.set("cityname", name);
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(await(() -> categories(tab) > 0));
		return tab;
	}

	static GridView grid(Activity a)
	{
		return (GridView)a.findViewById(R.id.gridview);
	}

	/** Pulls down as a finger does and waits for the reload to end. */
	public static void pullDown(PullToRefreshBase<?> pull)
	{
		int[] ys = {300, 330, 340, 1200, 1200};
		for (int i = 0; i < ys.length; i++)
		{
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		assertTrue(pull.isRefreshing());
		assertTrue(await(() -> !pull.isRefreshing()));
	}

	/** The number of categories the home grid shows (0 before the first page). */
	static int categories(Activity a)
	{
		return grid(a).getAdapter() == null ? 0 : grid(a).getAdapter().getCount();
	}

	/** Row pos of a list, as the adapter binds it. */
	static View row(ListView list, int pos)
	{
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	static String started()
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + intent.getStringExtra("id");
	}

	/** Waits for the next started activity and names it as "Class:id". */
	static String awaitStarted()
	{
		String[] s = new String[1];
		await(() -> (s[0] = started()) != null);
		return s[0];
	}

	@Test
	public void cityPage()
	{
		MainTabActivity tab = home("330100", "杭州市");
		String page = texts(tab.getWindow().getDecorView());
		assertTrue(page, page.contains("杭州市|苹果|") && page.contains("生鲜果蔬|粮油副食|酒水饮料|母婴用品|"));
		assertEquals(2, ((ListView)tab.findViewById(R.id.listview)).getAdapter().getCount());
		// pull-down reloads the page; it ends too when the mall can't be reached
		PullToRefreshScrollView pull = (PullToRefreshScrollView)tab.findViewById(R.id.pull_refresh_scrollview);
		pullDown(pull);
		offline();
		pullDown(pull);
		DataUtil.URL = System.getProperty("mall.url");
		// a category with one shop opens it, one with several opens the list
		grid(tab).performItemClick(null, 3, 3);
		assertEquals("ShopActivity:401", awaitStarted());
		grid(tab).performItemClick(null, 0, 0);
		assertEquals("ShopListActivity:1", awaitStarted());
		// a banner opens a web page, a shop or a goods by its type; then an activity banner and a brand
		ViewFlow banner = (ViewFlow)tab.findViewById(R.id.viewflow);
		String[] targets = {"BaseWebview:null", "ShopActivity:103", "GoodsInfoActivity:1005"};
		for (int i = 0; i < targets.length; i++)
		{
			banner.getAdapter().getView(3000 + i, null, banner).performClick();
			assertEquals(targets[i], started());
		}
		tab.findViewById(R.id.activi_img1).performClick();
		assertEquals("Seckill:null", started());
		ListView brandRows = (ListView)tab.findViewById(R.id.listview);
		LinearLayout brands = (LinearLayout)row(brandRows, 0).findViewById(R.id.item_lay);
		// corner badges by the brand's "ats": two badged brands, then two without
		assertEquals(View.VISIBLE, brands.findViewById(R.id.icon2).getVisibility());
		assertEquals(View.GONE, row(brandRows, 1).findViewById(R.id.icon1).getVisibility());
		brands.getChildAt(1).performClick();
		assertEquals("BrandInfo:2", started());
	}

	@Test
	public void cityPicker()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// first start: no city yet, the picker opens by itself
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		com.quariren.mckn.local.MainActivity picker = next(com.quariren.mckn.local.MainActivity.class);
		ListView cities = (ListView)picker.findViewById(R.id.country_lvcountry);
		assertTrue(await(() -> cities.getAdapter() != null));
		assertEquals("杭州市|合肥市|南京市|", names(cities));
		((EditText)picker.findViewById(R.id.filter_edit)).setText("nj");
		assertEquals("南京市|", names(cities));
		((EditText)picker.findViewById(R.id.filter_edit)).setText("");
		// the side bar jumps to a letter
		SideBar bar = (SideBar)picker.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 13.5f / 27, 0));
		assertEquals("N", ((TextView)picker.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, cities.getSelectedItemPosition());
		// the device's position finds the nearest open city
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.05);
		here.setLongitude(118.79);
		shadowOf((LocationManager)picker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TextView localname = (TextView)picker.findViewById(R.id.localname);
		assertTrue(await(() -> localname.getText().toString().equals("南京市")));
		// a city not open yet shows its message
		cities.performItemClick(null, 1, 1);
		assertEquals("合肥暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
		cities.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		shadowOf(tab).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(await(() -> categories(tab) == 4));
		assertEquals("杭州市", ((Button)tab.findViewById(R.id.top_right)).getText().toString());
		// another city from the city button: the page reloads and the choice is kept for the next start
		tab.findViewById(R.id.top_right).performClick();
		request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		picker = next(com.quariren.mckn.local.MainActivity.class);
		com.quariren.mckn.local.MainActivity p = picker;
		assertTrue(await(() -> ((ListView)p.findViewById(R.id.country_lvcountry)).getAdapter() != null));
		shadowOf((LocationManager)picker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(await(() -> p.findViewById(R.id.localname).isClickable()));
		p.findViewById(R.id.localname).performClick();
		shadowOf(tab).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(await(() -> categories(tab) == 2));
		assertTrue(texts(tab.getWindow().getDecorView()).contains("南京市|"));
		assertEquals("320100", ShareUtil.get("city"));
		assertEquals("南京市", ShareUtil.get("cityname"));
	}

	@Test
	public void leftCityPickerStopsLocating()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager location = shadowOf((LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// left before the first fix
		ActivityController<com.quariren.mckn.local.MainActivity> picker = Robolectric.buildActivity(com.quariren.mckn.local.MainActivity.class).setup();
		assertTrue(await(() -> !location.getLocationUpdateListeners().isEmpty()));
		picker.get().findViewById(R.id.top_left).performClick();
		picker.pause().stop().destroy();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	static String names(ListView list)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			sb.append(((SortModel)list.getAdapter().getItem(i)).getName()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void claimCoupon() throws Exception
	{
		signIn();
		MainTabActivity tab = home("330100", "杭州市");
		tab.findViewById(R.id.lqyhq).performClick();
		GetDYQActivity screen = next(GetDYQActivity.class);
		ListView list = ((PullToRefreshListView)screen.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6));
		View coupon = row(list, 3);
		assertEquals("￥8|满60元使用|商家优惠券|仅限在每日鲜超市使用|有效期：15 天|截止日期：2030-12-31|领取|", texts(coupon));
		coupon.findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "优惠券领取成功".equals(ShadowToast.getTextOfLatestToast())));
		row(list, 3).findViewById(R.id.submit).performClick();
		assertTrue(await(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void brands()
	{
		MainTabActivity tab = home("330100", "杭州市");
		tab.findViewById(R.id.all_brand).performClick();
		BrandList list = next(BrandList.class);
		ListView rows = (ListView)list.findViewById(R.id.listview);
		assertTrue(await(() -> rows.getAdapter().getCount() == 4));
		assertEquals("五常稻香|", texts(row(rows, 1)));
		rows.performItemClick(null, 0, 0);
		BrandInfo brand = next(BrandInfo.class);
		assertTrue(await(() -> texts(brand.getWindow().getDecorView()).contains("红富士|指导价:7.50|")));
		ListView shops = (ListView)brand.findViewById(R.id.listview);
		assertTrue(texts(row(shops, 0)).contains("鲜果园（西湖店）|"));
		shops.performItemClick(null, 0, 0);
		assertEquals("ShopActivity:101", started());
	}

	/** The cart quantity that a row shows. */
	static int count(ListView list, int pos)
	{
		return Integer.parseInt(((TextView)row(list, pos).findViewById(R.id.text_count1)).getText().toString());
	}

	@Test
	public void frequentBuy() throws Exception
	{
		signIn();
		// goods of two shops in the cart
		post("ShoppingCart/EditShoppingCartV2", "skuid", "100701", "qua", "3");
		post("ShoppingCart/EditShoppingCartV2", "skuid", "101201", "qua", "2");
		MainTabActivity tab = home("330100", "杭州市");
		tab.findViewById(R.id.FrequentBuy).performClick();
		FrequentBuyActivity screen = next(FrequentBuyActivity.class);
		ListView list = ((PullToRefreshListView)screen.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10));
		// pull-down shows each goods once
		pullDown((PullToRefreshListView)screen.findViewById(R.id.listview));
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// a goods with one SKU: + and - change its cart quantity in place
		int pos = 0;
		while (row(list, pos).findViewById(R.id.calculat_count_lay).getVisibility() != View.VISIBLE)
		{
			pos++;
		}
		int p = pos, n = count(list, pos);
		row(list, pos).findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> count(list, p) == n + 1));
		assertTrue(texts(screen.findViewById(R.id.lay_bottom)).contains("去购物车"));
		row(list, pos).findViewById(R.id.pop_minus).performClick();
		assertTrue(await(() -> count(list, p) == n));
		// a goods with several SKUs: "add" opens the buy popup
		row(list, 0).findViewById(R.id.add_card).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// a row opens the goods' quick view
		String name = texts(row(list, 0)).split("\\|")[0];
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(name + "|")));
		// its + adds one to the whole cart the bar shows (5), not to one shop's part
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_add).performClick();
		assertTrue(await(() -> ((TextView)screen.findViewById(R.id.goods_count)).getText().toString().equals("6")));
	}
}
