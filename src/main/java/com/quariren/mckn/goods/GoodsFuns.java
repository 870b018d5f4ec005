/*
 * Static helpers that call the goods and cart endpoints through DataUtil and keep two static maps
 * of cart state. EditShopcart sends a quantity change. On success it refreshes the bottom totals,
 * rebuilds countMap and scidMap from the returned cart list and redraws the caller's list.
 * ShowGoodsPopDetail loads one goods item, turns its images and SKUs into lists and opens a
 * CenterDetailDialog. That dialog's starting quantity comes from countMap, so it reflects the cart
 * as of the last successful edit.
 */
package com.quariren.mckn.goods;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.control.dialog.CenterDetailDialog;
import com.quariren.mckn.control.viewflow.ScrollImage;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsFuns {
	/**
	 * SKU id to cart quantity string, emptied and refilled from "_gdlst" after each successful
	 * EditShopcart.
	 */
	public static Map<String, String> countMap = new HashMap<String, String>();//购物车里面商品的数量
	/**
	 * Goods id ("gdid") to the "scid" the cart response gives for it, rebuilt together with
	 * countMap.
	 */
	public static Map<String, String> scidMap = new HashMap<String, String>();
	public static void ShowGoodsPopDetail(String goodsId, final Activity activity, final View parentLayout, final MyBaseAdapter parentListViewAdapter){
		new DataUtil().GetGoodsDetail(goodsId, new TaskCallback() {
			// Set in start and dismissed in processResp or fail, so it depends on start having run
			// first.
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil
						.showProgressDialog(activity, "", "正在加载...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try{
					JSONObject obj = new JSONObject(resp);
					int result = obj.getInt("result");
					
					// Only result 0 opens the dialog; any other result, or a JSONException, just
					// leaves the progress dialog closed.
					if(result == 0){
						obj = obj.getJSONObject("data");
						List<ScrollImage> imgItems 
						= new ArrayList<ScrollImage>();
						// Each "_rplst" entry's "rpurl" becomes one slide, in response order.
						JSONArray array = obj.getJSONArray("_rplst");
						for(int i=0; i< array.length(); i++){
							imgItems.add(new ScrollImage(array.getJSONObject(i).getString("rpurl")));
						}
						JSONObject _gdi = obj.getJSONObject("_gdi");
						// The cart bar scope of the list that opened the view (its tag, as GoodsInfo_bottom.set reads it), not the goods' shop.
						String spid = (String) parentLayout.getTag();
						String goodsName = _gdi.getString("gdn");
						String goodsDesc = _gdi.getString("desc");
						String stock = _gdi.getString("stock");
						String cp = _gdi.getString("cp");
						String unit = _gdi.getString("unit");
						
						JSONArray skuArray = obj.getJSONArray("_skulst");
						List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
						for(int i=0;i<skuArray.length();i++){
							typeEntity entity = new typeEntity();
							entity.id = skuArray.getJSONObject(i).getString("skuid");
							entity.cp = skuArray.getJSONObject(i).getString("cp");
							entity.mp = skuArray.getJSONObject(i).getString("mp");
							entity.name = skuArray.getJSONObject(i).getString("skun");
							entity.stock = skuArray.getJSONObject(i).getInt("stock");
							entity.unit = skuArray.getJSONObject(i).getString("unit");
							typeEntitys.add(entity);
						}
						
						// The starting quantity is the cart count of the first SKU, or "0" when
						// there is no SKU or that SKU is not in the cart.
						String count = typeEntitys.isEmpty() || countMap.get(typeEntitys.get(0).id) == null ? "0" : countMap.get(typeEntitys.get(0).id);
						CenterDetailDialog detailDialog = new CenterDetailDialog(
								activity);
						detailDialog.SetViewFlowImage(imgItems);
						
						detailDialog.SetGoodsInfo(spid,goodsId, goodsName, goodsDesc, stock, cp, unit, 
								count, typeEntitys, parentLayout,parentListViewAdapter);
					}
				    
				}catch (JSONException e) {
					
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, activity);
		
	
	}
	
	/**
	 * 修改购物车数据请求
	 * @param showDialog
	 * @param spid
	 * @param skuid
	 * @param qua
	 * @param activity
	 * @param layoutView
	 * @param listviewAdapter
	 * @param countView shows qua once the server took it
	 */
	public static void EditShopcart(boolean showDialog,String seckSkuid, String spid,String pdid, String skuid,
			String qua, final Activity activity,final View layoutView, final MyBaseAdapter listviewAdapter, final TextView countView){
		new DataUtil().EditShoppingCartV2(seckSkuid, spid, pdid, skuid, qua,"1", 
				new TaskCallback() {
			// showDialog false leaves this null, which is why both callbacks check it before
			// dismissing.
			Dialog dialog;
			@Override
			public void start() {
				if(showDialog==true)
					dialog = DialogUtil
						.showProgressDialog(activity, "", "");
				
			}

			@Override
			public void processResp(String resp) {
				if(dialog!=null)
					dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					int result = obj.getInt("result");
					
					if(result == 0){
						obj = obj.getJSONObject("data");
						// Pushes the totals from the response into the bottom bar of layoutView.
						GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), 
								obj.getString("devmny"), activity,layoutView,true);
						JSONArray array = obj.getJSONArray("_gdlst");
						// Clearing first drops SKUs no longer in the cart: with {A:2, B:1} stored
						// and only A with qut 3 returned, countMap becomes {A:3}. If parsing fails
						// partway, the maps keep only the entries read before the error.
						countMap.clear();
						scidMap.clear();
						for(int i=0;i<array.length();i++)
						{
							obj = array.getJSONObject(i);
							// A skuid listed twice keeps the later qut.
							countMap.put(obj.getString("skuid"),obj.getString("qut"));
							scidMap.put(obj.getString("gdid"), obj.getString("scid"));
						}
						listviewAdapter.notifyDataSetChanged();
						// Shows the requested qua, not the qut the server returned for that SKU.
						countView.setText(qua);
						
					}
					else{
						// On a nonzero result "data" is read as the message text.
						Toast.makeText(activity, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
				if(dialog!=null)
					dialog.dismiss();
			}
		}, activity);
	}
	
}
