/*
 * Loads the seckill time slots, makes one SeckillFragmentV2 per slot and a tab strip of their
 * titles, and on a tab click shows that slot's page and restarts the countdown. starts, ends and
 * pages are parallel arrays filled together in processResp and read by index in show(). The single
 * Runnable tick reschedules countdown() every second until the slot ends or the activity is
 * destroyed.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元秒杀：每个时段一个标签（SecondKill/GetTimeList4SecKill），各是一个 SeckillFragmentV2；
 * 上面显示所选时段的倒计时。
 */
public class Seckill extends BaseActivity {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView countdown;
	private PagerSlidingTabStrip_new tabs;
	private SeckillFragmentV2[] pages = new SeckillFragmentV2[0];
	private String[] starts, ends;
	private Handler handler = new Handler();
	private Runnable tick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seckill);
		setTopText("一元秒杀");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		countdown = (TextView) findViewById(R.id.countdown);
		tabs = (PagerSlidingTabStrip_new) findViewById(R.id.tabs);
		// 缓存的页面属于上一次的时段，先清掉
		SeckillFragmentV2.destroy();
		load();
	}

	private void load() {
		new DataUtil().GetTimeList4SecKill(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(Seckill.this, "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					// A non-zero result carries an error message in "data", shown as a toast.
					if (obj.getInt("result") != 0) {
						Toast.makeText(Seckill.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray array = obj.getJSONObject("data").getJSONArray("_tlst");
					// At most 24 slots become tabs, and further entries are ignored.
					int n = Math.min(array.length(), 24);
					String[] titles = new String[n];
					String[] states = { "即将开始", "抢购中", "已结束" };
					pages = new SeckillFragmentV2[n];
					starts = new String[n];
					ends = new String[n];
					int first = -1;
					for (int i = 0; i < n; i++) {
						JSONObject t = array.getJSONObject(i);
						starts[i] = t.getString("st");
						ends[i] = t.getString("et");
						int state = t.getInt("state");
						// state picks the label, so it must be 0, 1 or 2, and a tab title is the
						// slot name over that label.
						titles[i] = t.getString("atn") + "\n" + states[state];
						// first ends up as the earliest slot whose state is 1. If there is none it
						// stays -1, and the first tab is clicked instead.
						if (first < 0 && state == 1) {
							first = i;
						}
						pages[i] = SeckillFragmentV2.newInstance(i, t.getString("atid"), ends[i], starts[i], null);
					}
					tabs.setViewPager(titles, new PagerSlidingTabStrip_new.OnTabClickListener() {
						@Override
						public void click(int index) {
							show(index);
						}
					});
					// 先打开正在抢购的时段
					if (n > 0) {
						((ViewGroup) tabs.getChildAt(0)).getChildAt(Math.max(first, 0)).performClick();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	private void show(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Pages once added are hidden rather than removed, so a slot opened earlier keeps its view
		// and state when revisited.
		for (SeckillFragmentV2 page : pages) {
			if (page.isAdded()) {
				ft.hide(page);
			}
		}
		if (pages[index].isAdded()) {
			ft.show(pages[index]);
		} else {
			ft.add(R.id.content, pages[index]);
		}
		ft.commit();
		countdown(starts[index], ends[index]);
	}

	/**
	 * Shows the time left of the slot from start to end ("yyyy-MM-dd HH:mm:ss") and keeps it
	 * ticking. Returns -1 before the start, -2 after the end, -3 when a time is missing, else the
	 * seconds left.
	 */
	int countdown(final String start, final String end) {
		// Dropping the pending tick first keeps just one chain of one-second updates running when
		// the user switches slots.
		handler.removeCallbacks(tick);
		long st, et, now = System.currentTimeMillis();
		try {
			st = format.parse(start).getTime();
			et = format.parse(end).getTime();
		} catch (Exception e) {
			countdown.setText("未设置");
			return -3;
		}
		if (now >= et) {
			countdown.setText("本场已结束");
			return -2;
		}
		tick = new Runnable() {
			@Override
			public void run() {
				countdown(start, end);
			}
		};
		// The tick is posted before either text is chosen, so it runs both before the start and
		// during the slot. Example: a slot starting in 90 s shows 00:01:30 and counts down, and
		// once now passes st the same tick switches to the time left to the end.
		handler.postDelayed(tick, 1000);
		if (now < st) {
			countdown.setText("距开始 " + hms(st - now));
			return -1;
		}
		countdown.setText("距结束 " + hms(et - now));
		return (int) ((et - now) / 1000);
	}

	/**
	 * 3,725,000 ms is 3725 s, shown as 01:02:05. Hours are not wrapped at 24, so 90,000,000 ms
	 * gives 25:00:00.
	 */
	private static String hms(long ms) {
		long s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the tick stops countdown() from touching this screen's views after it is gone.
		handler.removeCallbacks(tick);
		SeckillFragmentV2.destroy();
	}
}
