/*
 * Shows the shopping cart as a list of goods rows, one map per row in dataList, and lets the user
 * pick rows, see their total, compare prices and create an order. Each resume reloads the rows
 * through DataUtil, and the answer rebuilds dataList and refreshes the list, empty picture and
 * bottom bar through mynotify. The adapter shares dataList and reports row changes back through
 * flushHandler, which leads to balance. balance recomputes the total and the select-all icon, and
 * arms the checkout button. That button calls submit only while at least one unit is chosen. The
 * compare link posts the chosen SKUs and opens the comparison screen.
 */
package com.quariren.mckn.shopingcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telvimex.cbgr.R;
import com.quariren.mckn.NormalFragment;
import com.quariren.mckn.compair.CompairList;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.order.OrderForSubmit;
import com.quariren.mckn.util.DialogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCart extends NormalFragment {

    private View rootView;
    ListView listview;
    private TextView balance, choose_all;
    ShopcardAdapter adapter;
    private LinearLayout bottom_bar, bottem_lay;
    ImageView shop_all_img;
    private ImageView null_img;
    private TextView price;
    /**
     * Stays true when the fragment is a main screen; ShopCardActivity passes false, which adds a
     * back button that closes the activity.
     */
    private boolean ismain = true;
    LinearLayout choose_all_lay;
    /**
     * Rows are changed in place and then notifyDataSetChanged is called. Every row must hold a
     * Boolean "choose" and String "qut", "cp" and "spid", because the loops below cast them
     * without checks.
     */
    List<Map<String,Object>> dataList = new ArrayList<>();

    /**
     * The adapter posts what 0 or 1 when a row changes. 0 recomputes the total and the select-all
     * icon; 1 (also sent after a delete) does the same and shows the empty picture when no row is left.
     */
    private Handler flushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                balance();


            } else if (msg.what == 1) {

                mynotify();


            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. It is detached from its old parent
        // because a view with a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cart, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // With no "ismain" argument the default true is kept.
        if (getArguments() != null) {
            ismain = getArguments().getBoolean("ismain",true);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setTopText("购物车");
        if (!ismain) {
            setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        // The views must be looked up before checkChoceAll, which sets the icon on shop_all_img.
        // init must create the adapter here, because onResume, which runs later, calls mynotify,
        // which uses it.
        TextView top_right_txt = (TextView) getView().findViewById(R.id.top_right_txt);
        shop_all_img = (ImageView)getView().findViewById(R.id.shop_all_img);
        choose_all_lay = (LinearLayout)getView().findViewById(R.id.choose_all_lay);
        top_right_txt.setText("比价器");
        top_right_txt.setVisibility(View.VISIBLE);
        top_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compair();
            }
        });
        null_img = (ImageView) getView().findViewById(R.id.null_img);
        bottom_bar = (LinearLayout) getView().findViewById(R.id.bottem_lay);
        price = (TextView) getView().findViewById(R.id.price);
        choose_all = (TextView) getView().findViewById(R.id.choose_all);
        // dataList is still empty at this point, so this shows the all-chosen icon.
        checkChoceAll();
        choose_all_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If every row is chosen, all rows are unchosen; otherwise all are chosen. On an
                // empty list, nothing changes.
                boolean choose = checkChoceAll();
                if(choose){
                    for(Map<String,Object> tm:dataList){
                        tm.put("choose",false);
                    }
                }else{
                    for(Map<String,Object> tm:dataList){
                        tm.put("choose",true);
                    }
                }
                adapter.notifyDataSetChanged();
                balance();
            }
        });
        balance = (TextView) getView().findViewById(R.id.balance);
        init();
    }

    /**
     * Reports whether every row is chosen and sets the matching icon. An empty list counts as all
     * chosen.
     */
    private boolean checkChoceAll() {
        boolean flag = true;
        for(Map<String,Object> map : dataList){
            boolean choose = (boolean)map.get("choose");
            if(choose != true){
                flag = false;
                break;
            }
        }
        if(flag == true){
            shop_all_img.setImageResource(R.drawable.but_bg2);
        }else{
            shop_all_img.setImageResource(R.drawable.but_bg1);
        }
        return flag;
    }

    @Override
    public void onResume(){
        super.onResume();
        // mynotify runs right away on the rows held now; processResp calls it again once the
        // reload is parsed.
        load();
        mynotify();
    }

    /**
     * Only a non-empty list refreshes the adapter and total. An empty one just swaps the bottom
     * bar for the empty picture.
     */
    private void mynotify(){
        if(dataList.size()>0){
            adapter.notifyDataSetChanged();
            null_img.setVisibility(View.GONE);
            bottom_bar.setVisibility(View.VISIBLE);
            balance();
        }else{
            null_img.setVisibility(View.VISIBLE);
            bottom_bar.setVisibility(View.GONE);
        }
    }

    private void load(){

        new DataUtil().GetShoppingCartInfo(new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {
            }

            @Override
            public void processResp(String resp) {
                // The list is cleared before parsing, so every resume rebuilds the rows and resets
                // "choose" and "edit" to false. Each shop keeps its chosen delivery option (dtid).
                Map<String,String> dtids = new HashMap<>();
                for (Map<String,Object> tm : dataList) {
                    // Every row of a shop holds the same _dtlst list object, so a selection made
                    // on one row is seen by all of them.
                    for (Map<String,String> dtMap : (List<Map<String,String>>) tm.get("_dtlst")) {
                        if ("1".equals(dtMap.get("issel"))) dtids.put((String) tm.get("spid"), dtMap.get("dtid"));
                    }
                }
                dataList.clear();
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        JSONArray array = obj.getJSONArray("_sclst");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject to = array.getJSONObject(i);
                            String spid = to.getString("spid") ;
                            String spn = to.getString("spn") ;
                            String prompt = to.getString("prompt") ;

                            // 获取配送时效的数组
                            JSONArray deliveryTimeArray = to.getJSONArray("_dtlst");
                            List<Map<String,String>> deliveryTimeList = new ArrayList<>();
                            for(int p=0; p<deliveryTimeArray.length(); p++) {
                                JSONObject dtObj = deliveryTimeArray.getJSONObject(p);
                                Map<String,String> dtMap = new HashMap<>();
                                dtMap.put("dtid", dtObj.getString("dtid"));
                                dtMap.put("dtn", dtObj.getString("dtn"));
                                dtMap.put("dtmy", dtObj.getString("dtmy"));
                                dtMap.put("dtdesc", dtObj.getString("dtdesc"));
                                // For a shop seen before, the kept dtid wins over the server's
                                // issel. For example, if "b" was kept and the answer marks "a",
                                // then "a" gets "0" and "b" gets "1". For a new shop, the server's
                                // value is used.
                                dtMap.put("issel", !dtids.containsKey(spid) ? dtObj.getString("issel") : dtids.get(spid).equals(dtObj.getString("dtid")) ? "1" : "0");
                                deliveryTimeList.add(dtMap);
                            }

                            JSONArray tarray = to.getJSONArray("_gdlst");
                            // Rows are added shop by shop, so all rows of one shop sit next to
                            // each other in dataList, which balance and submit rely on.
                            for(int j=0;j<tarray.length();j++){
                                List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<>();
                                JSONArray typearray = tarray.getJSONObject(j).getJSONArray("_skulst");
                                for(int k=0;k<typearray.length();k++){
                                    ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
                                    entity.id = typearray.getJSONObject(k).getString("skuid");
                                    entity.cp = typearray.getJSONObject(k).getString("cp");
                                    entity.mp = typearray.getJSONObject(k).getString("mp");
                                    entity.name = typearray.getJSONObject(k).getString("skun");
                                    entity.stock = typearray.getJSONObject(k).getInt("stock");
                                    entity.unit = typearray.getJSONObject(k).getString("unit");
                                    typeEntitys.add(entity);
                                }
                                Map<String,Object> tm = new HashMap<>();
                                tm.put("_skulst",typeEntitys);
                                tm.put("id",tarray.getJSONObject(j).getString("scid"));
                                tm.put("spid", spid);
                                tm.put("spn", spn);
                                tm.put("prompt", prompt);
                                tm.put("gdid", tarray.getJSONObject(j).getString("gdid"));
                                tm.put("atid", tarray.getJSONObject(j).getString("atid"));
                                tm.put("gdn", tarray.getJSONObject(j).getString("gdn"));
                                tm.put("gpurl", tarray.getJSONObject(j).getString("gpurl"));
                                tm.put("cp", tarray.getJSONObject(j).getString("cp"));
                                tm.put("skuid", tarray.getJSONObject(j).getString("skuid"));
                                tm.put("ats", tarray.getJSONObject(j).getString("ats"));
                                // Display prices such as "￥3.50/kg" are built from the price and
                                // the unit. The raw "cp" string stays for arithmetic.
                                tm.put("tcp", "￥" + tarray.getJSONObject(j).getString("cp") + "/" +
                                        tarray.getJSONObject(j).getString("unit"));
                                tm.put("pp", "￥" + tarray.getJSONObject(j).getString("pp") + "/" +
                                        tarray.getJSONObject(j).getString("unit"));
                                tm.put("qut", tarray.getJSONObject(j).getString("qut"));
                                tm.put("unit", tarray.getJSONObject(j).getString("unit"));
                                // New rows start unchosen, so after a reload the total starts with
                                // nothing chosen.
                                tm.put("choose", false);
                                tm.put("skun",tarray.getJSONObject(j).getString("skun"));
                                tm.put("desc",tarray.getJSONObject(j).getString("desc"));
                                tm.put("edit",false);
                                tm.put("_dtlst", deliveryTimeList);
                                dataList.add(tm);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Also after a refused or broken answer, which left the list cleared.
                mynotify();
            }

            @Override
            public void fail() {
            }
        }, getActivity());
    }

    private void init(){
        listview = (ListView)getView().findViewById(R.id.listview);
        // Keys and view ids pair by position; "qut" and "gdn" each fill two views.
        String from[] = new String[] { "spn", "gdn", "gpurl", "desc", "tcp", "pp", "qut", "qut", "gdn", "skun", "prompt"};
        int ids[] = new int[] { R.id.spn, R.id.name, R.id.icon, R.id.type, R.id.cp, R.id.pp, R.id.count, R.id.text_count1, R.id.name1, R.id.type1, R.id.prompt};
        adapter = new ShopcardAdapter(getActivity(), dataList,
                R.layout.shopcard_item, from,ids,flushHandler);
        adapter.setViewBinder();
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Sums quantity times price over the chosen rows, then adds the delivery fee of each chosen
     * shop once. For example, rows 2×3.50 and 1×10 from shop "7" with a selected dtmy of 5 give
     * 7+10+5, shown as "￥ 22.00", with count 3.
     */
    private void balance(){
        checkChoceAll();
        double all=0;
        int count = 0;
        // Comma-joined shop ids of chosen rows. Membership is tested with indexOf of the id
        // between commas, so an id that is part of another does not match.
        String spids = "";
        for(Map<String,Object> tm : dataList){
            boolean choose = (boolean)tm.get("choose");
            if(choose==true){
                int c = Integer.parseInt((String) tm.get("qut"));
                double cp = Double.parseDouble((String) tm.get("cp"));
                all = all+c*cp;
                count +=c;
                String spid = (String) tm.get("spid");
                if(("," + spids).indexOf("," + spid + ",")<0) {
                    spids = spids + spid + ",";
                }
            }
        }

        String tspid = "";
        // Since a shop's rows are adjacent, tspid makes only the first row of each chosen shop add
        // its fee.
        for(Map<String,Object> tm : dataList){
            String spid = (String) tm.get("spid");
            if(! tspid.equals(spid) && ("," + spids).indexOf("," + spid + ",") >= 0) {
                tspid = spid;
                List<Map<String,String>> deliveryTimeList = (List<Map<String,String>>) tm.get("_dtlst");
                if(deliveryTimeList==null || deliveryTimeList.size()<1) {
                    continue;
                }
                // Every option marked "1" adds its fee.
                for(Map<String,String> dtMap : deliveryTimeList) {
                    if("1".equals(dtMap.get("issel"))) {
                        double dtmy = Double.parseDouble(dtMap.get("dtmy"));
                        all = all+ dtmy;
                    }
                }
            }
        }

        DecimalFormat df = new  DecimalFormat( "######0.00");
        price.setText("￥ " + df.format(all));
        // The listener is replaced on each recompute, so the button reflects the current
        // selection. With zero chosen units, it shows a toast instead of submitting.
        if(count == 0){
            balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "请先选择结算商品", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }
    }

    /**
     * Sends the chosen rows as a JSON array of {qut, skuid} maps, e.g. [{"qut":"2","skuid":"s1"}],
     * to GetGoodsList. On result 0 it passes the returned "data" string to CompairList; otherwise
     * it shows "data" as a message.
     */
    private void compair(){
        List<Map<String, String>> trlst = new ArrayList<>();
        for(Map<String,Object> tm : dataList){
            boolean choose = (boolean)tm.get("choose");
            if(choose==true){
                String qut = (String) tm.get("qut");
                String skuid = (String) tm.get("skuid");
                Map<String, String> tmm = new HashMap<>();
                tmm.put("qut", qut);
                tmm.put("skuid", skuid);
                trlst.add(tmm);
            }
        }
        // Nothing is sent when no row is chosen.
        if(trlst.size()==0){
            Toast.makeText(getActivity(),"请先选择需要比价的商品",Toast.LENGTH_SHORT).show();
        }else{
            String _mgdlst = JSON.toJSONString(trlst);
            new DataUtil().GetGoodsList(_mgdlst, new TaskCallback() {

                Dialog dialog;

                @Override
                public void start() {
                    // The dialog is created in start and dismissed on both the response and the
                    // failure path.
                    dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(resp);
                        if (obj.getInt("result") == 0) {
                            Intent intent = new Intent(getActivity(),CompairList.class);
                            intent.putExtra("data",obj.getString("data"));
                            startActivity(intent);
                        }  else {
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

    /**
     * Only reached through the balance button while count is above zero, so ids is non-empty when
     * its trailing comma is cut, e.g. "11,12," becomes "11,12".
     */
    private void submit(){
        String ids = "";
        String spids = "";
        for(Map<String,Object> tm : dataList){
            boolean choose = (boolean)tm.get("choose");
            if(choose==true){
                String id = (String) tm.get("id");
                ids=ids+id+",";
                String spid = (String) tm.get("spid");
                if(("," + spids).indexOf("," + spid + ",")<0) {
                    spids = spids + spid + ",";
                }
            }
        }
        ids=ids.substring(0, ids.length()-1);

        String tspid = "";
        List<Map<String,String>> trlst = new ArrayList<>();
        for(Map<String,Object> tm : dataList) {
            String spid = (String) tm.get("spid");
            // Builds one entry per chosen shop with its selected dtid. Shops without delivery
            // options add no entry.
            if(! tspid.equals(spid) && ("," + spids).indexOf("," + spid + ",") >= 0) {
                tspid = spid;
                List<Map<String,String>> deliveryTimeList = (List<Map<String,String>>) tm.get("_dtlst");
                if(deliveryTimeList == null || deliveryTimeList.size()<1) {
                    continue;
                }
                String dtid = "";
                // If several options are marked, the last one wins.
                for(Map<String,String> dtMap : deliveryTimeList) {
                    if("1".equals(dtMap.get("issel"))) {
                        dtid = dtMap.get("dtid");
                    }
                }
                // A chosen shop that offers options but has none selected stops the order before
                // any request is sent.
                if("".equals(dtid)) {
                    Toast.makeText(getActivity(), "请选择快递时效商品。", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> tmm = new HashMap<>();
                tmm.put("cpids", "");
                tmm.put("spid", spid);
                tmm.put("useint", "");
                tmm.put("dtid", dtid);
                trlst.add(tmm);
            }
        }
        String _mgdlst = JSON.toJSONString(trlst);

        // The scid list and the per-shop JSON are sent together. On result 0, the whole response
        // goes to OrderForSubmit under "json".
        new DataUtil().GetShoppingCartBalanceInfo(ids, "", _mgdlst, "", new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "生成订单...");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        Intent intent = new Intent(getActivity(), OrderForSubmit.class);
                        intent.putExtra("json", resp);
                        startActivity(intent);
                    }
                    else {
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
