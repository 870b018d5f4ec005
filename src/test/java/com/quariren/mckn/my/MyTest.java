/*
 * Drives the member-area screens under Robolectric and checks both what they show and what the
 * server holds afterwards, using AppTest helpers such as post, signIn, await, next and texts.
 * Before every test the member is signed in with a city already stored. Helpers here find list
 * rows by their rendered text and read a saved address back from the server through post. Tests
 * that change shared member data (a shop mark, the nickname, the password) undo it in a finally
 * block with a direct post, so later tests start from the same server state.
 */
package com.quariren.mckn.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.quariren.mckn.AppTest;
import com.quariren.mckn.BaseWebview;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.user.LoginActivity;
import com.quariren.mckn.util.MD5Util;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: member info, coupons, marked shops, addresses, customer service, account, settings. */
public class MyTest extends AppTest
{
	/**
	 * Runs before every test; the city code is stored in ShareUtil before signIn is called.
	 */
	@Before
	public void member()
	{
		ShareUtil.set("city", "330100");
		signIn();
	}

	/** Posts a request as the signed-in member straight to the mall stand-in; returns its answer. */
	private static Intent started()
	{
		// Returns the next Intent the application was asked to start, as Robolectric records it,
		// or null if there is none; each call takes one entry off the recorded list.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Builds and sets up MainTabActivity, then clicks the My tab button. The controller is
	 * returned rather than the activity so callers can drive lifecycle steps such as pause and
	 * resume.
	 */
	private static ActivityController<MainTabActivity> myTab()
	{
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		main.get().findViewById(R.id.tab_my).performClick();
		return main;
	}

	/**
	 * Works for EditText fields too, since EditText is a TextView; any other view type under the
	 * id throws ClassCastException.
	 */
	private static String text(Activity screen, int id)
	{
		return ((TextView)screen.findViewById(id)).getText().toString();
	}

	/** Waits until a row of the list shows the text; returns its position in the adapter. */
	private static int await(ListView list, String text)
	{
		// A one-element array, because the lambda may only capture effectively final locals; it
		// carries the matched index out of the wait condition, and stays -1 if nothing matched.
		int[] row = {-1};
		assertTrue(text, await(() -> {
			ListAdapter adapter = list.getAdapter();
			// The adapter can still be null while the list loads; the loop is then skipped, the
			// condition returns false and await tries again.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			{
				// Each row view is built fresh by getView without a recycled view, so rows that
				// are not laid out on screen are searched too; the match is a substring test on
				// the row's collected texts.
				if (texts(adapter.getView(i, null, list)).contains(text))
				{
					row[0] = i;
					return true;
				}
			}
			return false;
		}));
		// Adapter indexes include header rows, so the header count is subtracted to give a data
		// position; with one header and a match at adapter index 3 this returns 2. Callers that
		// click on a list with headers add the count back.
		return row[0] - list.getHeaderViewsCount();
	}

	/** Opens the region picker of an address form and takes its first province, city and district. */
	private static void pickRegion(EditAddress form)
	{
		// Confirming with the positive button without moving the picker accepts its first entries;
		// the wait passes once area1 shows the combined province, city and district text.
		form.findViewById(R.id.area1).performClick();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> text(form, R.id.area1).equals("浙江省杭州市上城区")));
	}

	/** The member's address aid on the mall stand-in as "pes|ac|def", "" when it is gone. */
	private static String address(String aid)
	{
		// Each call fetches the member's whole address list again, so the result always reflects
		// the server's latest state.
		JSONArray rows = post("MemberAddress/GetAddressList").optJSONObject("data").optJSONArray("_ulst");
		for (int i = 0; i < rows.length(); i++)
		{
			JSONObject a = rows.optJSONObject(i);
			if (a.optString("aid").equals(aid))
			{
				// The three fields are joined with '|' so one assertEquals can compare them all.
				return a.optString("pes") + "|" + a.optString("ac") + "|" + a.optString("def");
			}
		}
		// The empty string is what the deletion check expects once the aid no longer appears.
		return "";
	}

	@Test
	public void tabShowsMemberAndOpensEntries()
	{
		Configuration.GUIDE = "";
		MainTabActivity main = myTab().get();
		// Runs the tasks queued on the main looper, so the tab's first setup work has run before
		// the placeholder drawable is captured.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView avatar = (ImageView)main.findViewById(R.id.thumbnailThree);
		// The drawable before loading; the wait below passes once the avatar holds a different
		// drawable object.
		Drawable placeholder = avatar.getDrawable();
		assertTrue(await(() -> texts(main.findViewById(R.id.my_user_bg)).contains("小鲜")));
		assertTrue(await(() -> avatar.getDrawable() != placeholder));
		// The coupon count on screen must equal the copn value the server returns for the same
		// member.
		assertEquals(post("Member/GetMemberInfo").optJSONObject("data").optString("copn"), text(main, R.id.copn));
		// servicetel is filled in asynchronously; waiting keeps the service screen check from
		// comparing against an empty number.
		assertTrue(await(() -> !Configuration.servicetel.isEmpty()));
		main.findViewById(R.id.service_lay).performClick();
		CustomService service = next(CustomService.class);
		assertTrue(texts(service.getWindow().getDecorView()).contains(Configuration.servicetel));
		service.findViewById(R.id.call).performClick();
		Intent dial = started();
		// The call button must start a dial intent, which only opens the dialer, with a tel: URI
		// of the configured number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + Configuration.servicetel, dial.getDataString());
		main.findViewById(R.id.guide_lay).performClick();
		Intent guide = next(BaseWebview.class).getIntent();
		// The guide URL is derived from DataUtil.URL by replacing the /cbtx/service/ segment with
		// a single slash and appending page/guide.html; title and URL are compared in one string.
		assertEquals("操作指南|" + DataUtil.URL.replace("/cbtx/service/", "/") + "page/guide.html", guide.getStringExtra("title") + "|" + guide.getStringExtra("url"));
		main.findViewById(R.id.system_lay).performClick();
		SystemSetup setup = next(SystemSetup.class);
		((android.view.ViewGroup)setup.findViewById(R.id.main_lay)).getChildAt(0).performClick();
		// The first child of the settings layout is the clear-cache entry; its toast text proves
		// the click reached it.
		assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
		// the avatar: the gallery choice asks the host for a picture (code 1001)
		main.findViewById(R.id.thumbnailThree).performClick();
		AlertDialog chooser = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		shadowOf(chooser.getListView()).performItemClick(1);
		// The start is read from the tab activity's own shadow, not the application's, because
		// startActivityForResult is recorded there together with its request code.
		assertEquals(1001, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void claimedCouponShowsInItsTab()
	{
		// The coupon is claimed on the server before the screen is built, so the first load of the
		// list already includes it.
		post("Coupons/ReceiveCoupon", "cid", "3");
		DYQActivity dyq = Robolectric.buildActivity(DYQActivity.class).setup().get();
		dyq.findViewById(R.id.tab1).performClick();
		// This wait can pass only if newInstance(1, null) returns an instance whose view already
		// exists, that is the fragment the tab has shown.
		assertTrue(await(() -> DYQListFragment.newInstance(1, null).getView() != null));
		// The row must contain coupon id 3 followed by its name and its condition, joined by '|'.
		await(((PullToRefreshListView)DYQListFragment.newInstance(1, null).getView().findViewById(R.id.listview)).getRefreshableView(), "3|鲜果园店铺券|满20元可用");
	}

	@Test
	public void markedShopShowsAndOpens()
	{
		// The server answers this mark request with result 0; the finally block below sends hasmk
		// 0 so the mark is removed even when an assertion fails.
		assertEquals(0, post("Merchant/HasMark", "spid", "102", "hasmk", "1").optInt("result"));
		try
		{
			MyMark mark = Robolectric.buildActivity(MyMark.class).setup().get();
			ListView list = ((PullToRefreshListView)mark.findViewById(R.id.listview)).getRefreshableView();
			int row = await(list, "地址：");
			// await returns a data position, so the header count is added back to click the right
			// adapter position.
			shadowOf(list).performItemClick(row + list.getHeaderViewsCount());
			Intent shop = started();
			// The shop screen is checked by its class name and by the id extra 102 that was
			// marked.
			assertEquals("com.quariren.mckn.shop.ShopActivity", shop.getComponent().getClassName());
			assertEquals("102", shop.getStringExtra("id"));
		}
		finally
		{
			post("Merchant/HasMark", "spid", "102", "hasmk", "0");
		}
	}

	@Test
	public void addressIsAddedEditedMadeDefaultAndDeleted()
	{
		// The controller is kept so pause and resume can later make the list reload.
		ActivityController<AddressList> list = Robolectric.buildActivity(AddressList.class).setup();
		ListView rows = (ListView)list.get().findViewById(R.id.listview);
		// Waiting for an existing address ensures the list has loaded before the add button is
		// used.
		await(rows, "文三路100号1幢101室");
		list.get().findViewById(R.id.add).performClick();
		AddAddress add = next(AddAddress.class);
		// The form shows a dialog while it loads; waiting for it to close lets that loading finish
		// before the fields are filled.
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((EditText)add.findViewById(R.id.name)).setText("王五");
		((EditText)add.findViewById(R.id.phone)).setText("13700000000");
		((EditText)add.findViewById(R.id.area3)).setText("中山路1号");
		pickRegion(add);
		add.findViewById(R.id.save).performClick();
		// Any toast is taken as the end of the save, whatever its text.
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		add.finish();
		// back on the list: it reloads and shows the new address; a tap opens it for editing
		list.pause().resume();
		// This list has no headers, so the data position from await is also the position to click.
		shadowOf(rows).performItemClick(await(rows, "中山路1号"));
		EditAddress edit = next(EditAddress.class);
		assertEquals("王五|13700000000|中山路1号|浙江省杭州市上城区", text(edit, R.id.name) + "|" + text(edit, R.id.phone) + "|" + text(edit, R.id.area3) + "|" + text(edit, R.id.area1));
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((EditText)edit.findViewById(R.id.name)).setText("王六");
		pickRegion(edit);
		// The count is taken before saving so the wait needs a new toast rather than the one left
		// by the add step.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.save).performClick();
		assertTrue(await(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String aid = edit.getIntent().getStringExtra("id");
		// The edited address must now carry the new name, the region code of the picked district
		// and default flag 0.
		assertEquals("王六|330102|0", address(aid));
		// made default on the list
		edit.finish();
		list.pause().resume();
		int row = await(rows, "王六");
		// The default button is clicked on a row view built by the adapter, not on a child that is
		// on screen.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.def).performClick();
		// Flag 1 marks the default; waiting on the server value ensures the change was stored, not
		// just drawn.
		assertTrue(await(() -> address(aid).endsWith("|1")));
		// The row keeps its position and now shows the default label right after the street text.
		assertEquals(row, await(rows, "中山路1号|默认地址"));
		// deleted: the first address is the default again
		shadowOf(rows).performItemClick(row);
		edit = next(EditAddress.class);
		edit.findViewById(R.id.delete).performClick();
		assertTrue(await(edit::isFinishing));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// An empty answer from address means the aid is no longer in the member's list.
		assertEquals("", address(aid));
		assertEquals("张三|330106|1", address("1"));
	}

	@Test
	public void nicknameChangeShowsOnTheTab()
	{
		ActivityController<MainTabActivity> main = myTab();
		assertTrue(await(() -> texts(main.get().findViewById(R.id.my_user_bg)).contains("小鲜")));
		main.get().findViewById(R.id.account_lay).performClick();
		EditAccount account = next(EditAccount.class);
		// The account screen loads the nickname asynchronously; waiting for it also ensures the
		// screen shows the signed-in member.
		assertTrue(await(() -> text(account, R.id.nc).equals("小鲜")));
		account.findViewById(R.id.nik_lay).performClick();
		EditNik nik = next(EditNik.class);
		nik.findViewById(R.id.submit).performClick();
		// No wait is needed: an empty nickname is refused with a toast as part of the click
		// itself.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText)nik.findViewById(R.id.nik)).setText("大鲜");
		nik.findViewById(R.id.submit).performClick();
		try
		{
			assertTrue(await(nik::isFinishing));
			// back on the tabs; My reloads when it is shown again
			main.pause().resume();
			// Switching to another tab and back to My is what shows My again; the wait below
			// passes once the new nickname appears.
			main.get().findViewById(R.id.tab_home).performClick();
			main.get().findViewById(R.id.tab_my).performClick();
			assertTrue(await(() -> texts(main.get().findViewById(R.id.my_user_bg)).contains("大鲜")));
		}
		finally
		{
			// Restores the nickname on the server even if an assertion fails, so other tests still
			// see the original one.
			post("Member/UpdateInfo", "nik", "小鲜");
		}
	}

	@Test
	public void passwordChangeSignsInNext()
	{
		EditPwd pwd = Robolectric.buildActivity(EditPwd.class).setup().get();
		((EditText)pwd.findViewById(R.id.old)).setText("000000");
		((EditText)pwd.findViewById(R.id.new1)).setText("654321");
		((EditText)pwd.findViewById(R.id.new2)).setText("654322");
		pwd.findViewById(R.id.submit).performClick();
		// The mismatch toast is checked at once, so this check happens within the click, before
		// any request.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText)pwd.findViewById(R.id.new2)).setText("654321");
		pwd.findViewById(R.id.submit).performClick();
		// A wrong old password needs the server's answer, hence the wait.
		assertTrue(await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
		((EditText)pwd.findViewById(R.id.old)).setText(PASSWORD);
		pwd.findViewById(R.id.submit).performClick();
		try
		{
			assertTrue(await(pwd::isFinishing));
			// After the change, signing in with the old password, MD5-hashed like the app's own
			// requests, must answer result 1, which this test takes as a refusal.
			assertEquals(1, post("Member/LoginV2", "acc", ACCOUNT, "pw", MD5Util.MD5(PASSWORD)).optInt("result"));
			// the login screen takes the new one
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText)login.findViewById(R.id.username)).setText(ACCOUNT);
			((EditText)login.findViewById(R.id.password)).setText("654321");
			login.findViewById(R.id.login).performClick();
			assertTrue(await(login::isFinishing));
			next(MainTabActivity.class);
		}
		finally
		{
			// Changes the password back, using the new one as the old, both hashed, whether or not
			// the test passed.
			post("Member/UpdatePassword", "opw", MD5Util.MD5("654321"), "npw", MD5Util.MD5(PASSWORD));
		}
	}

	@Test
	public void logoutLeadsToLogin()
	{
		// The stored username is what the account screen shows, so the wait below can find it.
		ShareUtil.set("login_username", ACCOUNT);
		EditAccount account = Robolectric.buildActivity(EditAccount.class).setup().get();
		assertTrue(await(() -> texts(account.getWindow().getDecorView()).contains(ACCOUNT)));
		account.findViewById(R.id.logout).performClick();
		// Logout finishes the screen within the click, so no wait is needed.
		assertTrue(account.isFinishing());
		next(LoginActivity.class);
		// Logout must clear both the stored username and the session id to empty strings.
		assertEquals("", ShareUtil.get("login_username"));
		assertEquals("", Configuration.getSID());
	}
}
