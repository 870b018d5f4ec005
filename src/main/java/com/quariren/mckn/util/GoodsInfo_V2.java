/*
 * Parses a JSON array of item records, in one of five record layouts, into a two-level grouping
 * that tab, left-list and right-list screens read back. Each public initListview overload clears
 * gdMap and refills it through one initData variant. Every item map is filed first under its stpn
 * value, then under its tpn value, and both levels keep first-seen order. getTopTitle,
 * getLeftTitle and getEntityByIdn all read that same gdMap, so they only give data after a load.
 * Their orders match: the index getLeftTitle gives a subgroup is the position of that subgroup's
 * first item in the flat list getEntityByIdn returns.
 */
package com.quariren.mckn.util;

import android.view.View;
import android.widget.ListView;

import com.quariren.mckn.shopingcard.ShopcardAdapter;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.quariren.mckn.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo_V2 {
	
	PagerSlidingTabStrip_new tabs;
	ListView leftlistview,rightlistview;
	
	
	/**
	 * Outer key is an item's stpn, and the value is a LinkedHashMap from tpn to the list of item
	 * maps. Insertion order at both levels fixes the order of titles and items everywhere below.
	 */
	Map<String,Object> gdMap = new LinkedHashMap<String,Object>();
	/**
	 * Distinct tpn values in first-seen order. Loads clear only gdMap, so this list grows across
	 * successive loads.
	 */
	List<String> allSecond = new ArrayList<String>();
	
	/**
	 * Uses initData, which copies ats from each record; the view argument is not read.
	 */
	public void initListview(View view, JSONArray array) {
		this.initData(array);
		
	}
	
	/**
	 * Uses initData2, whose items carry ats "2" and a typeEntitys list.
	 */
	public void initListview2(JSONArray array) {
		this.initData2(array);
		
	}
	
	/**
	 * Uses initData3, whose items also carry a sublst list.
	 */
	public void initListview3(JSONArray array) {
		this.initData3(array);
		
	}

	/**
	 * Uses initData4, whose records have no tpn.
	 */
	public void initListview4(JSONArray array) {
		this.initData4(array);
		
	}
	
	/**
	 * Uses initData1, whose items carry ats "1".
	 */
	public void initListview(JSONArray array) {
		this.initData1(array);
		
	}

	public String[] getTopTitle() {
		Set<String> set = gdMap.keySet();
		
		
		// One extra slot holds the leading 全部 entry, so groups A and B give [全部, A, B], and an
		// empty grouping gives just [全部].
		String[] ss = new String[set.size()+1];
		ss[0] = "全部";
		int size = 1;
		for(String s : set) {
			ss[size] = s;
			
			size++;
		}
		
		return ss;
	}

	/**
	 * Returns one map per subgroup with its name and, as a string, the running count of items
	 * before it.
	 */
	public List<Map<String,String>> getLeftTitle(String idn) {
		List<Map<String,String>> leftData = new ArrayList<Map<String,String>>();
		
		// A real group name is tried first. Only when idn is not a key is it compared with 全部, so
		// any other unknown idn yields an empty list, and a null idn throws NullPointerException.
		if (gdMap.get(idn) != null) {
			
			Set<String> set = ((Map<String,List<Map<String,Object>>>)gdMap.get(idn)).keySet();
			
			String[] ss = new String[set.size()];
			int i = 0;
			for(String s : set) {
				Map<String,String> tm = new LinkedHashMap<String,String>();
				tm.put("name", s);
				tm.put("index", i+"");
				List<Map<String,Object>> tlist = ((Map<String,List<Map<String,Object>>>)gdMap.get(idn)).get(s);
				// Running total: subgroups X of 3 items and Y of 2 give X index 0 and Y index 3,
				// which are the positions of their first items in getEntityByIdn's list.
				i = i + tlist.size();
				
				leftData.add(tm);
			}
		} else {
			
			if (idn.equals("全部")) {
				// One counter spans all groups, so indices continue from one group into the next,
				// matching the 全部 list from getEntityByIdn.
				int i = 0;
				for(String ss: gdMap.keySet()) {
					for(String s : ((Map<String,List<Map<String,Object>>>)gdMap.get(ss)).keySet()) {
						
						List<Map<String,Object>> tlist = ((Map<String,List<Map<String,Object>>>)gdMap.get(ss)).get(s);
						Map<String,String> tm = new LinkedHashMap<String,String>();
						tm.put("name", s);
						tm.put("index", i+"");
						i = i + tlist.size();
						
						leftData.add(tm);
					}
					
				}
			}
			
		}
		
		return leftData;
	}
	
	/**
	 * Flattens a group, or with 全部 every group, into one list in the same order getLeftTitle
	 * counts. The returned list holds the same map objects stored in gdMap.
	 */
	public List<Map<String,Object>> getEntityByIdn(String sidn) {
		List<Map<String,Object>> reList = new ArrayList<Map<String,Object>>();
		
		if (sidn.equals("全部")) {
			for(String ss: gdMap.keySet()) {
				for(String s : ((Map<String,List<Map<String,Object>>>)gdMap.get(ss)).keySet()) {
					List<Map<String,Object>> tlist = ((Map<String,List<Map<String,Object>>>)gdMap.get(ss)).get(s);
					if (tlist.size() >0) {
						// Tags each subgroup's first item with its name and size, e.g. "X(3)".
						// This writes into the stored map, so the tag stays until the next load
						// replaces the items.
						tlist.get(0).put("count", s+"("+tlist.size()+")");
					}
					reList.addAll(tlist);
				}
				
			}
			
			return reList;
		}
		
		// Here sidn must be an existing group: for any other value gdMap.get returns null and the
		// cast chain throws NullPointerException.
		for(String s : ((Map<String,List<Map<String,Object>>>)gdMap.get(sidn)).keySet()) {
			List<Map<String,Object>> tlist = ((Map<String,List<Map<String,Object>>>)gdMap.get(sidn)).get(s);
			
			if (tlist.size() >0) {
				tlist.get(0).put("count", s+"("+tlist.size()+")");
			}
			reList.addAll(tlist);
		}
		return reList;
	}
	
	private void initData1(JSONArray array) {
		
		try {
			// Clearing first makes each load replace the previous grouping instead of merging with
			// it.
			gdMap.clear();
			
			for(int i=0;i<array.length();i++) {
				Map<String,Object> tm = new LinkedHashMap<String,Object>();
				// stpn and tpn are required. A missing one throws JSONException, which leaves the
				// loop at once and keeps only the records already filed.
				String stpn = array.getJSONObject(i).getString("stpn");
				String tpn = array.getJSONObject(i).getString("tpn");
				JSONObject obj = array.getJSONObject(i);
				tm.put("id", obj.getString("gdid"));
				tm.put("icon", obj.getString("gpurl"));
				tm.put("name", obj.getString("gdn"));
				tm.put("skuid", obj.getString("skuid"));
				tm.put("skun", obj.getString("spec"));
				// A fixed ats of "1" makes GoodsList.initView show the add-to-cart button instead
				// of the quantity counter.
				tm.put("ats", "1");
				// Price text joins the currency sign, price and unit; cp 12.5 with unit kg gives
				// "￥12.5/kg".
				tm.put("cp", "￥"+obj.getString("cp")+"/"+obj.getString("unit"));
				try{
					// Sales volume is optional and skipped when missing. It is stored under "sovl"
					// here and in initData, but under "svol" in initData2 and initData3.
					tm.put("sovl", "月销量:"+array.getJSONObject(i).get("svol"));
				} catch(Exception e) {
					
				}
				tm.put("pp", "￥"+obj.getString("pp")+"/"+obj.getString("unit"));
				tm.put("state", obj.getString("state"));
				
				// Containers are created on first sight, so records sharing stpn and tpn append to
				// one list in array order.
				if (gdMap.get(stpn) == null ) {
					gdMap.put(stpn, new LinkedHashMap<String,List<Map<String,Object>>>());
				}
				
				if (((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn) == null) {
					((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				
				if (!allSecond.contains(tpn)) {
					allSecond.add(tpn);
				}
				((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn).add(tm);
			}
			
			
		} catch (JSONException e) {
			
		}
	}
	
	private void initData2(JSONArray array) {
		
		try {
			gdMap.clear();
			for(int i=0;i<array.length();i++) {
				Map<String,Object> tm = new LinkedHashMap<String,Object>();
				String stpn = array.getJSONObject(i).getString("stpn");
				String tpn = array.getJSONObject(i).getString("tpn");
				JSONObject obj = array.getJSONObject(i);
				List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					// A missing _skulst or spec field stops spec parsing at that entry but keeps
					// the entities already added, and the record is still filed.
					JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
					for(int j=0;j<_skulst.length();j++) {
						typeEntity entity = new typeEntity();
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
				tm.put("id", obj.getString("gdid"));
				tm.put("icon", obj.getString("gpurl"));
				tm.put("name", obj.getString("gdn"));
				tm.put("atid", obj.getString("atid"));
				// With ats "2", GoodsList.initView shows the counter when typeEntitys has at most
				// one entry and the button otherwise.
				tm.put("ats", "2");
				tm.put("cp", "￥"+obj.getString("cp")+"/"+obj.getString("unit"));
				tm.put("pp", "￥"+obj.getString("pp")+"/"+obj.getString("unit"));
				try {
					tm.put("svol", "月销量:"+array.getJSONObject(i).get("svol"));
				} catch (Exception e) {

				}
				// Stock is kept as display text with its 库存： label, not as a number.
				tm.put("stock", "库存："+obj.getString("stock"));
				tm.put("spn", obj.getString("spn"));
				tm.put("spid", obj.getString("spid"));
				tm.put("isout", obj.getString("isout"));
			
				if (gdMap.get(stpn) == null ) {
					gdMap.put(stpn, new LinkedHashMap<String,List<Map<String,Object>>>());
				}
				
				if (((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn) == null) {
					((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				
				if (!allSecond.contains(tpn)) {
					allSecond.add(tpn);
				}
				((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn).add(tm);
			}
			
			
		} catch (JSONException e) {
			
		}
	}
	
	private void initData3(JSONArray array) {
		
		try {
			gdMap.clear();
			for(int i=0;i<array.length();i++) {
				Map<String,Object> tm = new LinkedHashMap<String,Object>();
				String stpn = array.getJSONObject(i).getString("stpn");
				String tpn = array.getJSONObject(i).getString("tpn");
				// Values read with get keep their JSON type instead of becoming strings.
				tm.put("id", array.getJSONObject(i).get("gdid"));
				tm.put("gpurl", array.getJSONObject(i).get("gpurl"));
				tm.put("gdn", array.getJSONObject(i).get("gdn"));
				tm.put("spn", array.getJSONObject(i).get("spn"));
				tm.put("atid", array.getJSONObject(i).get("atid"));
				tm.put("cp", "￥"+array.getJSONObject(i).getString("cp")+"/"+array.getJSONObject(i).getString("unit"));
				try{
					tm.put("svol", "月销量:"+array.getJSONObject(i).get("svol"));
				} catch(Exception e) {
					
				}
				try{
					// gdcre is optional; a failure is logged and the record is still filed.
					tm.put("gdcre",array.getJSONObject(i).get("gdcre"));
				} catch(Exception e) {
					e.printStackTrace();
				}
				tm.put("pp", "￥"+array.getJSONObject(i).getString("pp")+"/"+array.getJSONObject(i).getString("unit"));
				tm.put("ats", "3");
				// ccp keeps the bare cp value beside the formatted cp text.
				tm.put("ccp", array.getJSONObject(i).get("cp"));
				List<Map<String,String>> sublst = new ArrayList<Map<String,String>>();
				// _sublst is required here: if it is absent, the JSONException ends the whole
				// load.
				JSONArray _sublst = array.getJSONObject(i).getJSONArray("_sublst");
				for(int j = 0;j<_sublst.length();j++){
					Map<String,String> sub = new HashMap<String,String>();
					sub.put("id", _sublst.getJSONObject(j).getString("bgdid"));
					sub.put("bgdn", _sublst.getJSONObject(j).getString("bgdn"));
					sub.put("qut", _sublst.getJSONObject(j).getString("qut"));
					sublst.add(sub);
				}
				tm.put("sublst", sublst);
				
				List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
					for(int j=0;j<_skulst.length();j++) {
						typeEntity entity = new typeEntity();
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
			
				if (gdMap.get(stpn) == null ) {
					gdMap.put(stpn, new LinkedHashMap<String,List<Map<String,Object>>>());
				}
				
				if (((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn) == null) {
					((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				
				if (!allSecond.contains(tpn)) {
					allSecond.add(tpn);
				}
				((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn).add(tm);
			}
		} catch (JSONException e) {
			
		}
	}
	
	private void initData4(JSONArray array) {
		
		try {
			gdMap.clear();
			for(int i=0;i<array.length();i++) {
				Map<String,Object> tm = new LinkedHashMap<String,Object>();
				String stpn = array.getJSONObject(i).getString("stpn");
				// These records carry no tpn, so each group holds a single subgroup keyed by the
				// empty string, and getLeftTitle yields one entry named "" per group.
				String tpn = "";
				JSONObject obj = array.getJSONObject(i);
				try {
					// status is optional and left out when missing.
					tm.put("status", array.getJSONObject(i).getString("status"));
				} catch (Exception e) {
				}
				try{
					tm.put("ats", "4");
				} catch(Exception e){
					
				}
				tm.put("id", obj.getString("spid"));
				tm.put("icon", obj.getString("apurl"));
				tm.put("name", obj.getString("spn"));
				// Distance joins value and unit, e.g. spdis "1.2" and spdisu "km" give "1.2km".
				tm.put("distance", obj.getString("spdis")+obj.getString("spdisu"));
				tm.put("address", "地址："+obj.getString("spaddr"));
				tm.put("comm_count", obj.getString("gtol"));
				tm.put("appraise_count", obj.getString("tolvol"));
				tm.put("spcre", obj.getString("spcre"));
				tm.put("qs_amount", "￥"+obj.getString("devmny"));
				
				// _plst is required, and only each entry's pn is kept, under "name".
				JSONArray tarray = obj.getJSONArray("_plst");
				List<Map<String,String>> tlist = new ArrayList<Map<String,String>>();
				for(int j=0;j<tarray.length();j++) {
					Map<String,String> ttm = new HashMap<String,String>();
					ttm.put("name", tarray.getJSONObject(j).getString("pn"));
					tlist.add(ttm);
				}
				
				tm.put("list", tlist);
			
				if (gdMap.get(stpn) == null ) {
					gdMap.put(stpn, new LinkedHashMap<String,List<Map<String,Object>>>());
				}
				
				if (((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn) == null) {
					((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				
				if (!allSecond.contains(tpn)) {
					allSecond.add(tpn);
				}
				((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn).add(tm);
			}
			
			
		} catch (JSONException e) {
			
		}
	}
	
	private void initData(JSONArray array) {
		
		try {
			gdMap.clear();
			for(int i=0;i<array.length();i++) {
				Map<String,Object> tm = new LinkedHashMap<String,Object>();
				String stpn = array.getJSONObject(i).getString("stpn");
				String tpn = array.getJSONObject(i).getString("tpn");
				// atid is optional here, unlike in initData2 and initData3.
				try{
					tm.put("atid", array.getJSONObject(i).get("atid"));
				} catch(Exception e) {
					
				}
				tm.put("id", array.getJSONObject(i).get("gdid"));
				tm.put("gpurl", array.getJSONObject(i).get("gpurl"));
				tm.put("gdn", array.getJSONObject(i).get("gdn"));
				tm.put("spec", array.getJSONObject(i).get("spec"));
				tm.put("state", array.getJSONObject(i).get("state"));
				try{
					tm.put("skun", array.getJSONObject(i).get("skun"));
				} catch(Exception e) {
				
				}
				tm.put("cp", "￥"+array.getJSONObject(i).get("cp")+"/"+array.getJSONObject(i).getString("unit"));
				tm.put("ccp", array.getJSONObject(i).get("cp"));
				try{
					tm.put("sovl", "月销量:"+array.getJSONObject(i).get("svol"));
				} catch(Exception e) {
				
				}
				tm.put("pp", "￥"+array.getJSONObject(i).get("pp")+"/"+array.getJSONObject(i).getString("unit"));
				// ats comes from the record itself, with whatever JSON type it has.
				// GoodsList.initView compares it with the string "1" to pick the button or the
				// counter.
				tm.put("ats", array.getJSONObject(i).get("ats"));
				List<typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
					for(int j=0;j<_skulst.length();j++) {
						typeEntity entity = new typeEntity();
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
			
				if (gdMap.get(stpn) == null ) {
					gdMap.put(stpn, new LinkedHashMap<String,List<Map<String,Object>>>());
				}
				
				if (((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn) == null) {
					((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				
				if (!allSecond.contains(tpn)) {
					allSecond.add(tpn);
				}
				((Map<String,List<Map<String,Object>>>)gdMap.get(stpn)).get(tpn).add(tm);
			}
			
			
		} catch (JSONException e) {
			
		}
	}
}
