/*
 * Shop home screen that loads the shop header once and shows three pages (goods, categories,
 * notices), each given the shop id as argument "id". The header panel shop_top_lay, inherited from
 * ShopInfoTop, is hidden or shown by onScroll and shown again on every page change. The favourite
 * flag hasmk comes from the header answer and is toggled by mark(), which changes the label only
 * after the server accepts the change.
 */
package com.quariren.mckn.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.mckn.util.TabPages;
import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.control.hidetop.OnScrollListener;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.search.SearchActivity;
import com.quariren.mckn.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺首页：头部（GetShopHead）、收藏、店内搜索，下面三页：商品、分类、公告。
 * Extra "id": the shop id (spid).
 */
public class ShopActivity extends ShopInfoTop implements OnScrollListener {

	ViewPager pager;
	String id;
	/**
	 * Favourite flag as the server sends it: "1" means favourited, and any other value is shown as
	 * not favourited.
	 */
	private String hasmk = "0";
	private TextView shop_name, shop_mark;
	private Fragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity);
		id = getIntent().getStringExtra("id");
		initTop();
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shop_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 店内搜索
				Intent intent = new Intent(ShopActivity.this, SearchActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_mark = (TextView) findViewById(R.id.shop_mark);

		// Each page gets its own Bundle, and the order here decides which tab (tab1..tab3) shows
		// which page.
		pages = new Fragment[] { new ShopInfo_item1V2(), new ShopInfo_item2(), new ShopInfo_item3() };
		for (Fragment f : pages) {
			Bundle b = new Bundle();
			b.putString("id", id);
			f.setArguments(b);
		}
		pager = TabPages.set(this, pages, new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shows the header on every page change, so a header hidden while scrolling one
				// page does not stay hidden on another.
				shop_top_lay.setVisibility(View.VISIBLE);
			}
		});
		loadHead();
	}

	/**
	 * 商品列表上滑收起头部，下拉展开
	 */
	@Override
	public void onScroll(int deltaY) {
		// A deltaY above 10 hides the header and one below -10 shows it; values from -10 to 10
		// leave it unchanged.
		if (deltaY > 10) {
			shop_top_lay.setVisibility(View.GONE);
		} else if (deltaY < -10) {
			shop_top_lay.setVisibility(View.VISIBLE);
		}
	}

	private void loadHead() {
		new DataUtil().GetShopHead(id, new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					// Only result 0 fills the header and attaches the favourite click listener, so
					// the favourite label cannot be tapped until a header has loaded.
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						shop_name.setText(obj.getString("spn"));
						setTopText(obj.getString("spn"));
						App.get().display(shop_top_img, obj.getString("apurl"));
						hasmk = obj.getString("hasmk");
						showMark();
						shop_mark.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mark();
							}
						});
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, this);
	}

	private void showMark() {
		shop_mark.setText(hasmk.equals("1") ? "已收藏" : "收藏");
	}

	private void mark() {
		// Asks for the opposite of the current state, but hasmk changes only when the server
		// accepts, so a refused or failed call leaves the flag and label as they were.
		final String newmk = hasmk.equals("1") ? "0" : "1";
		new DataUtil().HasMark(id, newmk, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// processResp and fail both dismiss this dialog, so they rely on start() having
				// run first.
				dialog = DialogUtil.showProgressDialog(ShopActivity.this, "", newmk.equals("1") ? "添加收藏" : "取消收藏");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						hasmk = newmk;
						showMark();
						Toast.makeText(ShopActivity.this, hasmk.equals("1") ? "收藏成功" : "取消成功", Toast.LENGTH_SHORT).show();
					} else {
						// A refused change shows the server's "data" text as the message.
						Toast.makeText(ShopActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
}
