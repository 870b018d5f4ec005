/*
 * Edits or deletes one saved address whose values arrive as intent extras. area1 shows the area
 * name and carries the area id in its tag. getCityData loads a province, city and district tree
 * into province_list, city_map and couny_map; chooseArea shows a CityPicker over that tree, and
 * setArea turns the picked indexes into the name and id. submit sends the fields with the tag as
 * the area id, and delete removes the address by id.
 */
package com.quariren.mckn.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.choosearea.CityPicker;
import com.quariren.mckn.choosearea.Cityinfo;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddress extends BaseActivity {
	/**
	 * area1 shows the joined area names and its tag holds the id of the deepest level reached;
	 * area3 holds the street address.
	 */
	EditText name, phone, area1, area3;
	/**
	 * Taken from the "id" extra and used by both delete and submit.
	 */
	String id;
	Button delete, save;
	/**
	 * -1 means nothing has been picked yet; setArea then writes empty text and an empty id.
	 */
	private int tempProvinceIndex = -1, temCityIndex = -1, tempCounyIndex = -1;
	/**
	 * Filled once by getCityData, in response order, so list indexes match the picker's province
	 * indexes.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	/**
	 * city_map is keyed by province id and couny_map by city id, matching how setArea walks down
	 * the levels.
	 */
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		setTopText("地址修改");
		id = getIntent().getStringExtra("id");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
		// The tree loads only once; until it arrives, the picker is given empty collections.
		getCityData();
	}

	private void init() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		area1 = (EditText) findViewById(R.id.area1);
		area3 = (EditText) findViewById(R.id.area3);

		name.setText(getIntent().getStringExtra("name"));
		phone.setText(getIntent().getStringExtra("phone"));
		area3.setText(getIntent().getStringExtra("address"));
		delete=(Button) findViewById(R.id.delete);

		area1.setText(getIntent().getStringExtra("an"));
		// The tag starts as the "ac" extra, so saving without picking an area resends the original
		// area id.
		area1.setTag(getIntent().getStringExtra("ac"));
		save=(Button) findViewById(R.id.save);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		area1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseArea();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(id);
			}
		});
	}

	/**
	 * Sends only the id; result 0 shows a toast and closes the screen, any other result shows the
	 * server's "data" string.
	 */
	private void delete() {
		new DataUtil().DeleteAddress(id, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(EditAddress.this, "", "删除地址...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						Toast.makeText(EditAddress.this, "删除成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(EditAddress.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
				// dialog is assigned only in start, so the check skips dismissal when it was never
				// set.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}, this);
	}
	private void submit(String id){
		// Arguments are "1", the id, name, phone, area id from the tag, area text and street
		// address; unlike delete, success keeps the screen open.
		new DataUtil().EditAddress("1",id, name.getText().toString(), phone.getText().toString(), (String)area1.getTag(), area1.getText().toString(), area3.getText().toString(), new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(EditAddress.this, "", "修改地址...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						Toast.makeText(EditAddress.this, "修改成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EditAddress.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}, this);
	}
	@SuppressLint("NewApi")
	private void chooseArea() {
		// Inflated anew for each dialog, so every picker starts from fresh views.
		final View layout = getLayoutInflater().inflate(R.layout.cities_layout,
				null);
		final CityPicker picker = (CityPicker) layout
				.findViewById(R.id.picker);
		picker.setData(province_list, city_map, couny_map);
		// Indexes are copied only on the positive button; cancelling leaves the earlier choice and
		// area1 unchanged.
		AlertDialog.Builder d = new AlertDialog.Builder(this, R.style.Dialog)
				.setView(layout).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tempProvinceIndex = picker
										.gettempProvinceIndex();
								temCityIndex = picker.gettemCityIndex();
								tempCounyIndex = picker.gettempCounyIndex();
								setArea();
							}
						}).setNegativeButton("取消", null);
		d.show();

	}
	private void getCityData() {
		new DataUtil().GetAllList(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(EditAddress.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					// Each province entry holds a "_citylst" array, and each city holds a
					// "_distlst" array of districts.
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_alst");
						for (int i = 0; i < array.length(); i++) {
							
							JSONObject obj1 = array.getJSONObject(i);
							Cityinfo info = new Cityinfo();
							String provid = obj1.getString("provid");
							String provn = obj1.getString("provn");
							info.setCity_name(provn);
							info.setId(provid);
							province_list.add(info);
							JSONArray _citylst = obj1.getJSONArray("_citylst");
							List<Cityinfo> cityList = new ArrayList<Cityinfo>();
							for (int j = 0; j < _citylst.length(); j++) {

								// A new list per city gives each city id its own districts in
								// couny_map.
								List<Cityinfo> cList = new ArrayList<Cityinfo>();
								// obj1 is reused for the city and then the district objects; the
								// province fields were read before it was overwritten.
								obj1 = _citylst.getJSONObject(j);
								Cityinfo cityInfo = new Cityinfo();
								String cityid = obj1.getString("cityid");
								String cityn = obj1.getString("cityn");
								cityInfo.setCity_name(cityn);
								cityInfo.setId(cityid);
								cityList.add(cityInfo);
								JSONArray _distlst = obj1
										.getJSONArray("_distlst");
								for (int k = 0; k < _distlst.length(); k++) {
									obj1 = _distlst.getJSONObject(k);
									Cityinfo distInfo = new Cityinfo();
									String distid = obj1.getString("distid");
									String distn = obj1.getString("distn");
									distInfo.setCity_name(distn);
									distInfo.setId(distid);
									cList.add(distInfo);
								}
								// A repeated city id replaces the earlier district list, and a
								// repeated province id does the same in city_map.
								couny_map.put(cityid, cList);
							}
							city_map.put(provid, cityList);
						}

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

	/**
	 * Appends the province, city and district names and keeps the id of the deepest level found;
	 * for example, indexes 0, 1, 2 give the name of province_list[0], then element 1 of that
	 * province's cities, then element 2 of that city's districts, with the district id as the tag.
	 */
	private void setArea() {
		String text = "";
		String id = "";
		try {
			if (tempProvinceIndex != -1) {
				Cityinfo info = province_list.get(tempProvinceIndex);
				text += info.getCity_name();
				id = info.getId();
				// A missing map entry stops the descent, keeping the names and id reached so far.
				if (null != city_map.get(id)) {
					Cityinfo info1 = city_map.get(id).get(temCityIndex);
					text += info1.getCity_name();
					id = info1.getId();
					if (null != couny_map.get(id)) {
						Cityinfo info2 = couny_map.get(id)
								.get(tempCounyIndex);
						text += info2.getCity_name();
						id = info2.getId();
					}
				}
			}
		} catch (Exception e) {
		}
		
		// An out-of-range index throws inside the try, and the text and id built before the throw
		// are written as they stand.
		area1.setText(text);
		area1.setTag(id);
	}
}
