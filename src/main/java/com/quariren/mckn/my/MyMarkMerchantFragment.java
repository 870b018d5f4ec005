/*
 * Shows a paged, pull-to-refresh list of marked merchants. Tapping a row opens ShopActivity for
 * that merchant. newInstance keeps one fragment per position in a static array of five, and
 * destroy empties that array. Each fragment also keeps its inflated view. pagindex is shared by
 * load and its callback: each successful response moves it forward one page, and pull-down or
 * reLoad sets it back to 1. A page-1 response clears dataList before adding rows, so the list is
 * replaced on page 1 and extended on later pages.
 */
package com.quariren.mckn.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarkMerchantFragment extends Fragment {
    /**
     * Holds five slots, so position must be 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static MyMarkMerchantFragment[] cache =
            new MyMarkMerchantFragment[5];
    private static final String ARG_POSITION = "position";
    private PullToRefreshListView listview;
    private View view;
    private String[] types = new String[]{"1", "2", "3", "4", "6"};

    private int position;

    public String tid;

    /**
     * Replacing the array makes the next newInstance create new fragments. Fragments already
     * handed out keep their view and data.
     */
    public static void destroy() {
        cache = new MyMarkMerchantFragment[5];
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns the cached fragment when there is one, so the arguments are set only when that
     * position is first created.
     */
    public static MyMarkMerchantFragment newInstance(int position, PullToRefreshScrollView scrollView) {
        if (cache[position] == null) {
            MyMarkMerchantFragment f = new MyMarkMerchantFragment();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
            cache[position] = f;
        }
        return cache[position];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View backView;
        // A cached view is detached from its old parent and returned as it is, keeping the loaded
        // rows and the page position.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
            backView = view;
        } else {
            backView = inflater.inflate(R.layout.mark_list, container, false);
            listview = (PullToRefreshListView) backView.findViewById(R.id.listview);
            // init must run before load, because the response callback calls
            // adapter.notifyDataSetChanged.
            init();
            load();
            // BOTH turns on pull-down, which restarts at page 1, and pull-up, which fetches the
            // next page.
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyMarkMerchantFragment.this.pagindex = 1;
                    load();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    load();
                }
            });
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ShopActivity.class);
                    // Positions here count the list's header row, so row position 1 maps to
                    // dataList index 0.
                    intent.putExtra("id", (String) dataList.get(position - 1).get("id"));
                    startActivity(intent);
                }
            });

            view = backView;
        }
        return backView;
    }

    /**
     * Stores id in tid and reloads from page 1, so the next response replaces the current rows.
     */
    public void reLoad(String id) {
        tid = id;
        pagindex = 1;
        load();
    }

    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    MyBaseAdapter adapter;
    int pagindex = 1;

    /**
     * 初始化适配器
     */
    private void init() {

        // Each key in the String array fills the view id at the same index, e.g. "qs_amount" goes
        // to R.id.qs_amount.
        adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.shop_item,
                new String[]{"icon", "name", "distance", "address", "comm_count", "appraise_count", "qs_amount"},
                new int[]{R.id.icon, R.id.name, R.id.distance, R.id.address, R.id.comm_count, R.id.appraise_count,
                        R.id.qs_amount}) {

            @Override
            public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
                GoodsFootUtil.setShopState(view, data.get(position));
                StarBar room_ratingbar = (StarBar) view.findViewById(R.id.room_ratingbar);
                LinearLayout item1 = (LinearLayout) view.findViewById(R.id.lay_item1);
                LinearLayout item2 = (LinearLayout) view.findViewById(R.id.lay_item2);
                LinearLayout item3 = (LinearLayout) view.findViewById(R.id.lay_item3);
                item1.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
                item3.setVisibility(View.GONE);
                String[] ids = ((String) data.get(position).get("ats")).split(",");
                try{
                    // spcre is halved for the star bar; a value that is not a number shows zero
                    // stars.
                    room_ratingbar.setRating(Float.parseFloat((String) data.get(position).get("spcre"))/2);
                }catch(NumberFormatException e){
                    room_ratingbar.setRating(0);
                }
                for (String id : ids) {
                    if (id.equals("1")) {
                        item1.setVisibility(View.VISIBLE);
                    } else if (id.equals("2")) {
                        item2.setVisibility(View.VISIBLE);
                    } else if (id.equals("3")) {
                        item3.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        adapter.setViewBinder();
        listview.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    private void load() {
        new DataUtil().GetMarkMerchantList(pagindex + "", new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                listview.onRefreshComplete();
                // This runs before the result is checked, so a failed response to a page-1 request
                // still empties the list.
                if (pagindex == 1) {
                    dataList.clear();
                }
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("_splst");
                        // Only a successful response advances the page, even when the array is
                        // empty; after an error the next pull-up asks for the same page again.
                        pagindex++;
                        Map<String, Object> tm;
                        for (int i = 0; i < array.length(); i++) {
                            final JSONObject obj1 = array.getJSONObject(i);
                            tm = new HashMap<String, Object>();
                            try {
                                // status is optional: if it is missing, the row simply has no
                                // "status" key.
                                tm.put("status", array.getJSONObject(i).getString("status"));
                            } catch (Exception e) {
                            }
                            tm.put("id", obj1.getString("spid"));
                            tm.put("icon", obj1.getString("apurl"));
                            tm.put("name", obj1.getString("spn"));
                            // The distance and its unit are joined with no space, e.g. "1.2" and
                            // "km" give "1.2km".
                            tm.put("distance", obj1.getString("spdis") + obj1.getString("spdisu"));
                            tm.put("address", "地址：" + obj1.getString("spaddr"));
                            tm.put("comm_count", obj1.getString("gtol"));
                            tm.put("appraise_count", obj1.getString("tolvol"));
                            tm.put("ats", obj1.getString("ats"));
                            tm.put("spcre", obj1.getString("spcre"));
                            try {
                                // devmny is optional too; without it the row has no qs_amount, and
                                // that field is left unset.
                                tm.put("qs_amount", "￥" + obj1.getString("devmny"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dataList.add(tm);
                        }
                    }
                } catch (JSONException e) {
                }

                // An empty list shows the no-data drawable as the background and hides the
                // dividers. A non-empty list goes back to a white, full-width list with no
                // padding.
                if (dataList.size() == 0) {
                    listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
                    listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
                } else {
                    ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    listview.getRefreshableView().setPadding(0, 0, 0, 0);
                    listview.getRefreshableView().setLayoutParams(params);
                    listview.getRefreshableView().setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // Stops the progress dialog and the pull indicator. pagindex and dataList are left
                // as they were, so a retry requests the same page.
                dialog.dismiss();
                listview.onRefreshComplete();
            }
        }, getActivity());
    }
}
