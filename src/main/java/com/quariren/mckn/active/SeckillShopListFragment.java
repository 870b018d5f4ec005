/*
 * Shows one page-by-page list of shops for a seckill activity, with one fragment kept per
 * position. The first page comes from the response string passed to newInstance, and later pages
 * come from DataUtil.GetShopList using tid, pagindex, typeIds[position] and atid. Both sources go
 * through format, which turns the JSON into maps in dataList for the adapter to bind. load and
 * format share pagindex: format clears the list when it is 1 and advances it after each successful
 * page. Pulling down restarts at page 1, pulling up asks for the next page, and tapping a row that
 * has stock opens SeckillGoodsList.
 */
package com.quariren.mckn.active;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillShopListFragment extends Fragment {
	
    /**
     * Indexed by position inside load, so only positions 0 to 2 have a type id to send.
     */
    private int[] typeIds = { 31, 22, 31};

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Keyed by position as a string and static, so fragments outlive each other until destroy
     * runs; calling newInstance(1, ...) twice returns the same object.
     */
    private static Map<String,SeckillShopListFragment> cache = new HashMap<String,SeckillShopListFragment>();

    /**
     * Empties the cache so the next newInstance call for any position builds a new fragment with
     * new arguments.
     */
    public static void destroy(){
            cache.clear();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    private int position;
    public String tid ;
    public String seck_skuid;
    public String atid;
    public String resp;
    /**
     * Returns the cached fragment for the given position, creating it on first use.
     */
    public static SeckillShopListFragment newInstance(int position,String tid,String seck_skuid,String atid,String resp,PullToRefreshScrollView scrollView) {
       
        // Arguments are set only when the fragment is first created, so a later call for the same
        // position returns the old fragment with its old tid, atid and resp.
        if(cache.get(position + "") == null){
            SeckillShopListFragment f = new SeckillShopListFragment();
             
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            b.putString("tid", tid);
            b.putString("seck_skuid", seck_skuid);
            b.putString("atid", atid);
            b.putString("resp", resp);
            f.setArguments(b);
            cache.put(position + "", f);
        }
        
        return cache.get(position + "");
    }

    public SeckillShopListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the Bundle written by newInstance; tid can later be replaced by reLoad.
        position = getArguments().getInt(ARG_POSITION);
        tid = getArguments().getString("tid");
        atid = getArguments().getString("atid");
        resp = getArguments().getString("resp");
        seck_skuid = getArguments().getString("seck_skuid");
    }
    private PullToRefreshListView listview;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 // The inflated view is kept for the fragment's life and reused, and it is first detached
    	 // from its old parent because a view can have only one parent. Inflating, listeners and
    	 // the first page therefore happen only once.
    	 if (view != null) {  
             ViewGroup parent = (ViewGroup) view.getParent();  
             if (parent != null) { 
                 parent.removeView(view); 
             }
         } else{
        	 view = inflater.inflate(R.layout.shop_list, container, false);
        	 listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        	 init();
             // Shows the first page from the passed response without a request, with pagindex
             // still 1, so format clears the list and moves pagindex to 2.
             format(getArguments().getString("resp"));
             listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
                 @Override
                 public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                     // Restarting at page 1 makes format clear the list, and Mode.BOTH turns
                     // pull-up back on after format disabled it on the last page.
                     pagindex = 1;
                     listview.setMode(Mode.BOTH);
                     load();
                 }

                 @Override
                 public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                     load();
                 }

             });
             listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                	int stock = 0;
                	try {
                		// position counts the pull-to-refresh header row, so row 1 is dataList
                		// index 0; a missing or non-numeric stock stays 0 and is treated as sold
                		// out.
                		stock = Integer.parseInt((String)dataList.get(position-1).get("stock"));
                	} catch (Exception e) {}
                	if (stock > 0) {
                		Intent intent = new Intent(getActivity(),SeckillGoodsList.class);
                        intent.putExtra("id", (String)dataList.get(position-1).get("id"));
                        intent.putExtra("seck_skuid", seck_skuid);
                        intent.putExtra("atid", atid);
                        startActivity(intent);
                	} else {
                		Toast.makeText(getActivity(), "商品已售罄", Toast.LENGTH_LONG).show();
                	}
                }
             });
             
         }
        
        return view;
    }
    
    /**
     * Switches to another tid and reloads from page 1; listview is only set once onCreateView has
     * run, so this needs the view to exist.
     */
    public void reLoad(String id){
        tid = id;
        pagindex = 1;
        listview.setMode(Mode.BOTH);
        load();
    }
    MyBaseAdapter adapter;
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private void init(){
        // Binds each key to the view id at the same index, e.g. "name" to R.id.name, then iniview
        // adjusts each row further.
        adapter = new MyBaseAdapter(getActivity(),
                dataList, R.layout.shop_item, new String[] { "icon", "name",
        	    "distance", "address", "comm_count","appraise_count","qs_amount" }, new int[] { R.id.icon, R.id.name,
                        R.id.distance, R.id.address, R.id.comm_count,R.id.appraise_count,R.id.qs_amount }){
            @Override
            public void iniview(View view, int position,
                    List<? extends Map<String, ?>> data) {
                StarBar room_ratingbar = (StarBar) view.findViewById(R.id.room_ratingbar);
                LinearLayout item1 = (LinearLayout) view.findViewById(R.id.lay_item1);
                LinearLayout item2 = (LinearLayout) view.findViewById(R.id.lay_item2);
                LinearLayout item3 = (LinearLayout) view.findViewById(R.id.lay_item3);
                ImageView state_icon = (ImageView)view.findViewById(R.id.state_icon);
                // Rows are recycled, so every bind hides all three layouts again rather than
                // relying on a fresh view.
                item1.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
                item3.setVisibility(View.GONE);
                int stock = 0;
            	try {
					stock = Integer.parseInt((String)data.get(position).get("stock"));
				} catch (Exception e) {}
            	// A stock of 0, a negative stock or one that cannot be parsed shows the sold-out
            	// background; otherwise the transparent colour clears what a recycled row showed
            	// before.
            	if (stock <= 0) {
					state_icon.setBackgroundResource(R.drawable.bg_sell);
				} else {
					state_icon.setBackgroundColor(0x00ffffff);
				}
                try {
                	// The score is halved for the star bar, e.g. "8" gives 4 stars; a non-numeric
                	// score leaves the rating as it was.
                	room_ratingbar.setRating(Float.parseFloat((String)data.get(position).get("spcre")) / 2);
				} catch (NumberFormatException e) {}
            }
        };
        adapter.setViewBinder();
        listview.setAdapter(adapter);
    }
    
    /**
     * The next page to request; starts at 1 and is moved on by format after each successful page.
     */
    int pagindex = 1;
    private void load() {
        // start shows a progress dialog and keeps it in the field, and processResp and fail both
        // dismiss it and end the refresh animation, so start has to run before either of them.
        new DataUtil().GetShopList(tid, pagindex + "", typeIds[position] + "", atid, new TaskCallback() {
            Dialog dialog ;
            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
            }
            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                listview.onRefreshComplete();
                format(resp);

            }

            @Override
            public void fail() {
                dialog.dismiss();
                listview.onRefreshComplete();
            }
        }, getActivity());
    }
    private void format(String resp) {
        // Clearing happens before parsing, so a failed or unsuccessful first page leaves the list
        // empty.
        if (pagindex == 1) {
            dataList.clear();
        }
        try {
            JSONObject obj = new JSONObject(resp);
            // A result of 0 means success; any other value adds no rows and leaves pagindex
            // unchanged.
            if (obj.getInt("result") == 0) {
                obj = obj.getJSONObject("data");
                JSONArray array = obj.getJSONArray("_splst");
                JSONObject _pgi = obj.getJSONObject("_pgi");
                // pcnt is the page count. With pcnt 3, loading page 3 switches the list to
                // pull-down only and leaves pagindex at 4.
                if (pagindex >= _pgi.getInt("pcnt")) {
                    listview.setMode(Mode.PULL_FROM_START);
                }
                pagindex++;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject shop = array.getJSONObject(i);
                    Map<String, Object> tm = new HashMap<String, Object>();
                    tm.put("id", shop.getString("spid"));
                    tm.put("icon", shop.getString("apurl"));
                    tm.put("name", shop.getString("spn"));
                    // The distance value and its unit are joined into one display string.
                    tm.put("distance", shop.getString("spdis")
                            + shop.getString("spdisu"));
                    tm.put("address", "地址：" + shop.getString("spaddr"));
                    tm.put("comm_count", shop.getString("gtol"));
                    tm.put("appraise_count", shop.getString("tolvol"));
                    tm.put("ats", shop.getString("ats"));
                    tm.put("spcre", shop.getString("spcre"));
                    tm.put("stock", shop.getString("stock"));
                    // The amount is shown with a yuan sign in front.
                    tm.put("qs_amount", "￥" + shop.getString("devmny"));
                    dataList.add(tm);
                }
            }
            // Runs even when result is not 0, so a cleared first page is shown as empty.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Rows cleared or added before the bad entry are shown, and so is the failure.
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
