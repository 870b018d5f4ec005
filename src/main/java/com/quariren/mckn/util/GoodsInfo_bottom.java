/*
 * Fills the bottom cart bar of a screen, showing total price, item count and minimum-order text,
 * and makes its cart button open ShopCardActivity. The first set overload uses values the caller
 * passes. The second sends the view's tag to DataUtil.GetTotalMoney4Purchase and fills the bar
 * when the response arrives.
 */
package com.quariren.mckn.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shopingcard.ShopCardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo_bottom {
	
	
	
	/**
	 * Each child view is optional and skipped when the layout lacks it, and a null view does
	 * nothing. tolqut must be non-null, since it is compared before it is shown.
	 */
	public static void set(final String tolmny,final String tolqut,final String devmny,final Activity activity,View view,final boolean showLimit) {
		
		if (view != null) {
			LinearLayout lay_bottom = (LinearLayout)view.findViewById(R.id.lay_bottom);
			if (lay_bottom != null) {
				lay_bottom.setVisibility(View.VISIBLE);
			}
			
			
			
			TextView all_price = (TextView)view.findViewById(R.id.all_price);
			TextView enough = (TextView)view.findViewById(R.id.enough);
			TextView go_shopcard = (TextView)view.findViewById(R.id.go_shopcard);
			TextView goods_count = (TextView)view.findViewById(R.id.goods_count);
			
			
			// Minimum-order text appears only when showLimit is set; devmny 20 gives "满20起送".
			if (enough != null && showLimit) {
				enough.setText("满"+devmny+"起送");
			}
			
			if (all_price != null) {
				all_price.setText("￥"+tolmny);
			}
			
			if (goods_count != null) {
				// An empty or zero count hides the badge instead of showing 0.
				if (tolqut.equals("") || tolqut.equals("0")) {
					goods_count.setVisibility(View.GONE);
				} else {
					goods_count.setVisibility(View.VISIBLE);
					goods_count.setText(tolqut);
				}
			}
			
			if (go_shopcard != null) {
				go_shopcard.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(activity,ShopCardActivity.class));
					}
				});
			}
		}
	}
	
	/**
	 * Views are looked up before the request and captured, so the callback can update them later.
	 * go_shopcard, goods_count, all_price and enough are used without null checks here, so the
	 * layout must contain all four.
	 */
	public static void set(final Activity activity,View view) {
		
		if (view != null) {
			// The tag is sent with the request and also decides whether the minimum-order text is
			// filled.
			final Object tag = view.getTag();
			LinearLayout lay_bottom = (LinearLayout)view.findViewById(R.id.lay_bottom);
			if (lay_bottom != null) {
				lay_bottom.setVisibility(View.VISIBLE);
			}
			
			
			
			final TextView all_price = (TextView)view.findViewById(R.id.all_price);
			final TextView enough = (TextView)view.findViewById(R.id.enough);
			TextView go_shopcard = (TextView)view.findViewById(R.id.go_shopcard);
			final TextView goods_count = (TextView)view.findViewById(R.id.goods_count);
			
			
			go_shopcard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,ShopCardActivity.class));
				}
			});
						
			new DataUtil().GetTotalMoney4Purchase(tag,new TaskCallback() {
				
				@Override
				public void start() {
					
				}
				
				@Override
				public void processResp(String resp) {
					
					try {
						JSONObject obj = new JSONObject(resp);
						// A non-zero result leaves the bar as it was.
						if (obj.getInt("result") == 0) {
							obj = obj.getJSONObject("data");
							String tolmny = obj.getString("tolmny");
							String tolqut = obj.getString("tolqut");
							
							if (tolqut.equals("") || tolqut.equals("0")) {
								goods_count.setVisibility(View.GONE);
							} else {
								goods_count.setVisibility(View.VISIBLE);
								goods_count.setText(tolqut);
							}
							
							
							if (tag != null) {
								// A missing devmny is logged and skipped, and the price below is
								// still set.
								try{
									String devmny = obj.getString("devmny");
									enough.setText("满"+devmny+"起送");
								} catch(Exception e) {
									e.printStackTrace();
								}
								all_price.setText("￥"+tolmny);
							} else {
								all_price.setText("￥"+tolmny);
							}
							
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void fail() {
					
				}
			},activity);
		}
	}
}
