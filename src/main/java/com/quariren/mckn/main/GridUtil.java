/*
 * Opens the shop screen for a category: it requests the category's shop list and, depending on how
 * many shops come back, starts either the single-shop screen or the shop list screen. method only
 * forwards to load, and every step after the request runs in the TaskCallback.
 */
package com.quariren.mckn.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.shop.ShopListActivity;
import com.quariren.mckn.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridUtil {
	
	public static void method(final String id,final String title,final String[] ids,final String[] names,final Activity activity){
		load(id, title, ids, names, activity);
	}

	private static void load(final String id,final String title,final String[] ids,final String[] names, final Activity activity) {
		// 判断当前节点下分类品牌是1个还是多个
		new DataUtil().GetShopList4Type(id, "12", "1", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(activity, "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				// The dialog is dismissed before parsing, so it closes even when the JSON is
				// malformed.
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					// If result is not 0, no screen is opened.
					if (obj.getInt("result") == 0) {
						JSONObject data = obj.getJSONObject("data");
						JSONArray array = data.getJSONArray("_splst");
						// Exactly one shop opens ShopActivity with that shop's spid; zero shops,
						// or two or more, open ShopListActivity with the category id, title and
						// the sibling ids and names.
						if (array.length()==1) {
							String spid = array.getJSONObject(0).getString("spid");
							Intent intent = new Intent(activity, ShopActivity.class);
							intent.putExtra("id", spid);
							activity.startActivity(intent);
						}else{
							Intent intent = new Intent(activity, ShopListActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("title", title);
							intent.putExtra("ids", ids);
							intent.putExtra("names", names);
							activity.startActivity(intent);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				// On failure the dialog is closed and no screen is opened.
				dialog.dismiss();

			}
		}, activity);
	}
}
