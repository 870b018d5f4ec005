package mall;

import static mall.MallServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** Catalog endpoints of the mall stand-in (see MallServer): home, config, cities, types, shops, goods, brands, seckill, search, reviews. */
class CatalogApi
{
	/** Page size where the app sends no psize. */
	static final int PAGE = 5;
	/** Marked shops and goods, per account. */
	static final Map<String, Set<String>> shopMarks = new HashMap<String, Set<String>>(), goodsMarks = new HashMap<String, Set<String>>();
	/** Seckill slots lie at whole hours around the start of the server: seed "from"/"to" are hours from then. */
	static final long HOUR0 = System.currentTimeMillis() / 3600000 * 3600000;

	static void register()
	{
		on("SysConfig/GetConfig4App", req -> {
			JSONObject c = seed.getJSONObject("config"), d = new JSONObject(true);
			d.put("rsurl", c.getString("ad").isEmpty() ? "" : img(c.getString("ad")));
			d.put("rst", c.getString("adsec"));
			d.put("about", page(c.getString("about")));
			d.put("servicetel", c.getString("servicetel"));
			d.put("hurl", page(c.getString("guide")));
			d.put("protocol", page(c.getString("protocol")));
			return ok(d);
		});
		on("SysConfig/GetCornerImgList", req -> ok(obj("_clst", map(all("corners"), r -> obj("code", r.get("code"), "url", img(r.getString("img")))))));
		on("Map/GetCityList", req -> ok(obj("_alst", map(all("cities"), r -> obj("ac", r.get("cid"), "an", r.get("name"), "msg", r.get("msg"))))));
		on("Map/GetArea4LatLng", req -> {
			double lat, lng;
			try
			{
				lat = Double.parseDouble(req.getString("lat"));
				lng = Double.parseDouble(req.getString("lng"));
			}
			catch (Exception e)
			{
				return fail("定位失败");
			}
			JSONObject near = rows("cities", r -> "1".equals(r.get("open"))).stream().min(Comparator.comparingDouble(r -> Math.hypot(r.getDoubleValue("lat") - lat, r.getDoubleValue("lng") - lng))).get();
			return ok(obj("ac", near.get("cid"), "an", near.get("name")));
		});
		on("Index/GetIndex4Restaurant", req -> {
			JSONObject city = find("cities", "cid", req.getString("city"));
			if (city != null && !"1".equals(city.get("open")))
			{
				return fail(city.getString("msg"));
			}
			JSONObject d = new JSONObject(true), hot = (JSONObject)list("hots").get(0);
			d.put("_sead", obj("spid", "", "sewd", hot.get("word"), "setp", hot.get("tp")));
			List<JSONObject> types = rows("stypes", t -> !shops(req, s -> t.get("stid").equals(s.get("stpid"))).isEmpty());
			d.put("_stlst", map(types, t -> obj("stid", t.get("stid"), "stn", t.get("name"), "stseq", String.valueOf(types.indexOf(t) + 1), "stpic", img(t.getString("img")))));
			d.put("_adlst", map(rows("ads", a -> "".equals(a.get("shop")) && ("0".equals(a.get("tp")) || inCity(req, shop("1".equals(a.get("tp")) ? a.getString("target") : goods(a.getString("target")).getString("spid"))))), a -> ad(a, "adpic")));
			d.put("_aclst", map(all("acts"), a -> obj("acn", a.get("name"), "actp", a.get("actp"), "acpic", img(a.getString("img")))));
			d.put("_bralst", map(all("brands"), CatalogApi::brand));
			return ok(d);
		});
		on("Type/GetTypeList", req -> ok(obj("_tplst", map(rows("gtypes", t -> "".equals(t.get("parent"))), t -> obj("tpid", t.get("tpid"), "tpn", t.get("name"),
				"_stplst", map(rows("gtypes", s -> t.get("tpid").equals(s.get("parent"))), s -> obj("tpid", s.get("tpid"), "tpn", s.get("name"), "tpurl", img(s.getString("img")))))))));
		on("Type/GetSuperTypeList", req -> ok(obj("_ulst", map(rows("gtypes", t -> "".equals(t.get("parent"))), t -> obj("tpid", t.get("tpid"), "tpn", t.get("name"))))));
		on("Type/GetTypeKey", req -> ok(seed.getJSONObject("config").getString("typekey")));
		// shop lists
		Handler shopsOfType = req -> sortedPage(req, "_splst", map(shops(req, s -> s.get("stpid").equals(req.getString("stpid"))), CatalogApi::shopRow), PAGE);
		on("Merchant/GetShopList4Type", shopsOfType);
		on("Merchant/GetRichShopList4TypeV2", shopsOfType);
		on("Merchant/GetShopHead", req -> {
			JSONObject s = shop(req.getString("spid"));
			if (s == null)
			{
				return fail("店铺不存在");
			}
			JSONObject d = shopRow(s);
			d.put("sptel", s.get("tel"));
			d.put("devfee", money(s.get("fee")));
			d.put("hasmk", marked(shopMarks, req, s.getString("spid")));
			return ok(d);
		});
		on("Merchant/GetShopHomeV2", req -> {
			String spid = req.getString("spid");
			List<JSONObject> goods = map(rows("goods", g -> spid.equals(g.get("spid"))), CatalogApi::goodsRow);
			JSONObject d = paged(new JSONObject(true), "_gdlst", goods, req, Math.max(1, goods.size()));
			if ("1".equals(req.getString("hasad")))
			{
				d.put("_adlst", map(rows("ads", a -> spid.equals(a.get("shop"))), a -> ad(a, "adp")));
			}
			return ok(d);
		});
		on("Merchant/GetShopNotice", req -> {
			JSONObject s = shop(req.getString("spid"));
			return s == null ? fail("店铺不存在") : ok(obj("_eplst", map(s.getJSONArray("eps"), e -> obj("eps", e)), "rtu", s.get("rtu"), "dam", s.get("dam"), "dpm", s.get("dpm")));
		});
		on("Type/GetTypeList4Merchant", req -> {
			Set<String> tpids = new LinkedHashSet<String>();
			rows("goods", g -> g.get("spid").equals(req.getString("spid"))).forEach(g -> tpids.add(g.getString("tpid")));
			return ok(obj("_tplst", map(new ArrayList<String>(tpids), t -> obj("tpid", t, "tpn", find("gtypes", "tpid", t).get("name")))));
		});
		on("Merchant/HasMark", req -> mark(shopMarks, req, req.getString("spid"), shop(req.getString("spid"))));
		on("Goods/HasMark", req -> mark(goodsMarks, req, req.getString("gdid"), goods(req.getString("gdid"))));
		// goods
		on("Goods/GetGoodsDetailV2", req -> {
			JSONObject g = goods(req.getString("gdid"));
			if (g == null)
			{
				return fail("商品不存在");
			}
			JSONObject row = goodsRow(g), s = shop(g.getString("spid")), d = new JSONObject(true);
			List<Object> pics = g.containsKey("imgs") ? g.getJSONArray("imgs") : List.of(g.get("img"));
			d.put("_rplst", map(pics, p -> obj("rpurl", img((String)p))));
			d.put("_skulst", row.get("_skulst"));
			d.put("_sublst", row.getOrDefault("_sublst", new JSONArray()));
			String at = g.getString("ats") + (rows("seckills", k -> k.get("gdid").equals(g.get("gdid")) && slotState(slot(k.getString("atid"))) < 2).isEmpty() ? "" : "1");
			d.put("_gdi", obj("spid", g.get("spid"), "gdn", g.get("name"), "desc", g.get("desc"), "stock", row.get("stock"), "cp", row.get("cp"), "unit", row.get("unit"), "svol", row.get("svol"),
					"hasmk", marked(goodsMarks, req, g.getString("gdid")), "sptel", s.get("tel"), "at", at.isEmpty() ? "0" : at, "gpurl", row.get("gpurl"), "despu", page("detail")));
			return ok(d);
		});
		on("Goods/GetGoodsList4Type", req -> {
			String tpid = req.getString("tpid");
			List<JSONObject> goods = goodsIn(req, g -> tpid.equals(g.get("tpid")) || tpid.equals(find("gtypes", "tpid", g.get("tpid")).get("parent")));
			// a goods in a seckill that has not ended is listed as one (ats "1"), with the slot and its state
			for (JSONObject r : goods)
			{
				for (JSONObject k : rows("seckills", k -> k.get("gdid").equals(r.get("gdid")) && slotState(slot(k.getString("atid"))) < 2))
				{
					int state = slotState(slot(k.getString("atid")));
					r.putAll(obj("ats", "1", "atid", k.get("atid"), "state", state == 0 ? "0" : k.getIntValue("stock") <= 0 ? "3" : "1"));
				}
			}
			return sortedPage(req, "_gdlst", goods, 10);
		});
		on("Goods/GetGoodsList4Merchant", req -> {
			String tpid = req.getString("tpid");
			List<JSONObject> goods = map(rows("goods", g -> g.get("spid").equals(req.getString("spid")) && (tpid == null || tpid.isEmpty() || tpid.equals(g.get("tpid")))), CatalogApi::goodsRow);
			// a shop's goods come 5 a page
			return ok(paged(new JSONObject(true), "_gdlst", goods, req, 5));
		});
		// the activity lists are short: 3 special goods, 2 gift boxes a page
		on("Goods/GetSpecialGoodsListV2", req -> sortedPage(req, "_gdlst", goodsIn(req, g -> "2".equals(g.get("ats"))), 3));
		on("Goods/GetGiftBoxListV2", req -> sortedPage(req, "_gdlst", goodsIn(req, g -> "3".equals(g.get("ats"))), 2));
		on("Index/GetFrequentGoodsList", req -> {
			String acc = member(req);
			if (acc == null)
			{
				return relogin();
			}
			// the goods the member ordered most often first, then the best sellers of the city
			Map<String, Integer> times = new HashMap<String, Integer>();
			for (JSONObject o : OrderApi.of(acc))
			{
				for (JSONObject line : objs(o.getJSONArray("_gdlst")))
				{
					times.merge(line.getString("gdid"), 1, Integer::sum);
				}
			}
			List<JSONObject> goods = goodsIn(req, g -> true);
			goods.sort(Comparator.comparingInt((JSONObject r) -> times.getOrDefault(r.getString("gdid"), 0)).thenComparingDouble(r -> r.getDoubleValue("svol")).reversed());
			return ok(obj("_gdlst", goods.subList(0, Math.min(10, goods.size()))));
		});
		// brands
		on("Brand/GetBrandList", req -> ok(paged(new JSONObject(true), "_bralst", map(all("brands"), CatalogApi::brand), req, 10)));
		on("Brand/GetBrandDetail", req -> {
			JSONObject b = find("brands", "braid", req.getString("bgid"));
			if (b == null)
			{
				return fail("品牌不存在");
			}
			List<JSONObject> sold = map(goodsIn(req, g -> b.get("braid").equals(g.get("brand"))), r -> {
				JSONObject s = shop(r.getString("spid")), row = shopRow(s);
				row.put("addr", s.get("addr"));
				for (String k : new String[] { "gdid", "cp", "pp", "unit", "svol", "ats" })
				{
					row.put(k, r.get(k));
				}
				return row;
			});
			return ok(obj("_splst", sold, "_bgi", obj("bgn", b.get("name"), "intrd", b.get("intro"), "gp", b.get("gp"), "spec", b.get("spec"),
					"ws", b.getString("ws").isEmpty() ? "" : page(b.getString("ws")), "gpurl", img(b.getString("img")), "_rdlst", map(b.getJSONArray("tags"), t -> obj("rdn", t)))));
		});
		// seckill
		on("SecondKill/GetTimeList4SecKill", req -> ok(obj("_tlst", map(all("slots"), t -> obj("atid", t.get("atid"), "atn", new SimpleDateFormat("HH:mm").format(at(t, "from")) + "场",
				"st", time(at(t, "from")), "et", time(at(t, "to")), "state", String.valueOf(slotState(t)))))));
		on("SecondKill/GetSecKillADListV2", req -> {
			JSONObject slot = slot(req.getString("atid"));
			if (slot == null)
			{
				return fail("活动不存在");
			}
			List<JSONObject> kills = map(rows("seckills", k -> slot.get("atid").equals(k.get("atid")) && inCity(req, shop(goods(k.getString("gdid")).getString("spid")))), k -> {
				JSONObject g = goodsRow(goods(k.getString("gdid"))), sku = sku(k.getString("skuid"));
				int state = slotState(slot);
				return obj("stpn", g.get("stpn"), "tpn", g.get("tpn"), "gdid", g.get("gdid"), "gpurl", g.get("gpurl"), "gdn", g.get("gdn"), "skuid", k.get("sekid"), "spec", sku.get("name"),
						"cp", money(k.get("price")), "unit", sku.get("unit"), "pp", money(sku.get("price")), "svol", g.get("svol"),
						"state", state == 0 ? "0" : state == 2 ? "4" : k.getIntValue("stock") <= 0 ? "3" : "1");
			});
			return ok(paged(new JSONObject(true), "_sadlst", kills, req, 2));
		});
		on("SecondKill/GetShopList", req -> sortedPage(req, "_splst", map(rows("seckills", k -> k.get("atid").equals(req.getString("atid")) && k.get("gdid").equals(req.getString("gdid"))), k -> {
			JSONObject row = shopRow(shop(goods(k.getString("gdid")).getString("spid")));
			row.put("stock", k.getString("stock"));
			return row;
		}), PAGE));
		// the shop's goods; one on seckill in a running slot comes as ats "1" with the slot's atid
		on("SecondKill/GetGoodsList4TieupSecKill", req -> sortedPage(req, "_gdlst", map(goodsIn(req, g -> g.get("spid").equals(req.getString("spid"))), r -> {
			for (JSONObject k : rows("seckills", k -> k.get("gdid").equals(r.get("gdid")) && slotState(slot(k.getString("atid"))) == 1))
			{
				r.put("ats", "1");
				r.put("atid", k.get("atid"));
			}
			return r;
		}), 10));
		// search and reviews
		on("Search/GetHotSearchList", req -> ok(obj("_hslst", map(all("hots"), h -> obj("sewd", h.get("word"), "setp", h.get("tp"))))));
		on("Search/GetGoodsList4Search", req -> {
			String spid = req.getString("spid"), w = word(req);
			return sortedPage(req, "_gdlst", goodsIn(req, g -> (spid == null || spid.isEmpty() || spid.equals("-1") || spid.equals(g.get("spid")))
					&& (g.getString("name") + g.get("spec") + type(g).get("name")).contains(w)), PAGE);
		});
		on("Search/GetMerchantList4Search", req -> {
			String w = word(req);
			return sortedPage(req, "_splst", map(shops(req, s -> (s.getString("name") + find("stypes", "stid", s.get("stpid")).get("name")).contains(w)
					|| !rows("goods", g -> g.get("spid").equals(s.get("spid")) && g.getString("name").contains(w)).isEmpty()), CatalogApi::shopRow), PAGE);
		});
		on("Evaluate/GetEvaluateList", req -> ok(paged(new JSONObject(true), "_rvlst", map(rows("reviews", r -> r.get("gdid").equals(req.getString("gdid"))), r -> obj("rvc", r.get("text"),
				"rvs", r.getString("score"), "rvtime", r.get("time"), "usern", r.get("user"), "userc", r.get("sku"), "userp", img(r.getString("avatar")),
				"_rpiclst", map(r.getJSONArray("imgs"), p -> obj("rpurl", img((String)p))))), req, 10)));
	}

	/** The shops that the account has marked (spids, latest first), for Member/GetMarkMerchantList. */
	static List<String> markedShops(String acc)
	{
		List<String> ids = new ArrayList<String>(shopMarks.getOrDefault(acc, new LinkedHashSet<String>()));
		java.util.Collections.reverse(ids);
		return ids;
	}

	// ---- rows as the app reads them ----

	/** A shop list row (all values strings). */
	static JSONObject shopRow(JSONObject s)
	{
		List<JSONObject> goods = rows("goods", g -> g.get("spid").equals(s.get("spid")));
		Set<String> ats = new LinkedHashSet<String>();
		int vol = 0;
		for (JSONObject g : goods)
		{
			vol += g.getIntValue("svol");
			if (!g.getString("ats").isEmpty())
			{
				ats.add(g.getString("ats"));
			}
		}
		return obj("status", "1", "spid", s.get("spid"), "apurl", img(s.getString("logo")), "spn", s.get("name"), "spdis", s.getString("dis"), "spdisu", "km",
				"spaddr", s.get("addr"), "gtol", String.valueOf(goods.size()), "tolvol", String.valueOf(vol), "ats", String.join(",", ats), "spcre", s.getString("score"),
				"devmny", money(s.get("minamt")), "stpn", find("stypes", "stid", s.get("stpid")).get("name"),
				"_plst", map(goods.subList(0, Math.min(3, goods.size())), g -> obj("pn", g.get("name"))));
	}

	/** A goods list row: prices of the first SKU, all values strings but the SKUs' stock. */
	static JSONObject goodsRow(JSONObject g)
	{
		JSONArray skus = g.getJSONArray("skus");
		JSONObject first = skus.getJSONObject(0), type = type(g);
		int stock = 0;
		for (int i = 0; i < skus.size(); i++)
		{
			stock += skus.getJSONObject(i).getIntValue("stock");
		}
		JSONObject row = obj("gdid", g.get("gdid"), "spid", g.get("spid"), "gpurl", img(g.getString("img")), "gdn", g.get("name"), "spec", g.get("spec"), "spn", g.get("spec"),
				"cp", money(first.get("price")), "pp", money(first.get("oprice")), "unit", first.get("unit"), "skun", first.get("name"), "svol", g.getString("svol"), "gdcre", g.getString("score"),
				"ats", g.get("ats"), "atid", "", "state", stock > 0 ? "1" : "3", "stock", String.valueOf(stock), "isout", stock > 0 ? "0" : "1",
				"stpn", find("gtypes", "tpid", type.get("parent")).get("name"), "tpn", type.get("name"),
				"_skulst", map(objs(skus), k -> obj("skuid", k.get("skuid"), "cp", money(k.get("price")), "mp", money(k.get("oprice")), "skun", k.get("name"),
						"stock", k.getIntValue("stock"), "unit", k.get("unit"))));
		if (g.containsKey("sub"))
		{
			row.put("_sublst", map(objs(g.getJSONArray("sub")), b -> obj("bgdid", b.get("gdid"), "bgdn", goods(b.getString("gdid")).get("name"), "qut", b.getString("qut"))));
		}
		return row;
	}

	static JSONObject brand(JSONObject b)
	{
		return obj("braid", b.get("braid"), "bran", b.get("name"), "brapic", img(b.getString("img")), "ats", b.get("ats"));
	}

	/** A banner: "0" web page, "1" shop, "2" goods; the image under picKey. */
	static JSONObject ad(JSONObject a, String picKey)
	{
		String tp = a.getString("tp");
		return obj("adid", a.get("adid"), "adn", a.get("name"), "adtp", tp, picKey, img(a.getString("img")),
				tp.equals("0") ? "adurl" : tp.equals("1") ? "adsid" : "adgid", tp.equals("0") ? page(a.getString("target")) : a.get("target"));
	}

	// ---- filter, sort, page ----

	static List<JSONObject> rows(String seedKey, Predicate<JSONObject> keep)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : all(seedKey))
		{
			if (keep.test(o))
			{
				out.add(o);
			}
		}
		return out;
	}

	static List<JSONObject> all(String seedKey)
	{
		return objs(list(seedKey));
	}

	static List<JSONObject> objs(JSONArray a)
	{
		return a.toJavaList(JSONObject.class);
	}

	static <T> List<JSONObject> map(List<T> in, Function<? super T, JSONObject> f)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (T t : in)
		{
			out.add(f.apply(t));
		}
		return out;
	}

	/** A seed city given by the request limits shops to it; without one, all shops count. */
	static boolean inCity(JSONObject req, JSONObject shop)
	{
		return shop != null && (find("cities", "cid", req.getString("city")) == null || shop.get("city").equals(req.getString("city")));
	}

	static List<JSONObject> shops(JSONObject req, Predicate<JSONObject> keep)
	{
		return rows("shops", s -> inCity(req, s) && keep.test(s));
	}

	/** Goods rows of the shops in the request's city. */
	static List<JSONObject> goodsIn(JSONObject req, Predicate<JSONObject> keep)
	{
		return map(rows("goods", g -> inCity(req, shop(g.getString("spid"))) && keep.test(g)), CatalogApi::goodsRow);
	}

	/**
	 * Sorts rows by the request's seqtp (the tabs send "12", "22", "31"): "12" by sales, "22" by price (goods) or distance (shops), lowest first,
	 * "31" by score; then answers one page of them.
	 */
	static JSONObject sortedPage(JSONObject req, String listKey, List<JSONObject> rows, int size)
	{
		boolean shops = listKey.equals("_splst");
		String seqtp = String.valueOf(req.getString("seqtp"));
		String key = seqtp.equals("12") ? (shops ? "tolvol" : "svol") : seqtp.equals("22") ? (shops ? "spdis" : "cp") : seqtp.equals("31") ? (shops ? "spcre" : "gdcre") : null;
		if (key != null)
		{
			Comparator<JSONObject> by = Comparator.comparingDouble(r -> r.getDoubleValue(key));
			rows.sort(seqtp.equals("22") ? by : by.reversed());
		}
		return ok(paged(new JSONObject(true), listKey, rows, req, size));
	}

	// ---- seed look-ups and small values ----

	static JSONObject shop(String spid)
	{
		return find("shops", "spid", spid);
	}

	static JSONObject goods(String gdid)
	{
		return find("goods", "gdid", gdid);
	}

	static JSONObject type(JSONObject goods)
	{
		return find("gtypes", "tpid", goods.get("tpid"));
	}

	static JSONObject sku(String skuid)
	{
		for (JSONObject g : all("goods"))
		{
			for (JSONObject k : objs(g.getJSONArray("skus")))
			{
				if (k.get("skuid").equals(skuid))
				{
					return k;
				}
			}
		}
		return null;
	}

	static JSONObject slot(String atid)
	{
		return find("slots", "atid", atid);
	}

	static Date at(JSONObject slot, String key)
	{
		return new Date(HOUR0 + slot.getLongValue(key) * 3600000);
	}

	/** 0 not started, 1 running, 2 ended. */
	static int slotState(JSONObject slot)
	{
		Date now = new Date();
		return now.before(at(slot, "from")) ? 0 : now.after(at(slot, "to")) ? 2 : 1;
	}

	static String time(Date d)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String word(JSONObject req)
	{
		return req.getString("sewd") == null ? "" : req.getString("sewd").trim();
	}

	static String marked(Map<String, Set<String>> marks, JSONObject req, String id)
	{
		String acc = member(req);
		return acc != null && marks.getOrDefault(acc, new LinkedHashSet<String>()).contains(id) ? "1" : "0";
	}

	/** Sets or clears a member's mark ("hasmk" "1"/"0") on a seed row. */
	static JSONObject mark(Map<String, Set<String>> marks, JSONObject req, String id, JSONObject row)
	{
		String acc = member(req);
		if (acc == null)
		{
			return relogin();
		}
		if (row == null)
		{
			return fail("关注对象不存在");
		}
		Set<String> set = marks.computeIfAbsent(acc, a -> new LinkedHashSet<String>());
		set.remove(id);
		if ("1".equals(req.getString("hasmk")))
		{
			set.add(id);
		}
		return ok("1".equals(req.getString("hasmk")) ? "关注成功" : "取消成功");
	}
}
