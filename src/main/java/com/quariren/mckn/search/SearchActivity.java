/*
 * Runs a search screen that takes a keyword and opens either a goods result list (searchType 1) or
 * a shop result list (any other type), passing the keyword and the shop id received in the intent.
 * Two lists feed the search. Hot terms come from the server and are loaded once in onCreate into
 * the grid. Past searches are stored as SearchEntity rows and re-read in onResume, so an entry
 * saved by the search button shows up when the user returns. The searchType field is shared state:
 * the type popup, hot-term taps and history taps each set it, and every launch reads it.
 */
package com.quariren.mckn.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.entity.SearchEntity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.local.ClearEditText;
import com.quariren.mckn.util.Utility;
import com.quariren.mckn.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	MyGridView GridView_toolbar;
	MyBaseAdapter gridadapter, listadapter;
	ListView country_lvcountry;
	LinearLayout history_lay, catalog_lay;
	Button search_button, choose_type;
	/**
	 * 1 selects the goods list; every other value, in practice 2 from the popup or grid, selects
	 * the shop list.
	 */
	private int searchType = 1;
	ClearEditText textview;
	ImageButton top_left;
	List<Map<String, String>> gridList = new ArrayList<Map<String, String>>(),
			listList = new ArrayList<Map<String, String>>();
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	private LinearLayout footLayout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
/**
 * Empty means a search across all shops, in which case the type may be changed; "-1" is forwarded
 * to the result screens as an empty id.
 */
String shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		GridView_toolbar = (MyGridView) findViewById(R.id.GridView_toolbar);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		history_lay = (LinearLayout) findViewById(R.id.history_lay);
		catalog_lay = (LinearLayout) findViewById(R.id.catalog_lay);
		choose_type = (Button) findViewById(R.id.choose_type);
		// A missing extra becomes "" so the equals checks below never run on null.
		shopId=getIntent().getStringExtra("id")==null?"":getIntent().getStringExtra("id");
		choose_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the search type can only be changed when not searching inside a shop
				if(shopId.equals(""))
				showPop();
			}
		});
		search_button = (Button) findViewById(R.id.search_button);
		textview = (ClearEditText) findViewById(R.id.filter_edit);
		top_left = (ImageButton) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridadapter = new MyBaseAdapter(this, gridList,
				R.layout.search_grid_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {

			}
		};

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only non-empty text is saved to history, but an empty keyword still launches a
				// search below.
				if (!textview.getText().toString().equals("")) {

					SearchEntity entity = new SearchEntity();
					entity.type = searchType;
					entity.text = textview.getText().toString();
					entity.save();
				}
				if(searchType==1)
				{
				Intent intent = new Intent(SearchActivity.this,
						GoodsListForSearchAll.class);
				intent.putExtra("id", shopId);
	// Overwrites the extra just put, so "-1" reaches the result screen as "".
	if(shopId.equals("-1"))
		intent.putExtra("id", "");
				intent.putExtra("keyword", textview.getText().toString());
				startActivity(intent);
				}
				else
				{

					Intent intent = new Intent(SearchActivity.this,
							ShopListForSearchAll.class);
					intent.putExtra("id", shopId);
		if(shopId.equals("-1"))
			intent.putExtra("id", "");
					intent.putExtra("keyword", textview.getText().toString());
					startActivity(intent);				
				}
			}
		});

		GridView_toolbar.setAdapter(gridadapter);
		GridView_toolbar
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Inside a shop the hot term's own type is ignored and the current
						// searchType is kept; otherwise "1" selects goods and any other string
						// selects shops.
						if(shopId.equals(""))
						{
						if (gridList.get(position).get("type").equals("1")) {

							choose_type.setText("商品");
							searchType = 1;
						} else {

							choose_type.setText("店铺");
							searchType = 2;

						}
						}
						if(searchType==1)
						{
						Intent intent = new Intent(SearchActivity.this,
								GoodsListForSearchAll.class);
						intent.putExtra("id", shopId);
						if(shopId.equals("-1"))
							intent.putExtra("id", "");
						// The keyword is the hot term itself, and unlike a typed search it is not
						// saved to history.
						intent.putExtra("keyword", gridList.get(position).get("name"));
						startActivity(intent);
						}
						else
						{

							Intent intent = new Intent(SearchActivity.this,
									ShopListForSearchAll.class);
							intent.putExtra("id", shopId);
				if(shopId.equals("-1"))
					intent.putExtra("id", "");
							intent.putExtra("keyword", gridList.get(position).get("name"));
							startActivity(intent);						}
					

					}
				});

		listadapter = new MyBaseAdapter(this, listList, R.layout.search_list_item,
				new String[] { "name" }, new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {

			}
		};

		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	private void loadList() {
		// Grouping by text makes a term searched twice appear once, and ordering by ID descending
		// puts the newest first.
		List<SearchEntity> names = new Select("ID,type,text").from(
				SearchEntity.class).groupBy("text").orderBy("ID desc")
				.execute();
		listList.clear();

		for (SearchEntity one : names) {
			Map<String, String> tm = new HashMap<String, String>();
			tm.put("name", one.text);
			// The type is stored as a string here and parsed back to an int when a history row is
			// tapped.
			tm.put("type", one.type + "");
			listList.add(tm);
		}
		if (listList.size() == 0)
			history_lay.setVisibility(View.GONE);
		else
			history_lay.setVisibility(View.VISIBLE);

		// The footer and adapter are rebuilt on every reload, including after the history is
		// cleared.
		setFoot();
	}

	private void load() {

		new DataUtil().GetHotSearchList(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// Only result 0 fills the grid; any other result, or a JSONException, leaves
					// the grid as it was.
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_hslst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> tm = new HashMap<String, String>();
							tm.put("name", array.getJSONObject(i)
									.getString("sewd"));
							tm.put("type", array.getJSONObject(i)
									.getString("setp"));
							// Rows are appended without clearing, which is consistent because load
							// runs only once, from onCreate.
							gridList.add(tm);

						}
						if (gridList.size() == 0)
							catalog_lay.setVisibility(View.GONE);
						else
							catalog_lay.setVisibility(View.VISIBLE);
						gridadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, SearchActivity.this);
	}

	// rebuilds the "clear history" footer below the history list
	private void setFoot() {

		// Removes the footer added by the previous call, so repeated calls from onResume and from
		// the clear button don't stack footers.
		if (country_lvcountry.getFooterViewsCount() > 0) {

			country_lvcountry.removeFooterView(footLayout);
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(30, 10, 30, 10);
		Button button = new Button(this);

		button.setText("清空历史记录");
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(0xFFFF9501);
		button.setPadding(10, 20, 10, 20);
		button.setTextColor(Color.WHITE);
		layout.addView(button, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		footLayout = new LinearLayout(this);
		footLayout.addView(layout, mLayoutParams);
		footLayout.setGravity(Gravity.CENTER);

		// With no history no footer is attached, so after clearing, the button disappears on the
		// reload that follows.
		if (listList.size() > 0)

			country_lvcountry.addFooterView(footLayout);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletes every history row, then loadList empties the list, hides the history
				// block and rebuilds the footer.
				new Delete().from(SearchEntity.class).execute();

				loadList();
			}
		});
		// Set after the footer change so the list is wrapped together with its current footer,
		// since older platform versions only take footers added before setAdapter.
		country_lvcountry.setAdapter(listadapter);
		Utility.setListViewHeightBasedOnChildren(country_lvcountry);
		country_lvcountry
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Restores the type saved with the entry, even inside a shop, where the
						// popup and hot-term taps cannot change it; "6" or any value other than 1
						// opens the shop list.
						searchType = Integer
								.parseInt(listList.get(position).get("type"));
if(searchType == 1)
	choose_type.setText("商品");
else
	choose_type.setText("商家");
						
if(searchType==1)
{
						Intent intent = new Intent(SearchActivity.this,
								GoodsListForSearchAll.class);
						intent.putExtra("id", shopId);
						if(shopId.equals("-1"))
							intent.putExtra("id", "");
						intent.putExtra("keyword", listList.get(position).get("name"));
						startActivity(intent);
}
else{

	Intent intent = new Intent(SearchActivity.this,
			ShopListForSearchAll.class);
	intent.putExtra("id", shopId);
		if(shopId.equals("-1"))
			intent.putExtra("id", "");
	intent.putExtra("keyword", listList.get(position).get("name"));
	startActivity(intent);
}
					}
				});
	}
	

	/**
	 * The transparent background lets the focusable popup be dismissed by touching outside it. The
	 * popup is shown below the type button.
	 */
	private void showPop()
	{
		
		final View popView = LayoutInflater.from(SearchActivity.this).inflate(
				R.layout.search_pop, null);

		final PopupWindow popupWindow = new PopupWindow(popView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
popupWindow.showAsDropDown(choose_type);
		final TextView button1=(TextView)popView.findViewById(R.id.button1);
		final TextView button2=(TextView)popView.findViewById(R.id.button2);

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is copied from the popup text, while the type number is fixed per
				// button: button1 always gives 1 and button2 always gives 2.
				choose_type.setText(button1.getText().toString());
				popupWindow.dismiss();
				searchType=1;
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choose_type.setText(button2.getText().toString());
				popupWindow.dismiss();
				searchType=2;
			}
		});
	
	}
}
