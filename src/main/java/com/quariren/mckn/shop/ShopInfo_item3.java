/*
 * A fragment that shows a shop's notice details. It inflates its layout only once and reads the
 * "id" argument. It then asks DataUtil.GetShopNotice for that shop and copies rtu, dam, dpm and
 * the eps list from the response's data object into four TextViews.
 */
package com.quariren.mckn.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item3 extends Fragment {
	private View rootView;
	private TextView rtu;
	private TextView eps;
	private TextView time_pm;
	private TextView time_am;
	String id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is kept on the instance, so inflating and loadData run only on the first
		// onCreateView; later calls hand back the same view without fetching again.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.shopinfo_item3, null);
			// The arguments must carry "id"; it is read before loadData because the request is
			// built from it.
			id = getArguments().getString("id");
			rtu=(TextView) rootView.findViewById(R.id.rtu);
			eps=(TextView) rootView.findViewById(R.id.eps);
			time_pm=(TextView) rootView.findViewById(R.id.time_pm);
			time_am=(TextView) rootView.findViewById(R.id.time_am);
			loadData();
		}

		// A view can have only one parent, so a reused root still attached to an old container is
		// removed first, or adding it again would fail.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private void loadData(){
		new DataUtil().GetShopNotice(id,new TaskCallback(){

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
				JSONObject obj=new JSONObject(resp);
					// The result is compared as the string "0"; any other result leaves the text
					// fields as they were.
					if(obj.getString("result").equals("0")){
						obj=obj.getJSONObject("data");
					JSONArray array=obj.getJSONArray("_eplst");
					rtu.setText(obj.getString("rtu"));
					time_am.setText(obj.getString("dam"));
					time_pm.setText(obj.getString("dpm"));
					String seps="";
					// Each eps is followed by a line break, e.g. entries "a" and "b" give "a<br
					// />b<br />"; an entry without eps is skipped.
					for(int i=0;i<array.length();i++){
						try {
							seps+=array.getJSONObject(i).getString("eps")+"<br />";
						} catch (Exception e) {
						}
					}
					eps.setText(Html.fromHtml(seps));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void fail() {
			}},getActivity());
	}
}
