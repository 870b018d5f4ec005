/*
 * A fragment for browsing categories: a list on the left holds the top-level categories, and a
 * grid on the right shows the subcategories of the selected one. Once the activity exists, it
 * looks up the views, binds adapters over shared lists and starts two requests. One request
 * fetches every category with its nested subcategories and caches them in gridMap by category id.
 * The other sets the search hint text. Picking a left row only updates index and refills gridData
 * from that cache. Tapping a grid cell opens a detail screen, and tapping the hint opens search.
 */
package com.quariren.mckn.classify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.NormalFragment;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.search.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classify extends NormalFragment {
	private View rootView;
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> gridData = new ArrayList<Map<String, String>>();
	/**
	 * Subcategory lists keyed by category id, filled only by loaddata. setGrid copies entries out
	 * of it, so clearing gridData leaves the cached lists intact.
	 */
	private Map<String,List<Map<String, String>>> gridMap = new HashMap<String, List<Map<String, String>>>();
	ListView listview;
	GridView gridview;
	MyBaseAdapter leftAdapter;
	MyBaseAdapter gridAdapter;
	TextView typeKeyword;
	/**
	 * Position of the selected left row. leftAdapter reads it to highlight that row, and the grid
	 * click reads it to choose isqn.
	 */
	private int index = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the fragment's view is recreated. A reused view must
		// first be detached from its old parent, because Android throws if a view that already has
		// a parent is added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.classify, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() only returns a view after onCreateView has run, so the lookups belong here
		// rather than in onCreate.
		listview = (ListView) getView().findViewById(R.id.listview);
		gridview = (GridView) getView().findViewById(R.id.gridview);
		typeKeyword = (TextView) getView().findViewById(R.id.typeKeyword);
		typeKeyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("id","-1");
				startActivity(intent);
				
			}
		});
		leftAdapter = new MyBaseAdapter(getActivity(),
				leftData, R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				// The selected row gets a drawable and padding of 10 and 15 density units; at
				// DENSITY 2 that is 20 px horizontally and 30 px vertically. The other branch's
				// value has a zero alpha byte, so the background becomes fully transparent.
				if (position == index) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int)(10*Configuration.DENSITY), (int)(15*Configuration.DENSITY), (int)(10*Configuration.DENSITY), (int)(15*Configuration.DENSITY));
				}else{
					view.setBackgroundColor(0xffffff);
				}
			}

		};
		gridAdapter = new MyBaseAdapter(getActivity(),
				gridData, R.layout.classify_grid_item, new String[] { "tpn" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				ImageView imgview = (ImageView) view.findViewById(R.id.imageview);
				// Each image is a square a quarter of the screen wide minus 30 density units; with
				// SCWIDTH 1080 and DENSITY 3 that is 270 - 90 = 180 px.
				imgview.setLayoutParams(new LinearLayout.LayoutParams((int)(Configuration.SCWIDTH / 4
						- 30 * Configuration.DENSITY),(int)(Configuration.SCWIDTH / 4
								- 30 * Configuration.DENSITY)));
				((App) getActivity().getApplication()).display(imgview, (String) data
						.get(position).get("tpurl"));
				
			}

		};
		gridview.setAdapter(gridAdapter);
		listview.setAdapter(leftAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No request is made here; the grid is rebuilt from gridMap, which loaddata
				// already filled.
				index = position;
				leftAdapter.notifyDataSetChanged();
				setGrid(leftData.get(position).get("id"),"");
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> tm = gridData.get(position);
				String tpid = tm.get("tpid");
				String isqn = "";
				// isqn is "1" only while the first category is selected and "0" for every other
				// row.
				if(index==0){
					isqn = "1";
				}else{
					isqn = "0";
				}
				
				Intent intent = new Intent(getActivity(),ClassifyInfoActivity.class);
				intent.putExtra("isqn",isqn);
				intent.putExtra("tpid", tpid);
				intent.putExtra("name", tm.get("tpn"));
				startActivity(intent);
			}
		});
		setTopText("分类");
		loaddata();
		
		GetTypeKey();
	}

	
	/**
	 * Appends one id/name entry per element of "_ulst" to leftData without clearing it first.
	 */
	private void loadLeft(){
		new DataUtil().GetSuperTypeList(new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result")==0){
						JSONArray array = obj.getJSONObject("data").getJSONArray("_ulst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> tm = new HashMap<String, String>();
							tm.put("id", array.getJSONObject(i).getString("tpid"));
							tm.put("name", array.getJSONObject(i).getString("tpn"));
							leftData.add(tm);
						}
						leftAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				
			}
		}, getActivity());
	}
	
	private void loaddata() {
		new DataUtil().GetTypeList(new TaskCallback() {
			@Override
			public void start() {

			}

			@Override	
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// The list is cleared so a repeated response does not duplicate rows.
						// gridMap entries are simply overwritten by key.
						leftData.clear();
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_tplst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> tm = new HashMap<String, String>();
							tm.put("id", array.getJSONObject(i)
									.getString("tpid"));
							tm.put("name", array.getJSONObject(i).getString(
									"tpn"));
							JSONArray ta = array.getJSONObject(i).getJSONArray("_stplst");
							List<Map<String, String>> tgridData = new ArrayList<Map<String,String>>();
							for (int j = 0; j < ta.length(); j++) {
								Map<String, String> tmm = new HashMap<String, String>();
								// Each field first tries its primary key and falls back to an
								// alternative one. If both are missing, the fallback's
								// JSONException reaches the outer catch and parsing stops, leaving
								// leftData cleared or only partly filled and the adapter not
								// notified.
								try {
									tmm.put("tpurl",ta.getJSONObject(j).getString("tpurl"));
								} catch (Exception e) {
									tmm.put("tpurl",ta.getJSONObject(j).getString("apurl"));
								}
								try {
									tmm.put("tpid",ta.getJSONObject(j).getString("tpid"));
								} catch (Exception e) {
									tmm.put("tpid", ta.getJSONObject(j).getString("stpid"));
								}
								
								try {
									tmm.put("tpn",ta.getJSONObject(j).getString("tpn"));
								} catch (Exception e) {
									tmm.put("tpn", ta.getJSONObject(j).getString("stpn"));
								}
								
								tgridData.add(tmm);
							}
							
							
							// If two categories share a tpid, the later list replaces the earlier
							// one, yet both rows stay in leftData and show the same grid.
							gridMap.put(array.getJSONObject(i).getString("tpid"), tgridData);
							leftData.add(tm);
						}
						// After each load the selection goes back to the first row, and that row's
						// grid is shown.
						index = 0;
						leftAdapter.notifyDataSetChanged();
						if (leftData.size() > 0) {
							setGrid(leftData.get(0).get("id"),"");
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
	 * An id with no cached list yields an empty grid; the name parameter is not read.
	 */
	private void setGrid(String id,String name) {
		gridData.clear();
		List<Map<String, String>> grid = gridMap.get(id);
		if(grid!=null){
			gridData.addAll(grid);
		}
		if(gridData.size()==0){
			// An empty grid shows a placeholder drawable. A non-empty grid has its padding removed
			// and gets a white background.
			gridview.setBackgroundResource(R.drawable.nodate2_);
		}else{
			gridview.setPadding(0, 0, 0, 0);
			gridview.setBackgroundColor(Color.WHITE);
		}
		gridAdapter.notifyDataSetChanged();
	}

	private void GetTypeKey() {
		new DataUtil().GetTypeKey(new TaskCallback() {
			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// The response's "data" field is read as a plain string and becomes the
						// search hint.
						typeKeyword.setText(obj.getString("data"));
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

}
