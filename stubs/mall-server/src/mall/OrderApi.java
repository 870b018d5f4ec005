package mall;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static mall.MallServer.*;
import static mall.MemberApi.*;

/** Endpoints of the mall stand-in (see MallServer): creating orders, the pay result and the order list. */
class OrderApi
{
	static final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Order states: 1 unpaid, 2 paid, 3 cash on delivery. */
	static final String[] STATES = {"", "待付款", "已付款", "货到付款"};
	private static int seq;

	static List<JSONObject> of(String acc)
	{
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders)
		{
			if (o.getString("acc").equals(acc))
			{
				mine.add(0, o);
			}
		}
		return mine;
	}

	static int count(String acc)
	{
		return of(acc).size();
	}

	/**
	 * Creates one order per shop of the balance of these lines (opts per shop, else req: cpids, useint, dtid, remark, arvtime, invhed):
	 * checks the address, the shops' minimum amounts and the stock, then takes the stock, the coupons and the points.
	 */
	static JSONObject create(String acc, List<JSONObject> views, JSONObject req, Map<String, JSONObject> opts) throws Exception
	{
		if (views == null || views.isEmpty())
		{
			return fail("商品不存在");
		}
		JSONObject d = CartApi.balance(acc, views, req, opts), m = account(acc);
		if (d.getJSONObject("_adi").getString("aid").isEmpty())
		{
			return fail("请选择收货地址");
		}
		Map<String, Integer> need = new HashMap<String, Integer>();
		for (JSONObject v : views)
		{
			if (need.merge(v.getString("skuid") + "/" + v.getString("atid"), v.getIntValue("qut"), Integer::sum) > v.getIntValue("stock"))
			{
				return fail(v.getString("gdn") + "库存不足");
			}
		}
		for (Object o : d.getJSONArray("_mgdlst"))
		{
			JSONObject mg = (JSONObject)o, shop = find("shops", "spid", mg.getString("spid"));
			if (mg.getDoubleValue("gdmny") < shop.getDoubleValue("minamt"))
			{
				return fail(mg.getString("spn") + "未满" + shop.getString("minamt") + "元起送");
			}
		}
		for (JSONObject v : views)
		{
			JSONObject k = CartApi.seckill(v.getString("atid"), v.getString("skuid")), s = k != null ? k : CartApi.sku(v.getString("skuid"))[1];
			s.put("stock", s.getIntValue("stock") - v.getIntValue("qut"));
		}
		String paytp = d.getString("paytp"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		StringBuilder codes = new StringBuilder();
		double sum = 0;
		for (Object o : d.getJSONArray("_mgdlst"))
		{
			JSONObject mg = (JSONObject)o, opt = opts.getOrDefault(mg.getString("spid"), req);
			useCoupons(acc, mg.getString("cpids"));
			m.put("points", m.getIntValue("points") - (int)Math.round(mg.getDoubleValue("intmny") * 100));
			String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq), st = "1".equals(paytp) ? "3" : "1";
			orders.add(obj("odcd", code, "acc", acc, "odtime", time, "spid", mg.getString("spid"), "spn", mg.getString("spn"), "gdtol", mg.getString("gdtol"), "tolmny", mg.getString("tolmny"),
					"paytp", paytp, "st", st, "stn", STATES[Integer.parseInt(st)], "payrst", "", "remark", str(opt, "remark"), "arvtime", str(opt, "arvtime"), "invhed", str(opt, "invhed"),
					"dtn", mg.getString("dtn"), "_adi", d.get("_adi"), "_gdlst", mg.get("_gdlst")));
			codes.append(codes.length() > 0 ? "," : "").append(code);
			sum += mg.getDoubleValue("tolmny");
		}
		String nons = md5(codes + time).substring(0, 16), tsp = String.valueOf(System.currentTimeMillis() / 1000);
		return ok(obj("odcds", codes.toString(), "odcd", codes.toString(),
				"ali_pm", "out_trade_no=\"" + codes + "\"&subject=\"" + d.getJSONObject("_mgdi").getString("spn") + "\"&total_fee=\"" + money(sum) + "\"",
				"wx_pm", obj("appid", "YOUR_WX_APP_ID", "partid", "1900000109", "ppid", "wx" + codes.toString().replace(",", ""), "nons", nons, "tsp", tsp, "pag", "Sign=WXPay",
						"sign", md5(codes + nons + tsp).toUpperCase())));
	}

	static String md5(String s) throws Exception
	{
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	static void register()
	{
		onMember("Order/CreateOrder4ShoppingCart", (req, acc) -> {
			List<JSONObject> views = CartApi.chosen(acc, str(req, "scids"));
			JSONObject answer = views == null ? fail("购物车商品已变化，请刷新") : create(acc, views, req, CartApi.options(req.getString("_mgdlst")));
			for (String scid : answer.getIntValue("result") == 0 ? str(req, "scids").split(",") : new String[0])
			{
				CartApi.cart(acc).remove(CartApi.line(CartApi.cart(acc), scid));
			}
			return answer;
		});
		onMember("Order/CreateOrder4SingleBuy", (req, acc) -> create(acc, CartApi.single(req), req, new HashMap<String, JSONObject>()));
		onMember("Order/CreateOrder4CPM", (req, acc) -> create(acc, CartApi.lines(req.getString("_gdlst")), req, new HashMap<String, JSONObject>()));
		onMember("Order/PayNotify", (req, acc) -> {
			int n = 0;
			for (JSONObject o : of(acc))
			{
				if (("," + str(req, "odcodes") + ",").contains("," + o.getString("odcd") + ","))
				{
					o.put("payrst", str(req, "rst"));
					o.put("st", "0".equals(req.getString("rst")) && "1".equals(o.getString("st")) ? "2" : o.getString("st"));
					o.put("stn", STATES[o.getIntValue("st")]);
					n++;
				}
			}
			return n == 0 ? fail("订单不存在") : ok("");
		});
		onMember("Order/GetOrderList", (req, acc) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : of(acc))
			{
				if (str(req, "otp").isEmpty() || "0".equals(req.getString("otp")) || req.getString("otp").equals(o.getString("st")))
				{
					JSONObject row = new JSONObject(true);
					row.putAll(o);
					row.remove("acc");
					rows.add(row);
				}
			}
			return ok(paged(new JSONObject(true), "_odlst", rows, req, 10));
		});
	}
}
