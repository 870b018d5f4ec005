/*
 * Drives start-up and sign-in under Robolectric: the splash routes to the guide, an ad, the login
 * form or straight to the tabs, depending on the ShareUtil keys and the mock server's config.
 * Tests set state first through ShareUtil, Configuration's session id or MallServer.seed, then
 * build the activity. They follow the started activity with next(), waiting with await() wherever
 * a server answer is involved. The avatar test feeds picture results into the tab screen and
 * checks the width of the shown bitmap.
 */
package com.quariren.mckn.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.quariren.mckn.ADActivity;
import com.quariren.mckn.AppTest;
import com.quariren.mckn.FirstShowActivity;
import com.quariren.mckn.SplashActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.util.ShareUtil;
import com.telvimex.cbgr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import mall.MallServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: splash, first-run guide, login, auto-login, a member call answered with result 2. */
public class SignInTest extends AppTest
{
	private static LoginActivity login(String account, String password)
	{
		// The helper returns right after the click without waiting, so each caller awaits whatever
		// answer it expects.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText)login.findViewById(R.id.username)).setText(account);
		((EditText)login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void freshInstallShowsGuideThenLogin()
	{
		// Nothing sets firstshow here, so the splash leads to the first-run guide, whose start
		// button leads to login and closes the guide.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(await(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		FirstShowActivity guide = next(FirstShowActivity.class);
		guide.findViewById(R.id.start).performClick();
		next(LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void adNamedByConfigShowsBeforeLogin()
	{
		// firstshow set to 1 skips the guide, and an ad named in the config is shown first. Its
		// url ends with that name's png.
		ShareUtil.set("firstshow", "1");
		MallServer.seed.getJSONObject("config").put("ad", "ad1");
		try
		{
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(await(splash::isFinishing));
			ADActivity ad = next(ADActivity.class);
			assertTrue(ad.getIntent().getStringExtra("url").endsWith("/img/ad1.png"));
			assertTrue(await(ad::isFinishing));
			next(LoginActivity.class);
			// a config without the ad's display time shows it too, and leads on
			MallServer.seed.getJSONObject("config").remove("adsec");
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(await(splash::isFinishing));
			ADActivity noTime = next(ADActivity.class);
			assertTrue(await(noTime::isFinishing));
			next(LoginActivity.class);
		}
		finally
		{
			// MallServer.seed is static, so both keys are put back even on failure, or later tests
			// would see the ad.
			MallServer.seed.getJSONObject("config").put("ad", "");
			MallServer.seed.getJSONObject("config").put("adsec", "3");
		}
	}

	@Test
	public void loginSavesAccountAndOpensTabs()
	{
		LoginActivity login = login(ACCOUNT, PASSWORD);
		assertTrue(await(login::isFinishing));
		next(MainTabActivity.class);
		assertFalse(Configuration.getSID().isEmpty());
		assertEquals(ACCOUNT, ShareUtil.get("login_username"));
		assertEquals(PASSWORD, ShareUtil.get("login_pwd"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused()
	{
		// An empty password is refused without a server call, so the toast is read at once. The
		// wrong password needs the server's answer, so it is awaited, and the session id must stay
		// empty.
		LoginActivity login = login(ACCOUNT, "");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		login = login(ACCOUNT, "654321");
		assertTrue(await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertEquals("", Configuration.getSID());
	}

	@Test
	public void savedAccountSignsInByItself()
	{
		ShareUtil.set("firstshow", "1");
		ShareUtil.set("login_username", ACCOUNT);
		ShareUtil.set("login_pwd", PASSWORD);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(await(splash::isFinishing));
		next(MainTabActivity.class);
		assertFalse(Configuration.getSID().isEmpty());
		// a signed-in start goes straight to the tabs
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		next(MainTabActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedAndTakenPicturesStayAsAvatarOnMyTab() throws Exception
	{
		signIn();
		ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class).setup();
		tab.get().findViewById(R.id.tab_my).performClick();
		settle(1000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// NATIVE graphics mode makes these bitmaps real. The picked picture is 8 by 6, so the
		// expected avatar width of 6 is its shorter side; the camera photo below is 5 by 9, giving
		// 5.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(tab.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		tab.pause();
		// Request code 1001 answers the gallery pick. It is delivered between pause and resume, as
		// a returning activity would receive it.
		shadowOf(tab.get()).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
		tab.resume();
		settle(1000);
		assertEquals(6, avatarWidth(tab.get()));
		// the camera writes its photo to HEAD_DIR/fileName
		File photo = new File(Configuration.HEAD_DIR, MainTabActivity.fileName);
		photo.getParentFile().mkdirs();
		Bitmap.createBitmap(5, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		tab.pause();
		// Request code 1002 answers the camera with null data, so the picture can only come from
		// the file written above.
		shadowOf(tab.get()).callOnActivityResult(1002, Activity.RESULT_OK, null);
		tab.resume();
		settle(1000);
		assertEquals(5, avatarWidth(tab.get()));
	}

	private static int avatarWidth(Activity tab)
	{
		Drawable avatar = ((ImageView)tab.findViewById(R.id.thumbnailThree)).getDrawable();
		// Anything that is not a bitmap drawable, including none, gives -1, so the assertion fails
		// with that value.
		return avatar instanceof BitmapDrawable ? ((BitmapDrawable)avatar).getBitmap().getWidth() : -1;
	}

	@Test
	public void memberCallWithoutSessionLeadsToLogin()
	{
		Configuration.setSID("");
		Activity screen = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
		// Both callbacks throw, so the test fails if the call is answered or fails. It passes only
		// if the screen finishes and login opens.
		new DataUtil().GetMemberInfo(new TaskCallback()
		{
			public void start()
			{
			}

			public void processResp(String resp)
			{
				throw new AssertionError("answered " + resp);
			}

			public void fail()
			{
				throw new AssertionError("failed");
			}
		}, screen);
		assertTrue(await(screen::isFinishing));
		next(LoginActivity.class);
	}
}
