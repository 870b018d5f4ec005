package com.quariren.mckn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import mall.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the mall stand-in once, points DataUtil.URL at it through the system property
 * "mall.url" (as the start command does), and drives the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	/** The account that the mall stand-in knows (README). */
	public static final String ACCOUNT = "13800000000", PASSWORD = "123456";

	/**
	 * Points the app at the mall stand-in given by the system property "mall.url", or starts one (each Robolectric
	 * sandbox has its own copy of the stand-in's classes, so each starts its own).
	 */
	@Before
	public void mall() throws Exception
	{
		if (System.getProperty("mall.url") == null || Boolean.getBoolean("mall.own"))
		{
			System.setProperty("mall.own", "true");
			System.setProperty("mall.url", "http://127.0.0.1:" + MallServer.start(0) + MallServer.SERVICE);
		}
		DataUtil.URL = System.getProperty("mall.url");
	}

	/** Points the app at a port that refuses connections, so its requests fail as with no network (mall() undoes it). */
	public static void offline()
	{
		DataUtil.URL = "http://127.0.0.1:1" + MallServer.SERVICE;
	}

	/** Runs the main looper until the condition holds (server answers come from real threads), at most 10 s. */
	public static boolean await(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
			{
				return true;
			}
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** Lets pending answers and posted work arrive for the given time. */
	public static void settle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() > end);
	}

	/** Builds the activity the app started last (startActivity only records the intent), checking its class. */
	public static <T extends Activity> T next(Class<T> cls)
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Signs in as README's account (Member/LoginV2, the password hashed as DataUtil.Login does), without a screen,
	 * and empties the member's cart, which the stand-in keeps from test to test.
	 */
	public static void signIn()
	{
		Configuration.setSID(post("Member/LoginV2", "acc", ACCOUNT, "pw", MD5Util.MD5(PASSWORD)).optJSONObject("data").optString("sid"));
		JSONArray lines = post("ShoppingCart/GetShoppingCartInfo4Simple").optJSONObject("data").optJSONArray("_gdlst");
		for (int i = 0; i < lines.length(); i++)
		{
			post("ShoppingCart/DelShoppingCart", "scids", lines.optJSONObject(i).optString("scid"));
		}
	}

	/** One call to the mall stand-in as the signed-in member, with the given keys and values. */
	public static JSONObject post(String action, String... keysAndValues)
	{
		try
		{
			JSONObject body = new JSONObject().put("sid", Configuration.getSID());
			for (int i = 0; i < keysAndValues.length; i += 2)
			{
				body.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection)new URL(DataUtil.URL + action).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The visible texts under a view, joined by "|". */
	public static String texts(View view)
	{
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
		{
			sb.append(((TextView)view).getText()).append('|');
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				collect(((ViewGroup)view).getChildAt(i), sb);
			}
		}
	}
}
