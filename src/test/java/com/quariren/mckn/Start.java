package com.quariren.mckn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.shop.ShopListActivity;
import com.quariren.mckn.user.LoginActivity;
import com.telvimex.cbgr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app as a fresh install does, from the launcher SplashActivity, against the
 * mall stand-in; prints each screen that comes up with its visible texts and writes a PNG of it to target/screens/.
 * Not a test: surefire runs it only when asked for by name (-Dtest=Start).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest
{
	@Test
	public void start() throws Exception
	{
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(screen);
		settle(3500);
		for (int step = 0; step < 6; step++)
		{
			if (shadowNext() == null)
			{
				break;
			}
			screen = next(Class.forName(shadowNext().getComponent().getClassName()).asSubclass(Activity.class));
			settle(1500);
			show(screen);
			if (screen instanceof FirstShowActivity)
			{
				screen.findViewById(R.id.start).performClick();
			}
			else if (screen instanceof LoginActivity)
			{
				((EditText)screen.findViewById(R.id.username)).setText(ACCOUNT);
				((EditText)screen.findViewById(R.id.password)).setText(PASSWORD);
				screen.findViewById(R.id.login).performClick();
				await(() -> shadowNext() != null);
			}
			else if (screen instanceof MainTabActivity)
			{
				android.content.Intent request = shadowNext();
				if (request != null && request.getComponent().getClassName().equals(com.quariren.mckn.local.MainActivity.class.getName()))
				{
					// a first start has no city: the home opens the city picker; the first city is picked
					Activity picker = next(com.quariren.mckn.local.MainActivity.class);
					settle(1500);
					show(picker);
					((android.widget.ListView)picker.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
					org.robolectric.Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
					settle(2000);
					show(screen);
				}
				for (int tab : new int[] {R.id.tab_classify, R.id.tab_cart, R.id.tab_my})
				{
					screen.findViewById(tab).performClick();
					settle(1500);
					show(screen);
				}
				// from the home: a category's shops, then a shop's page
				screen.findViewById(R.id.tab_home).performClick();
				settle(1500);
				((android.widget.GridView)screen.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
				await(() -> shadowNext() != null);
				Activity shops = next(ShopListActivity.class);
				settle(1500);
				show(shops);
				((PullToRefreshListView)shops.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, 1, 1);
				Activity shop = next(ShopActivity.class);
				settle(1500);
				show(shop);
				break;
			}
		}
	}

	private static android.content.Intent shadowNext()
	{
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static int count;

	/** Prints the screen's visible texts and writes its picture. */
	static void show(Activity screen) throws Exception
	{
		View root = screen.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++count, screen.getClass().getSimpleName());
		System.out.println("== " + name + ": " + texts(root));
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
