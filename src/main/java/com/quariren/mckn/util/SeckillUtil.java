/*
 * Wraps two DataUtil requests that each show a progress dialog, check the response, and on success
 * open the next activity: loadShopData opens SeckillShopListActivity, and loadGoodsList opens
 * SeckillGoodsList. On a non-zero result the server's data text is shown in a toast. A response
 * that cannot be parsed shows the fixed server-busy toast.
 */
package com.quariren.mckn.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.quariren.mckn.active.SeckillGoodsList;
import com.quariren.mckn.active.SeckillShopListActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SeckillUtil {
	public static void loadShopData(final String gdid,final String atid,final String skuid,final String gname,final Activity activity) {
		
		new DataUtil().GetShopList(gdid,"1","31",atid,new TaskCallback() {
			Dialog dialog ;
			
			@Override
			public void start() {
				// processResp dismisses this dialog without a null check, so it relies on start
				// having run first.
				dialog = DialogUtil.showProgressDialog(activity, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				
				try{
					JSONObject obj = new JSONObject(resp);
					
					
					if (obj.getInt("result") == 0) {
						
						Intent intent = new Intent(activity,SeckillShopListActivity.class);
						intent.putExtra("id", gdid);
						intent.putExtra("seck_skuid", skuid);
						intent.putExtra("name", gname);
						intent.putExtra("atid", atid);
						// The full response text travels with the ids, so the opened activity
						// receives the shop list as it was fetched.
						intent.putExtra("resp", resp);
						activity.startActivity(intent);
						
						
					} else {
						// On a non-zero result, "data" holds the message shown to the user. If
						// "data" is missing, the server-busy message is shown instead.
						Toast.makeText(activity, obj.getString("data"), Toast.LENGTH_LONG).show();
					}
					
					
				} catch (JSONException e) {
					Toast.makeText(activity, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
				}
				
			}
			
			@Override
			public void fail() {
				// The null check covers a failure reported before start has created the dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		},activity);
		
	}

	
	public static void loadGoodsList(final String shopid,final String seck_skuid, final String atid, final Activity activity) {
		
		new DataUtil().GetGoodsList4TieupSecKill(shopid, "12","1",new TaskCallback() {
			Dialog dialog ;
			
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(activity, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				
				try{
					JSONObject obj = new JSONObject(resp);
					
					if (obj.getInt("result") == 0) {
						
						// The returned object is not used. The call makes a missing or non-object
						// data throw JSONException, which shows the busy toast instead of opening
						// the list.
						obj.getJSONObject("data");
						
						Intent intent = new Intent(activity,SeckillGoodsList.class);
						intent.putExtra("id", shopid);
						intent.putExtra("seck_skuid", seck_skuid);
						intent.putExtra("atid", atid);
						
						activity.startActivity(intent);
						
					} else {
						// Same message rule as loadShopData: the data text, or the busy message
						// when it is absent.
						Toast.makeText(activity, obj.getString("data"), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(activity, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
				} 
				
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		},activity);
	}
}
