/*
 * Shows a paged, pull-to-refresh list of goods search results, and lets each row change its
 * quantity in the shopping cart. newInstance keeps one fragment per tab position. onCreate reads
 * the position, tid and sewd arguments. The first onCreateView inflates the layout, builds the
 * adapter and refresh listeners in init, then calls load, which turns each server page into row
 * maps in dataList. The quantity buttons call editShopcard, and getCount runs on every resume;
 * both rebuild the shared GoodsFuns.countMap and scidMap from the server's cart list and then
 * redraw the rows.
 */
package com.quariren.mckn.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.PopForGoodsList;
import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;
import com.quariren.mckn.util.GoodsList;
import com.quariren.mckn.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>商品列表</b>
 * </p>
 */
public class GoodsListFragmentForSearchAll extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * Holds one fragment per tab position, so only positions 0 to 2 are valid; any other position
     * makes newInstance throw ArrayIndexOutOfBoundsException.
     */
    private static GoodsListFragmentForSearchAll[] cache = new GoodsListFragmentForSearchAll[3];
    MyBaseAdapter adapter;

    public static void destroy() {
        // Replaces the whole array, so the next newInstance call for each position builds a new
        // fragment with the arguments it is given.
        cache = new GoodsListFragmentForSearchAll[3];
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * o 联网获取商品数据
     * o 设置数据到Adapter上面
     * o listview下拉刷新事件
     */


    private int position;

    /**
     * Number of the next page to request, starting at 1; load increments it after each successful
     * response and resets the list when it is 1.
     */
    int pagindex = 1;
    public String tid, sewd;
    private PullToRefreshListView listview;

    /**
     * Only the first call for a position stores tid and sewd; later calls return the cached
     * fragment with its old arguments. For example, newInstance(1, "a", ...) followed by
     * newInstance(1, "b", ...) returns the same fragment with tid "a". scrollView is not used.
     */
    public static GoodsListFragmentForSearchAll newInstance(int position, String tid, String sewd,
                                                            PullToRefreshScrollView scrollView) {
        if (cache[position] == null) {
            GoodsListFragmentForSearchAll f = new GoodsListFragmentForSearchAll();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            b.putString("tid", tid);
            b.putString("sewd", sewd);
            f.setArguments(b);
            cache[position] = f;
        }
        return cache[position];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
        tid = getArguments().getString("tid");
        sewd = getArguments().getString("sewd");
    }

    private View view;
    /**
     * Maps the tab position to the type value sent with the search: position 0 sends "12", 1 sends
     * "22" and 2 sends "31".
     */
    private int[] typeIds = {12, 22, 31};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment is shown again. A view can have
        // only one parent, so it is detached from its old container first, if it is still in one.
        // This path also skips init() and load().
        if (view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }
        view = inflater.inflate(R.layout.shop_list, container, false);
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        init();
        load();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one higher than dataList indexes, so position 1 reads
                // dataList.get(0). Rows whose ats value is "1" open no detail pop.
                if (!"1".equals(dataList.get(position - 1).get("ats"))) {
                    String goodsId = (String) dataList.get(position - 1).get("id");
                    GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(), getView(), adapter);
                }
            }
        });

        return view;
    }

    public void onResume() {
        super.onResume();
        GoodsInfo_bottom.set(getActivity(), view);

        // Refreshes the cart quantities on each return to the screen, so counts changed elsewhere
        // show in the rows.
        getCount();
    }

    /**
     * Switches to a new tid and starts again from page 1 with both pull directions enabled, so the
     * next response replaces the list. sewd is kept as it was.
     */
    public void reLoad(String id) {
        tid = id;
        pagindex = 1;
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        load();
    }

    private void getCount() {
        // Asks the server for the cart and rebuilds countMap (skuid to quantity) and scidMap (gdid
        // to scid). Both maps are cleared first, so items no longer in the cart drop out. The rows
        // are redrawn only when the adapter exists and has data; a JSON error is ignored.
        new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {

            @Override
            public void start() {
            }

            @Override
            public void processResp(String resp) {
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("_gdlst");
                        GoodsFuns.countMap.clear();
                        GoodsFuns.scidMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            GoodsFuns.countMap.put(obj1.getString("skuid"), obj1.getString("qut"));
                            GoodsFuns.scidMap.put(obj1.getString("gdid"), obj1.getString("scid"));
                        }
                        if (adapter != null && dataList.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void fail() {
                System.out.println();
            }
        }, getActivity());
    }

    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    private void init() {
        // The keys and view ids are paired in order: gpurl to icon, gdn to name, spec to type, cp
        // to cp, pp to pp and svol to svol.
        adapter = new MyBaseAdapter(getActivity(), dataList,
                R.layout.search_list_row, new String[]{"gpurl",
                "gdn",
                "spec", "cp", "pp", "svol"}, new int[]{R.id.icon, R.id.name,
                R.id.type, R.id.cp, R.id.pp, R.id.svol}) {
            @Override
            public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
                try {
                    // Any exception here is only logged, so one bad ats value does not stop the
                    // row from being bound.
                    GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StarBar star = (StarBar) view.findViewById(R.id.room_ratingbar);
                // This passes dataList instead of data; these are the same list, since dataList
                // was given to the adapter.
                setCountButtons(view, position, dataList, getActivity());
                GoodsList.initView(view, (Map<String, Object>) data.get(position), GoodsFuns.countMap);
                int gdcre = 0;
                try {
                    // A non-numeric gdcre is logged and leaves 0. Integer division halves the
                    // score, so gdcre "7" gives a rating of 3.
                    gdcre = Integer.parseInt((String) data.get(position).get("gdcre"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                star.setRating(gdcre / 2);

                TextView add_card = (TextView) view.findViewById(R.id.add_card);
                add_card.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the add-to-cart pop with this row's raw price ccp, its SKU list,
                        // atid, name, image, tcp and goods id.
                        new PopForGoodsList().showPop((String) data.get(position).get("ccp"), (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys"),
                                (String) data.get(position).get("atid"), (String) data.get(position).get("gdn"),
                                (String) data.get(position).get("gpurl"), (String) data.get(position).get("tcp"),
                                (String) data.get(position).get("id"), getActivity(), GoodsListFragmentForSearchAll.this.getView());

                    }
                });
            }

        };
        adapter.setViewBinder();
        listview.setAdapter(adapter);
        // Both directions start enabled; load switches to PULL_FROM_START once the last page has
        // been reached.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so the response clears dataList. Pull-up asks for
                // whatever pagindex is now.
                pagindex = 1;
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });
    }

    private void load() {
        // The search sends tid, the type value for this tab, sewd and the page number, all as
        // strings.
        new DataUtil().GetGoodsList4Search(tid, typeIds[position] + "", sewd, pagindex + "", new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
            }

            @Override
            public void processResp(String resp) {
                // Stops the refresh spinner and closes the dialog from start() before parsing, so
                // both end even when the response is bad.
                listview.onRefreshComplete();
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        JSONObject _pgi = obj.getJSONObject("_pgi");
                        // Disables pull-up when the loaded page reaches the page count. For
                        // example, with pcnt 3, loading page 3 leaves only pull-down; with pcnt 0,
                        // page 1 does the same.
                        if (pagindex >= _pgi.getInt("pcnt")) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray array = obj.getJSONArray("_gdlst");
                        // Page 1 replaces the rows and later pages append to them. The clear
                        // happens only when a valid response arrives, so a failed refresh keeps
                        // the old rows.
                        if (pagindex == 1) {
                            dataList.clear();
                        }
                        // The page number is incremented before the rows are read, so a JSON error
                        // partway through still moves on to the next page.
                        pagindex++;
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> tm = new HashMap<String, Object>();
                            tm.put("id", array.getJSONObject(i).get("gdid"));
                            tm.put("gpurl", array.getJSONObject(i).get("gpurl"));
                            tm.put("gdn", array.getJSONObject(i).get("gdn"));
                            try {
                                // A missing ats is stored as an empty string, so the later
                                // equals("1") checks never meet null.
                                tm.put("ats", array.getJSONObject(i).get("ats"));
                            } catch (Exception e) {
                                tm.put("ats", "");
                            }

                            tm.put("atid", array.getJSONObject(i).get("atid"));
                            // An empty svol shows as zero, giving "月销量:0".
                            tm.put(
                                    "svol",
                                    "月销量:"
                                            + ((array.getJSONObject(i).get("svol").equals("")) ? "0" : array
                                            .getJSONObject(i).get("svol")));
                            tm.put("gdcre", array.getJSONObject(i).get("gdcre"));
                            try {
                                // A missing spn is skipped, so the row's spec key stays absent.
                                tm.put("spec", array.getJSONObject(i).get("spn"));
                            } catch (Exception e) {
                            }

                            // Builds the display price from cp and unit. For example, cp 12.5 and
                            // unit 斤 give "￥12.5/斤". rcp and ccp keep the raw cp for later use.
                            tm.put("cp",
                                    "￥" + array.getJSONObject(i).get("cp") + "/"
                                            + array.getJSONObject(i).get("unit"));
                            tm.put("pp",
                                    "￥" + array.getJSONObject(i).get("pp") + "/"
                                            + array.getJSONObject(i).get("unit"));
                            tm.put("rcp", array.getJSONObject(i).get("cp"));
                            tm.put("ccp", array.getJSONObject(i).get("cp"));

                            List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
                            try {
                                // If an SKU entry fails to parse, the entries read before it are
                                // kept and the rest are skipped, so the list may be empty.
                                JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
                                for (int j = 0; j < _skulst.length(); j++) {
                                    ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
                                    entity.id = _skulst.getJSONObject(j).getString("skuid");
                                    entity.cp = _skulst.getJSONObject(j).getString("cp");
                                    entity.mp = _skulst.getJSONObject(j).getString("mp");
                                    entity.name = _skulst.getJSONObject(j).getString("skun");
                                    entity.stock = _skulst.getJSONObject(j).getInt("stock");
                                    entity.unit = _skulst.getJSONObject(j).getString("unit");
                                    typeEntitys.add(entity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tm.put("typeEntitys", typeEntitys);

                            dataList.add(tm);
                        }
                    }

                } catch (JSONException e) {

                }

                // Runs even when the result code is non-zero or parsing failed. An empty list
                // shows the no-data background with a transparent divider; otherwise the list is
                // full width, with no padding and a white background.
                if (dataList.size() == 0) {
                    listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
                    listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
                } else {
                    ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    listview.getRefreshableView().setPadding(0, 0, 0, 0);
                    listview.getRefreshableView().setLayoutParams(params);
                    listview.getRefreshableView().setBackgroundColor(Color.WHITE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // Ends the spinner and dialog without changing pagindex, so the next pull asks for
                // the same page again.
                listview.onRefreshComplete();
                dialog.dismiss();
            }
        }, getActivity());
    }

    private void setCountButtons(View view, final int position, final List<Map<String, Object>> data,
                                 final Context context) {
        ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
        ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
        List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
        // Quantity edits always use the first SKU; with no SKUs the skuid sent is an empty string.
        final String skuid = typeEntitys.isEmpty() ? "" : typeEntitys.get(0).id;
        final EditText text_count = (EditText) view.findViewById(R.id.text_count1);

        final String s = (String) data.get(position).get("ccp");

        // For rows whose ats is "1", both buttons only show a toast instead of editing the cart.
        if (!data.get(position).get("ats").equals("1")) {
            pop_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads the quantity shown in the row, adds one and sends the new total. The
                    // field itself is not changed here; it updates when the response redraws the
                    // rows. Text that is not a number makes parseInt throw.
                    int tc = Integer.parseInt(text_count.getText().toString());
                    tc++;
                    editShopcard("", "", (String) data.get(position).get("id"), skuid, tc + "");
                }
            });
        } else {
            pop_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (!data.get(position).get("ats").equals("1")) {
            pop_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int tc = Integer.parseInt(text_count.getText().toString());
                    tc--;
                    // Never sends a negative quantity. A count of "0" gives -1, so nothing is
                    // sent.
                    if (tc >= 0) {
                        editShopcard("", "", (String) data.get(position).get("id"), skuid, tc + "");
                    }

                }
            });
        } else {
            pop_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Sends the new quantity qua for product pdid and SKU skuid, with a fixed "1" argument and the
     * first two values left empty by both callers. The dialog from start() is closed on both
     * success and failure.
     */
    private void editShopcard(String seck_skuid, String spid, String pdid, String skuid, String qua) {
        System.out.println(qua);
        new DataUtil().EditShoppingCartV2(seck_skuid, spid, pdid, skuid, qua, "1", new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        // Updates the bottom bar with the totals from the response (tolmny,
                        // tolqut, devmny) before rebuilding the quantity maps.
                        GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"),
                                obj.getString("devmny"), getActivity(), getView(), false);
                        JSONArray array = obj.getJSONArray("_gdlst");
                        // Rebuilds both maps from the returned cart, the same way getCount does,
                        // so the redrawn rows show the server's quantities.
                        GoodsFuns.countMap.clear();
                        GoodsFuns.scidMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            GoodsFuns.countMap.put(obj.getString("skuid"), obj.getString("qut"));
                            GoodsFuns.scidMap.put(obj.getString("gdid"), obj.getString("scid"));
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        // A non-zero result carries its message as a string in data, which is
                        // shown as a toast.
                        Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        }, getActivity());

    }

}
