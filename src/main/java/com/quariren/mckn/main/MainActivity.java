/*
 * Builds the home page fragment for the current city and refreshes it on demand. On first creation
 * it wires the buttons, then either loads with the saved city or opens the city picker, whose
 * answer arrives in onActivityResult. load() sends two requests: the index answer is parsed into
 * four lists that loadView hands to the page builders, and the config answer updates shared
 * settings. A touch listener on the scroll view slides the coupon button out on upward drags and
 * back on downward ones, with ifup guarding against repeated animations.
 */
package com.quariren.mckn.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.brand.BrandList;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.search.SearchActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.LocalUtil;
import com.quariren.mckn.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GridFragment {

	private View rootView;
	private TextView top_text;
	/**
	 * Filled from one index answer: top banners, grid entries, activities and brands.
	 */
	private List<JsonEntity> topImgList, gridList, activityList, brandList;
	LocalUtil util = null;
	private JsonEntity searchEnty;
	Button lqyhq;
	ImageButton all_brand;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * True while lqyhq is on screen; show() and hidden() each act only from the opposite state.
	 */
	boolean ifup = true;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so this wiring and the first load run once per
		// fragment instance, while the code after this block runs on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_main, null);
			lqyhq = (Button) rootView.findViewById(R.id.lqyhq);
			lqyhq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							GetDYQActivity.class));
				}
			});
			top_right = (Button) rootView.findViewById(R.id.top_right);

			top_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							com.quariren.mckn.local.MainActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			// With no saved city the picker is opened instead; its choice comes back through
			// onActivityResult under request code 1.
			if (!ShareUtil.get("city").equals("")) {
				Configuration.CURRENTCITY = ShareUtil.get("city");
				Configuration.CURRENTAN = ShareUtil.get("cityname");
				// loadtime starts at 0, so the first check always passes; after that a load from
				// here needs 3000 ms since the last one.
				if (System.currentTimeMillis() - loadtime > 3000) {
					loadtime = System.currentTimeMillis();
					load();
				}

			} else {
				Intent intent = new Intent(getActivity(),
						com.quariren.mckn.local.MainActivity.class);
				startActivityForResult(intent, 1);
			}

		}
		// A cached view may still be attached to the container from an earlier call, and a view
		// can have only one parent, so it is detached before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		all_brand = (ImageButton) rootView.findViewById(R.id.all_brand);
		all_brand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), BrandList.class));
			}
		});
		// downY holds the drag start, with -1.1f meaning no drag yet. Example: start 500, current
		// 480, distance 20 > 10 and 500 > 480, so the button hides. Returning false lets the
		// scroll view handle the event as usual.
		mPullRefreshScrollView.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							downY = -1.1f;
						}
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (downY == -1.1f) {
								downY = event.getY();
							}
							if (Math.abs(downY - event.getY()) > 10) {
								if (downY > event.getY()) {// 说明是上滑
									hidden(lqyhq);
								} else {
									show(lqyhq);
								}
							}
						}
						return false;
					}
				});
		// Pulling down reloads the whole page; pulling up does nothing.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						load();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		// Corner icons are requested only while the shared map is empty, so a filled map is not
		// fetched again.
		if (Configuration.ICONLIST.size() == 0) {
			GetCornerImgList();
		}
		TextView FrequentBuy = (TextView) rootView
				.findViewById(R.id.FrequentBuy);
		FrequentBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						FrequentBuyActivity.class));
			}
		});
		return rootView;
	}

	/**
	 * Reset to the sentinel on ACTION_UP so the next drag records a fresh start.
	 */
	float downY = -1.1f;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadView writes to top_text, so a load answer is only shown once this field is set.
		top_text = (TextView) getView().findViewById(R.id.top_text);
		getView().findViewById(R.id.top_left).setVisibility(View.GONE);
	}

	private Button top_right;
	/**
	 * Time in ms of the last load started from onCreateView, used for the 3000 ms gap.
	 */
	private long loadtime = 0;

	/**
	 * The city picked in local.MainActivity becomes the current city, is saved for the next
	 * start and the page is loaded for it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Configuration.CURRENTCITY = data.getStringExtra("id");
			Configuration.CURRENTAN = data.getStringExtra("name");
			ShareUtil.set("city", Configuration.CURRENTCITY);
			ShareUtil.set("cityname", Configuration.CURRENTAN);
			load();
		}
	}

	/**
	 * The city button shows the current name at once; the index and config requests are then sent
	 * with the current city id.
	 */
	public void load() {
		top_right.setText(Configuration.CURRENTAN);
		DataUtil dutil = new DataUtil();
		dutil.GetAppIndexInfo(Configuration.CURRENTCITY, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// The progress dialog opened here is closed in both processResp and fail, which
				// also end the pull-to-refresh spinner.
				dialog = DialogUtil.showProgressDialog(getActivity(), "",
						"正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				// Previous results are emptied before reparsing. gridList is reused, while the
				// other three lists are replaced by new instances below. brandList is set last, so
				// once it is set all four are; an earlier answer that lacked an array set fewer.
				if (brandList != null) {
					topImgList.clear();
					gridList.clear();
					activityList.clear();
					brandList.clear();
				}
				JSONObject obj, tobj;
				try {
					obj = new JSONObject(resp);
					// Any result other than "0" means data holds a message, which is shown as a
					// toast.
					if (obj.getString("result").equals("0")) {
						obj = obj.getJSONObject("data");
						try {
							// The search hint is optional: if any of its fields is missing,
							// searchEnty becomes null and loadView leaves top_text as it is.
							JSONObject searchObj = null;
							searchEnty = new JsonEntity();
							searchObj = obj.getJSONObject("_sead");
							searchEnty.setId(searchObj.getString("spid"));
							searchEnty.setName(searchObj.getString("sewd"));
							searchEnty.setType(searchObj.getString("setp"));

						} catch (Exception e) {
							searchEnty = null;
							e.printStackTrace();
						}
						// The four arrays are required; a missing one throws a JSONException
						// caught below, so loadView is skipped and lists parsed before it keep
						// their new contents.
						JSONArray array = obj.getJSONArray("_stlst");
						JsonEntity tenty;
						if (gridList == null) {
							gridList = new ArrayList<JsonEntity>();
						}
						gridList.clear();
						int i;
						for (i = 0; i < array.length(); i++) {
							tenty = new JsonEntity();
							tobj = array.getJSONObject(i);
							tenty.setId(tobj.getString("stid"));
							tenty.setName(tobj.getString("stn"));
							tenty.setType(tobj.getString("stseq"));
							tenty.setUrl(tobj.getString("stpic"));
							gridList.add(tenty);
						}
						topImgList = new ArrayList<JsonEntity>();
						array = obj.getJSONArray("_adlst");
						for (i = 0; i < array.length(); i++) {
							tenty = new JsonEntity();
							tobj = array.getJSONObject(i);
							tenty.setId(tobj.getString("adid"));
							tenty.setName(tobj.getString("adn"));
							tenty.setType(tobj.getString("adtp"));
							tenty.setUrl(tobj.getString("adpic"));
							// The ad type picks the target field: "0" takes adurl, "1" adsid and
							// "2" adgid; any other type leaves the target unset.
							if (tenty.getType().equals("0")) {
								tenty.setTarget(tobj.getString("adurl"));
							} else if (tenty.getType().equals("1")) {
								tenty.setTarget(tobj.getString("adsid"));
							} else if (tenty.getType().equals("2")) {
								tenty.setTarget(tobj.getString("adgid"));
							}
							topImgList.add(tenty);
						}
						activityList = new ArrayList<JsonEntity>();
						array = obj.getJSONArray("_aclst");
						for (i = 0; i < array.length(); i++) {
							tenty = new JsonEntity();
							tobj = array.getJSONObject(i);
							tenty.setName(tobj.getString("acn"));
							tenty.setType(tobj.getString("actp"));
							tenty.setUrl(tobj.getString("acpic"));
							activityList.add(tenty);
						}
						brandList = new ArrayList<JsonEntity>();
						array = obj.getJSONArray("_bralst");
						for (i = 0; i < array.length(); i++) {
							tenty = new JsonEntity();
							tobj = array.getJSONObject(i);
							tenty.setId(tobj.getString("braid"));
							tenty.setName(tobj.getString("bran"));
							tenty.setUrl(tobj.getString("brapic"));
							// ats is optional per brand; without it the brand keeps no type.
							try {
								tenty.setType(tobj.getString("ats"));
							} catch (Exception e) {
							}
							brandList.add(tenty);
						}
						loadView();
					} else {
						Toast.makeText(getActivity(), obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
				// Runs after success, an error result or a JSON error alike.
				mPullRefreshScrollView.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void fail() {
				mPullRefreshScrollView.onRefreshComplete();
				dialog.dismiss();
			}
		}, getActivity());
		// The config request runs alongside the index request. ABOUT_US, servicetel and GUIDE change
		// only when result is 0, and errors leave the old values in place.
		new DataUtil().getConfig4App(Configuration.CURRENTCITY, new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// result is read as an int here, while the index answer compares it as the
					// string "0".
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						Configuration.ABOUT_US = obj.getString("about");
						Configuration.servicetel = obj.getString("servicetel");
						Configuration.GUIDE = obj.getString("hurl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {

			}
		}, getActivity());
	}

	/**
	 * Fills the page from the lists parsed by the last successful index answer.
	 */
	private void loadView() {
		if (searchEnty != null) {
			top_text.setText(searchEnty.getName());

		}
		// Set again on each load, replacing the previous listener.
		top_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		// Each section builder receives the root view and its own list.
		initActivity(rootView, activityList);
		initGrid(rootView, gridList);
		initTopView(rootView, topImgList);
		initListview(rootView, brandList);
	}

	/**
	 * Fills Configuration.ICONLIST with each code's url; errors and failures leave it as it was.
	 */
	private void GetCornerImgList() {
		new DataUtil().GetCornerImgList(new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				try {

					JSONObject object = new JSONObject(resp);
					if (object.getInt("result") == 0) {
						JSONArray arr = object.getJSONObject("data")
								.getJSONArray("_clst");
						for (int i = 0; i < arr.length(); i++) {
							Configuration.ICONLIST.put(arr.getJSONObject(i)
									.getString("code"), arr.getJSONObject(i)
									.getString("url"));
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {

			}
		}, getActivity());

	}

	/**
	 * Synchronized with hidden() so ifup and the animation start change together; repeated move
	 * events start only one animation.
	 */
	public synchronized void show(final View view) {
		if (!ifup) {
			ifup = true;
			// The button slides up from one view height below its place over 1000 ms. It is made
			// VISIBLE first, because hidden() left it GONE and a GONE view runs no animation.
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					view.getHeight(), 0);
			OvershootInterpolator interpolator = new OvershootInterpolator();
			animation.setInterpolator(interpolator);
			animation.setDuration(1000);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}

	/**
	 * Slides the button down by twice its height over 1500 ms (height 48 gives 96 px) and sets it
	 * GONE at the end, so it takes no room until show() runs.
	 */
	public synchronized void hidden(final View view) {
		if (ifup) {
			ifup = false;
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					view.getHeight() * 2);
			OvershootInterpolator interpolator = new OvershootInterpolator();
			animation.setInterpolator(interpolator);
			animation.setDuration(1500);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}

}
