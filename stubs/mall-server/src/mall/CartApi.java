package mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static mall.MallServer.*;
import static mall.MemberApi.*;

/** Endpoints of the mall stand-in (see MallServer): the cart, price comparison and the order quotes. */
class CartApi
{
	/** account → cart lines {scid, skuid, qut (int), atid} */
	static final Map<String, List<JSONObject>> carts = new HashMap<String, List<JSONObject>>();
	private static int scids;

	static List<JSONObject> cart(String acc)
	{
		return carts.computeIfAbsent(acc, k -> new ArrayList<JSONObject>());
	}

	/** {goods, sku} of a skuid, or null. */
	static JSONObject[] sku(String skuid)
	{
		for (Object g : list("goods"))
		{
			for (Object s : ((JSONObject)g).getJSONArray("skus"))
			{
				if (((JSONObject)s).getString("skuid").equals(skuid))
				{
					return new JSONObject[] {(JSONObject)g, (JSONObject)s};
				}
			}
		}
		return null;
	}

	/** The seckill entry of activity atid for skuid, or null. */
	static JSONObject seckill(String atid, String skuid)
	{
		for (JSONObject k : rows("seckills", "skuid", skuid))
		{
			if (k.getString("atid").equals(atid))
			{
				return k;
			}
		}
		return null;
	}

	/** A goods line as the cart and the quotes show it (price from the SKU, or the seckill price of its activity). */
	static JSONObject view(String scid, String skuid, int qut, String atid)
	{
		JSONObject[] gs = sku(skuid);
		JSONObject g = gs[0], s = gs[1], k = seckill(atid, skuid);
		double cp = k != null ? k.getDoubleValue("price") : s.getDoubleValue("price");
		return obj("scid", scid, "gdid", g.getString("gdid"), "spid", g.getString("spid"), "atid", atid, "gdn", g.getString("name"), "gpurl", img(g.getString("img")),
				"cp", money(cp), "pp", money(s.containsKey("oprice") ? s.getDoubleValue("oprice") : cp), "skuid", skuid, "skun", s.getString("name"), "unit", s.getString("unit"),
				"qut", String.valueOf(qut), "ats", str(g, "ats"), "desc", str(g, "desc"), "brand", str(g, "brand"), "stock", k != null ? k.getIntValue("stock") : s.getIntValue("stock"));
	}

	static List<JSONObject> views(List<JSONObject> lines)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : lines)
		{
			rows.add(view(str(l, "scid"), l.getString("skuid"), l.getIntValue("qut"), str(l, "atid")));
		}
		return rows;
	}

	/** Lines grouped by shop, in order of first appearance. */
	static Map<String, List<JSONObject>> byShop(List<JSONObject> views)
	{
		Map<String, List<JSONObject>> shops = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject v : views)
		{
			shops.computeIfAbsent(v.getString("spid"), k -> new ArrayList<JSONObject>()).add(v);
		}
		return shops;
	}

	static double amount(List<JSONObject> views, String brand)
	{
		double sum = 0;
		for (JSONObject v : views)
		{
			sum += brand.isEmpty() || brand.equals(v.getString("brand")) ? Double.parseDouble(v.getString("cp")) * v.getIntValue("qut") : 0;
		}
		return Math.round(sum * 100) / 100.0;
	}

	/** The shop's delivery options (morning / afternoon round at its fee); dtid picks one, else the first. */
	static JSONArray deliveries(JSONObject shop, String dtid)
	{
		JSONArray dts = new JSONArray();
		String[][] kinds = {{"1", "上午配送", "dam"}, {"2", "下午配送", "dpm"}};
		for (String[] k : kinds)
		{
			dts.add(obj("dtid", k[0], "dtn", k[1], "dtmy", money(shop.getDoubleValue("fee")), "dtdesc", str(shop, k[2]), "issel", k[0].equals(dtid.isEmpty() ? "1" : dtid) ? "1" : "0"));
		}
		return dts;
	}

	/** Refuses a cart quantity beyond the stock. */
	static JSONObject stockFail(JSONObject view, int qut)
	{
		return qut > view.getIntValue("stock") ? fail(view.getString("gdn") + "库存不足") : null;
	}

	/** Sets (add false) or raises (add true) the quantity of the member's line of skuid/atid; 0 removes it. Answers fail or null. */
	static JSONObject put(String acc, String skuid, String atid, int qut, boolean add)
	{
		if (skuid == null || sku(skuid) == null)
		{
			return fail("商品不存在");
		}
		JSONObject line = null;
		for (JSONObject l : cart(acc))
		{
			line = l.getString("skuid").equals(skuid) && str(l, "atid").equals(atid) ? l : line;
		}
		int total = qut + (add && line != null ? line.getIntValue("qut") : 0);
		JSONObject refused = stockFail(view("", skuid, total, atid), total);
		if (refused != null || total <= 0 && line == null)
		{
			return refused;
		}
		if (line == null)
		{
			line = obj("scid", String.valueOf(++scids), "skuid", skuid, "qut", 0, "atid", atid);
			cart(acc).add(line);
		}
		line.put("qut", total);
		if (total <= 0)
		{
			cart(acc).remove(line);
		}
		return null;
	}

	/** Cart totals (of one shop when spid is given) and the short line list the goods lists count with. */
	static JSONObject totals(String acc, String spid)
	{
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray simple = new JSONArray();
		int qut = 0;
		for (JSONObject v : views(cart(acc)))
		{
			simple.add(obj("skuid", v.getString("skuid"), "qut", v.getString("qut"), "gdid", v.getString("gdid"), "scid", v.getString("scid")));
			if (spid.isEmpty() || spid.equals(v.getString("spid")))
			{
				mine.add(v);
				qut += v.getIntValue("qut");
			}
		}
		JSONObject shop = find("shops", "spid", spid);
		return obj("tolmny", money(amount(mine, "")), "tolqut", String.valueOf(qut), "devmny", shop == null ? "0" : shop.getString("minamt"), "_gdlst", simple);
	}

	/**
	 * The quote of one shop's lines: opt carries cpids (coupons), useint ("1": pay with points, 100 points = 1 yuan, at most 10%),
	 * dtid (delivery option); a coupon counts once per balance (taken). The member's discount "disc" applies after the coupons.
	 */
	static JSONObject quote(String acc, String spid, List<JSONObject> views, JSONObject opt, Set<String> taken)
	{
		JSONObject shop = find("shops", "spid", spid), m = account(acc);
		double goods = amount(views, ""), cp = 0;
		int n = 0;
		for (JSONObject v : views)
		{
			n += v.getIntValue("qut");
		}
		JSONArray cps = new JSONArray();
		StringBuilder ids = new StringBuilder();
		for (Object o : usable(acc, spid, goods))
		{
			JSONObject c = (JSONObject)o;
			if (amount(views, str(c, "brand")) >= c.getIntValue("cl"))
			{
				boolean on = ("," + str(opt, "cpids") + ",").contains("," + c.getString("cid") + ",") && taken.add(c.getString("cid"));
				c.put("issed", on ? 1 : 0);
				cps.add(c);
				cp += on ? c.getIntValue("den") : 0;
				ids.append(on ? (ids.length() > 0 ? "," : "") + c.getString("cid") : "");
			}
		}
		cp = Math.min(cp, goods);
		double bmny = Math.round((goods - cp) * (1 - (m.containsKey("disc") ? m.getDoubleValue("disc") : 1)) * 100) / 100.0;
		int canInt = (int)Math.min(m.getIntValue("points") / 100, Math.floor((goods - cp - bmny) * 0.1));
		boolean useint = "1".equals(str(opt, "useint"));
		JSONObject dt = null;
		for (Object o : deliveries(shop, str(opt, "dtid")))
		{
			dt = "1".equals(((JSONObject)o).getString("issel")) ? (JSONObject)o : dt;
		}
		double tol = goods - cp - bmny - (useint ? canInt : 0) + dt.getDoubleValue("dtmy");
		JSONArray gds = new JSONArray();
		for (JSONObject v : views)
		{
			gds.add(obj("atid", v.getString("atid"), "gdid", v.getString("gdid"), "gdn", v.getString("gdn"), "gpurl", v.getString("gpurl"), "skuid", v.getString("skuid"),
					"skun", v.getString("skun"), "cp", v.getString("cp"), "pp", v.getString("pp"), "qut", v.getString("qut"), "unit", v.getString("unit"), "desc", v.getString("desc")));
		}
		return obj("spid", spid, "spn", shop.getString("name"), "cpids", ids.toString(), "gdtol", String.valueOf(n), "gdmny", money(goods), "cpmny", money(cp),
				"useint", useint ? "1" : "0", "intmny", money(useint ? canInt : 0), "intdec", "可用" + canInt * 100 + "积分抵扣" + canInt + "元",
				"bmt", m.containsKey("disc") ? "会员" + Math.round(m.getDoubleValue("disc") * 100) + "折" : "", "bmny", money(bmny),
				"dtid", dt.getString("dtid"), "dtn", dt.getString("dtn"), "dtmy", dt.getString("dtmy"), "postage", dt.getString("dtmy"),
				"ptgdesc", "满" + shop.getString("minamt") + "元起送", "tolmny", money(Math.max(0, tol)), "_cplst", cps, "_gdlst", gds, "_gflst", new JSONArray());
	}

	/**
	 * The balance of the given lines, one quote per shop (options per shop in opts, else in req), with the receiver and pay types.
	 * The cart reads "_mgdlst"; the single and compare buys read "_mgdi" (the first shop) and "_cplst"/"_gflst" at the top.
	 */
	static JSONObject balance(String acc, List<JSONObject> views, JSONObject req, Map<String, JSONObject> opts)
	{
		JSONArray mgs = new JSONArray();
		Set<String> taken = new HashSet<String>();
		for (Map.Entry<String, List<JSONObject>> e : byShop(views).entrySet())
		{
			mgs.add(quote(acc, e.getKey(), e.getValue(), opts.getOrDefault(e.getKey(), req), taken));
		}
		String paytp = str(req, "paytp");
		JSONObject d = obj("upaytps", "123", "paytp", paytp.length() == 1 && "123".contains(paytp) ? paytp : "2", "_mgdlst", mgs, "_adi", receiver(acc, str(req, "adid")));
		if (!mgs.isEmpty())
		{
			d.put("_mgdi", mgs.get(0));
			d.put("_cplst", mgs.getJSONObject(0).get("_cplst"));
			d.put("_gflst", mgs.getJSONObject(0).get("_gflst"));
		}
		return d;
	}

	/** Per-shop options from a JSON list of {spid, …} (the cart's "_cpidlst" / "_mgdlst"). */
	static Map<String, JSONObject> options(String json)
	{
		Map<String, JSONObject> opts = new HashMap<String, JSONObject>();
		for (Object o : json == null || json.isEmpty() ? new JSONArray() : JSON.parseArray(json))
		{
			opts.put(((JSONObject)o).getString("spid"), (JSONObject)o);
		}
		return opts;
	}

	/** The views of the member's cart lines named by comma-joined scids, or null when one is not in the cart. */
	static List<JSONObject> chosen(String acc, String scids)
	{
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : scids.split(","))
		{
			JSONObject line = line(cart(acc), id);
			if (line == null)
			{
				return null;
			}
			lines.add(line);
		}
		return views(lines);
	}

	static JSONObject line(List<JSONObject> cart, String scid)
	{
		for (JSONObject l : cart)
		{
			if (l.getString("scid").equals(scid))
			{
				return l;
			}
		}
		return null;
	}

	/** Lines from a JSON list of {skuid, qut, atid} (the single and compare buys), or null when a SKU is unknown. */
	static List<JSONObject> lines(String json)
	{
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (Object o : JSON.parseArray(json == null || json.isEmpty() ? "[]" : json))
		{
			JSONObject l = (JSONObject)o;
			if (sku(str(l, "skuid")) == null)
			{
				return null;
			}
			views.add(view("", l.getString("skuid"), Integer.parseInt(str(l, "qut")), str(l, "atid")));
		}
		return views;
	}

	/** The one line of a "buy now" (skuid, qut, atid), or null when the SKU is unknown. */
	static List<JSONObject> single(JSONObject req)
	{
		return sku(str(req, "skuid")) == null ? null : new ArrayList<JSONObject>(List.of(view("", req.getString("skuid"), intOf(req, "qut", 1), str(req, "atid"))));
	}

	/** The shops of the request's city that sell the chosen goods (same goods name and SKU name): most goods first, then cheapest. */
	static JSONObject compare(JSONObject req, List<JSONObject> chosen)
	{
		Map<String, List<JSONObject>> offers = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : chosen)
		{
			for (Object g : list("goods"))
			{
				for (Object s : ((JSONObject)g).getJSONArray("skus"))
				{
					if (((JSONObject)g).getString("name").equals(c.getString("gdn")) && ((JSONObject)s).getString("name").equals(c.getString("skun"))
							&& CatalogApi.inCity(req, find("shops", "spid", ((JSONObject)g).getString("spid"))))
					{
						JSONObject v = view("", ((JSONObject)s).getString("skuid"), c.getIntValue("qut"), "");
						offers.computeIfAbsent(v.getString("spid"), k -> new ArrayList<JSONObject>()).add(v);
					}
				}
			}
		}
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> e : offers.entrySet())
		{
			shops.add(obj("spid", e.getKey(), "spn", find("shops", "spid", e.getKey()).getString("name"), "gmny", money(amount(e.getValue(), "")), "gdcnt", e.getValue().size(), "_gdlst", e.getValue()));
		}
		shops.sort((a, b) -> a.getIntValue("gdcnt") != b.getIntValue("gdcnt") ? b.getIntValue("gdcnt") - a.getIntValue("gdcnt") : Double.compare(a.getDoubleValue("gmny"), b.getDoubleValue("gmny")));
		return obj("_splst", shops);
	}

	static void register()
	{
		onMember("ShoppingCart/AddShoppingCart", (req, acc) -> {
			JSONObject refused = str(req, "pdn").isEmpty() ? fail("商品名称为空") : put(acc, req.getString("skuid"), str(req, "atid"), intOf(req, "qua", 1), true);
			return refused != null ? refused : ok("添加成功");
		});
		onMember("ShoppingCart/AddShoppingCart4SecKill", (req, acc) -> {
			if (seckill(str(req, "atid"), str(req, "skuid")) == null && str(req, "sku_atid").isEmpty())
			{
				// a goods of the seckill shop's list that is not on seckill itself: a plain line
				JSONObject refused = put(acc, req.getString("skuid"), "", intOf(req, "qua", 1), true);
				return refused != null ? refused : ok("添加成功");
			}
			int state = seckill(str(req, "atid"), str(req, "skuid")) == null ? 2 : CatalogApi.slotState(CatalogApi.slot(req.getString("atid")));
			JSONObject refused = state != 1 ? fail(state == 0 ? "秒杀尚未开始" : "秒杀活动已结束") : put(acc, req.getString("skuid"), req.getString("atid"), intOf(req, "qua", 1), true);
			return refused != null ? refused : ok("添加成功");
		});
		onMember("ShoppingCart/AddShoppingCart4CPM", (req, acc) -> {
			List<JSONObject> views = lines(req.getString("_gdlst"));
			for (JSONObject v : views == null ? new ArrayList<JSONObject>() : views)
			{
				JSONObject refused = put(acc, v.getString("skuid"), v.getString("atid"), v.getIntValue("qut"), true);
				if (refused != null)
				{
					return refused;
				}
			}
			return views == null || views.isEmpty() ? fail("商品不存在") : ok("添加成功");
		});
		onMember("ShoppingCart/EditShoppingCart", (req, acc) -> {
			JSONObject line = line(cart(acc), str(req, "scid"));
			int qut = intOf(req, "qua", 0);
			JSONObject[] now = line == null ? null : sku(line.getString("skuid")), to = sku(str(req, "skuid"));
			if (now == null || to == null || now[0] != to[0])
			{
				return fail("商品不存在");
			}
			JSONObject refused = qut < 1 ? fail("数量不能少于1") : stockFail(view("", to[1].getString("skuid"), qut, str(line, "atid")), qut);
			if (refused != null)
			{
				return refused;
			}
			line.put("skuid", to[1].getString("skuid"));
			line.put("qut", qut);
			return ok("修改成功");
		});
		onMember("ShoppingCart/EditShoppingCartV2", (req, acc) -> {
			JSONObject refused = put(acc, req.getString("skuid"), "", intOf(req, "qua", 0), false);
			return refused != null ? refused : ok(totals(acc, str(req, "spid")));
		});
		onMember("ShoppingCart/DelShoppingCart", (req, acc) -> {
			for (String scid : str(req, "scids").split(","))
			{
				cart(acc).remove(line(cart(acc), scid));
			}
			return ok("删除成功");
		});
		onMember("ShoppingCart/GetShoppingCartInfo4Simple", (req, acc) -> ok(obj("_gdlst", totals(acc, "").get("_gdlst"))));
		onMember("ShoppingCart/GetTotalMoney4Mert", (req, acc) -> ok(totals(acc, str(req, "spid"))));
		onMember("ShoppingCart/GetShoppingCartInfo", (req, acc) -> {
			JSONArray shops = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> e : byShop(views(cart(acc))).entrySet())
			{
				JSONObject shop = find("shops", "spid", e.getKey());
				double left = shop.getDoubleValue("minamt") - amount(e.getValue(), "");
				for (JSONObject v : e.getValue())
				{
					JSONObject[] gs = sku(v.getString("skuid"));
					JSONArray skus = new JSONArray();
					for (Object s : gs[0].getJSONArray("skus"))
					{
						JSONObject o = view("", ((JSONObject)s).getString("skuid"), 1, v.getString("atid"));
						skus.add(obj("skuid", o.getString("skuid"), "cp", o.getString("cp"), "mp", o.getString("pp"), "skun", o.getString("skun"), "stock", o.getIntValue("stock"), "unit", o.getString("unit")));
					}
					v.put("_skulst", skus);
				}
				shops.add(obj("spid", e.getKey(), "spn", shop.getString("name"), "prompt", left > 0 ? "还差" + money(left) + "元起送" : "满" + shop.getString("minamt") + "元起送",
						"_dtlst", deliveries(shop, ""), "_gdlst", e.getValue()));
			}
			return ok(obj("_sclst", shops));
		});
		onMember("ShoppingCart/GetShoppingCartBalanceInfo", (req, acc) -> {
			List<JSONObject> views = chosen(acc, str(req, "scids"));
			if (views == null)
			{
				return fail("购物车商品已变化，请刷新");
			}
			JSONObject d = balance(acc, views, req, options(req.getString("_cpidlst")));
			d.put("scids", req.getString("scids"));
			return ok(d);
		});
		onMember("ComparePrice/GetGoodsList", (req, acc) -> {
			List<JSONObject> views = lines(req.getString("_gdlst"));
			return views == null || views.isEmpty() ? fail("请先选择需要比价的商品") : ok(compare(req, views));
		});
		onMember("OrderBalance/GetBalanceInfo", (req, acc) -> {
			List<JSONObject> views = single(req);
			return views == null ? fail("商品不存在") : ok(balance(acc, views, req, new HashMap<String, JSONObject>()));
		});
		onMember("OrderBalance/GetBalanceInfo4CPM", (req, acc) -> {
			List<JSONObject> views = lines(req.getString("_gdlst"));
			return views == null || views.isEmpty() ? fail("商品不存在") : ok(balance(acc, views, req, new HashMap<String, JSONObject>()));
		});
	}
}
