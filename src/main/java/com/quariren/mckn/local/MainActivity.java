/*
 * Lets the user pick a city from a server list or take the city found by location, and returns the
 * choice to the caller. onCreate calls load, which fetches the list and, on result 0, builds the
 * city models and the ids array. initViews then sorts the list by pinyin and wires the letter side
 * bar, the search box and the item clicks. getLocal then waits for the first location fix, asks
 * the server for that area, stores it in Configuration and shows it in localname. Both ways of
 * choosing put id and name into the starting intent and finish with RESULT_OK.
 */
package com.quariren.mckn.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.GPSCallBack;
import com.quariren.mckn.util.LocalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
	/**
	 * Full sorted list; filterData falls back to it when the query is empty.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private long loadtime = 0;

    private TextView localname;

    /**
     * City codes in server order, filled before getLocal so the located code can be checked
     * against them.
     */
    String[] ids;
    protected void onCreate(Bundle savedInstanceState)
    {  
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.local_main);
        setTopText("定位");
        localname = (TextView)findViewById(R.id.localname);
        setLeftButton(R.drawable.tit_back, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MainActivity.this.finish();
			}
		});
        load();
    }
    
	private void load()
	{
		new DataUtil().GetCityList(new TaskCallback()
		{
			
			public void start()
			{
				
			}
			
			public void processResp(String resp)
			{
				try
				{
					JSONObject obj = new JSONObject(resp);
					// A non-zero result or malformed JSON leaves the list empty and never starts
					// location.
					int resultId = obj.getInt("result");
					if (resultId == 0)
					{
						JSONArray array = obj.getJSONObject("data").getJSONArray("_alst");
						ids = new String[array.length()];
			        	List<SortModel> citylist = new ArrayList<SortModel>();
						for (int i = 0; i < array.length(); i++)
						{
							SortModel city = new SortModel();
							city.setId(array.getJSONObject(i).getString("ac"));
							city.setName(array.getJSONObject(i).getString("an"));
							city.setMsg(array.getJSONObject(i).getString("msg"));
							citylist.add(city);
							ids[i] = array.getJSONObject(i).getString("ac");
						}
						// initViews must run before any text change or side bar touch, because
						// those listeners use adapter and SourceDateList.
						initViews(citylist);
						// Location starts only after the list is built, so ids is filled before
						// the located city is checked against it; a screen already left starts none.
						if (!isDestroyed())
						{
							getLocal();
						}
					}
				}
				catch (JSONException e)
				{
				}
			}
			
			public void fail()
			{
				
			}
		}, this);
	}
	
	private void initViews(List<SortModel> citylist)
	{
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				SortModel city = ((SortModel) adapter.getItem(position));
				// A city with a non-empty msg cannot be chosen; its message is shown instead and
				// the screen stays open.
				if (!"".equals(city.getMsg()))
				{
					Toast.makeText(MainActivity.this, city.getMsg(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The answer goes back in the same intent that started this screen, under the
				// extras id and name.
				Intent intent = getIntent();
				intent.putExtra("id", city.getId());
				intent.putExtra("name", city.getName());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		SourceDateList = filledData(citylist);
		
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
			}
		});

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param citylist
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> citylist)
	{
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < citylist.size(); i++)
		{
			SortModel city = citylist.get(i);
			String pinyin = characterParser.getSelling(city.getName());
			// A city whose pinyin starts with b gets the letter B; a first character that is not A
			// to Z after upper-casing goes under #.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]"))
			{
				city.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				city.setSortLetters("#");
			}

			// Builds the lower-case first pinyin letter of each character; for example, characters
			// read bei and jing give bj.
			String all = "";
			for (int j = 0; j < city.getName().length(); j++)
			{
				all += characterParser.getSelling(city.getName().substring(j, j+1)).substring(0, 1).toLowerCase();
			}
			city.setAllsortLetters(all);
			mSortList.add(city);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// A city matches when its name contains the query, when its full pinyin starts with the
		// query, or when its initials contain it. For example, bj fails the first two tests
		// against beijing but matches the initials bj.
		String s = filterStr.toLowerCase();
		if (TextUtils.isEmpty(s))
		{
			// An empty query reuses SourceDateList itself, so the sort below reorders the full
			// list in place.
			filterDateList = SourceDateList;
		}
		else
		{
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList)
			{
				String name = sortModel.getName();
				if ((name.indexOf(s.toString()) != -1 || characterParser.getSelling(name).startsWith(s.toString())))
				{
					filterDateList.add(sortModel);
				}
				else 
				{
					name = sortModel.getAllsortLetters();
					if (name.indexOf(s.toString()) != -1)
					{
						filterDateList.add(sortModel);
					}
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is given the filtered list, so the side bar and clicks act on what is shown.
		adapter.updateListView(filterDateList);
	}

	LocalUtil util = null;

	private void getLocal()
	{
		// The callback body is posted to the UI thread because it shows toasts, changes localname
		// and starts a request.
		util = new LocalUtil(new GPSCallBack()
		{
			public void call(final double lat, final double lng)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (MainActivity.this.util != null)
						{
							// Location is stopped once the first fix arrives, before the area
							// lookup starts.
							MainActivity.this.util.stop();
						}
						new DataUtil().GetArea4LatLng(lat + "", lng + "", new TaskCallback()
						{
							
							public void start()
							{
								
							}
							
							public void processResp(String resp)
							{
								try
								{
									JSONObject obj = new JSONObject(resp);
									int resultId = obj.getInt("result");
									if (resultId == 0)
									{
										obj = obj.getJSONObject("data");
										// The located code and name become both the current city
										// and the local city; CURRENTFAN also takes the same name.
										Configuration.CURRENTCITY = obj.getString("ac");
										Configuration.CURRENTAN = obj.getString("an");
										Configuration.CURRENTFAN = obj.getString("an");
										Configuration.LOCALCITY = Configuration.CURRENTCITY;
										Configuration.LOCALAN = Configuration.CURRENTAN;
										boolean ifin = false;
										
										// Checks every id; a located city that is not in the list
										// only triggers a toast and can still be chosen through
										// localname.
										for (int i=0;i<ids.length;i++)
										{
											if (ids[i].equals(Configuration.CURRENTCITY))
											{
												ifin = true;
											}
										}
										if (!ifin)
										{
											Toast.makeText(MainActivity.this, "该区域未开放", Toast.LENGTH_SHORT).show();
										}
										localname.setText(Configuration.LOCALAN);
										localname.setOnClickListener(new View.OnClickListener()
										{
											public void onClick(View v)
											{
												// Returns the located city the same way a list click
												// does, reading it from Configuration when tapped.
												Intent intent = getIntent();
												intent.putExtra("id", Configuration.LOCALCITY);
												intent.putExtra("name", Configuration.LOCALAN);
												setResult(Activity.RESULT_OK, intent);
												finish();
											}
										});
									}
								}
								catch (JSONException e)
								{
								}
							}
							
							public void fail()
							{
								
							}
						}, MainActivity.this);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A screen left before the first fix stops the location that getLocal() started.
		if (util != null)
		{
			util.stop();
		}
	}
}
