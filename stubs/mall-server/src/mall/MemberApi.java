package mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static mall.MallServer.*;

/** Endpoints of the mall stand-in (see MallServer): sign-in, member info, coupons, addresses and areas. */
class MemberApi
{
	interface MemberHandler
	{
		JSONObject handle(JSONObject req, String acc) throws Exception;
	}

	/** A member-only endpoint: without a valid sid it answers relogin(). */
	static void onMember(String path, MemberHandler handler)
	{
		on(path, req -> {
			String acc = member(req);
			return acc == null ? relogin() : handler.handle(req, acc);
		});
	}

	/** The string value of key, "" when absent. */
	static String str(JSONObject o, String key)
	{
		String s = o == null ? null : o.getString(key);
		return s == null ? "" : s;
	}

	/** Today plus the given days, as yyyy-MM-dd. */
	static String day(int plus)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The rows of a seed list whose key equals value. */
	static List<JSONObject> rows(String seedKey, String key, String value)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : list(seedKey))
		{
			if (value.equals(((JSONObject)o).getString(key)))
			{
				rows.add((JSONObject)o);
			}
		}
		return rows;
	}

	static JSONObject account(String acc)
	{
		return find("members", "acc", acc);
	}

	/** The member's coupons of type ctp ("" any) in state st ("" any; 0 unused, 1 used, 2 expired), as the coupon lists show them. */
	static List<JSONObject> coupons(String acc, String ctp, String st)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : account(acc).getJSONArray("cps"))
		{
			JSONObject mine = (JSONObject)o, c = find("coupons", "cid", mine.getString("cid"));
			int state = mine.getIntValue("st") == 0 && mine.getString("et").compareTo(day(0)) < 0 ? 2 : mine.getIntValue("st");
			if ((ctp.isEmpty() || ctp.equals(c.getString("ctp"))) && (st.isEmpty() || st.equals(String.valueOf(state))))
			{
				rows.add(obj("cid", c.getString("cid"), "cn", c.getString("cn"), "den", c.getIntValue("mny"), "cl", c.getIntValue("cl"), "bt", mine.getString("bt"),
						"et", mine.getString("et"), "st", state, "cptp", c.getIntValue("ctp"), "spid", str(c, "spid"), "brand", str(c, "brand")));
			}
		}
		return rows;
	}

	/** The member's unused coupons that a shop's order of the given goods amount can take. */
	static JSONArray usable(String acc, String spid, double amount)
	{
		JSONArray rows = new JSONArray();
		for (JSONObject c : coupons(acc, "", "0"))
		{
			if ((c.getString("spid").isEmpty() || c.getString("spid").equals(spid)) && c.getIntValue("cl") <= amount)
			{
				rows.add(c);
			}
		}
		return rows;
	}

	/** Marks the member's coupons of the comma-joined ids used. */
	static void useCoupons(String acc, String cpids)
	{
		for (Object o : account(acc).getJSONArray("cps"))
		{
			if (("," + cpids + ",").contains("," + ((JSONObject)o).getString("cid") + ","))
			{
				((JSONObject)o).put("st", 1);
			}
		}
	}

	/** The member's address aid, or the default one when aid is "", or null. */
	static JSONObject address(String acc, String aid)
	{
		JSONObject pick = null;
		for (JSONObject a : rows("addresses", "acc", acc))
		{
			if (aid.isEmpty() ? pick == null && "1".equals(a.getString("chk")) || "1".equals(a.getString("def")) : aid.equals(a.getString("aid")))
			{
				pick = a;
			}
		}
		return pick;
	}

	/** The receiver block of a quote: the chosen or default address, empty when there is none. */
	static JSONObject receiver(String acc, String aid)
	{
		JSONObject a = address(acc, aid);
		return a == null ? obj("aid", "", "pes", "", "pho", "", "addr", "") : obj("aid", a.getString("aid"), "pes", a.getString("pes"), "pho", a.getString("pho"), "addr", a.getString("an") + a.getString("addr"));
	}

	static void register()
	{
		on("Member/LoginV2", req -> {
			JSONObject m = account(str(req, "acc"));
			if (m == null)
			{
				return fail("账号不存在");
			}
			if (!m.getString("pw").equalsIgnoreCase(str(req, "pw")))
			{
				return fail("密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, m.getString("acc"));
			return ok(obj("sid", sid, "acc", m.getString("acc"), "nik", m.getString("nik")));
		});
		onMember("Member/GetMemberInfo", (req, acc) -> {
			JSONObject m = account(acc);
			return ok(obj("img", img(m.getString("img")), "nik", m.getString("nik"), "acc", acc, "cre", m.getString("cre"),
					"copn", String.valueOf(coupons(acc, "", "0").size()), "mkn", String.valueOf(CatalogApi.markedShops(acc).size()), "points", m.getString("points")));
		});
		onMember("Member/UpdateInfo", (req, acc) -> {
			account(acc).put("nik", str(req, "nik"));
			return ok("修改成功");
		});
		onMember("Member/UpdatePassword", (req, acc) -> {
			JSONObject m = account(acc);
			if (!m.getString("pw").equalsIgnoreCase(str(req, "opw")))
			{
				return fail("原密码错误");
			}
			m.put("pw", str(req, "npw"));
			return ok("修改成功");
		});
		onMember("Member/GetCouponsList", (req, acc) -> ok(paged(new JSONObject(true), "_clst", coupons(acc, str(req, "ctp"), str(req, "st")), req, 10)));
		onMember("Member/GetMarkMerchantList", (req, acc) -> {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (Object spid : CatalogApi.markedShops(acc))
			{
				shops.add(CatalogApi.shopRow(find("shops", "spid", spid)));
			}
			return ok(paged(new JSONObject(true), "_splst", shops, req, 10));
		});
		on("Coupons/GetCouponList4ReceiveV2", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : list("coupons"))
			{
				JSONObject c = (JSONObject)o;
				rows.add(obj("cid", c.getString("cid"), "mny", c.getString("mny"), "cl", c.getString("cl"), "cln", c.getString("cln"), "day", c.getString("day"),
						"et", c.getString("et"), "ctp", c.getString("ctp"), "isnew", c.getString("isnew")));
			}
			return ok(paged(new JSONObject(true), "_cplst", rows, req, 10));
		});
		onMember("Coupons/ReceiveCoupon", (req, acc) -> {
			JSONObject c = find("coupons", "cid", str(req, "cid"));
			JSONArray mine = account(acc).getJSONArray("cps");
			if (c == null)
			{
				return fail("优惠券不存在");
			}
			for (Object o : mine)
			{
				if (c.getString("cid").equals(((JSONObject)o).getString("cid")))
				{
					return fail("您已领取过该优惠券");
				}
			}
			if ("1".equals(c.getString("isnew")) && OrderApi.count(acc) > 0)
			{
				return fail("该优惠券仅限新用户领取");
			}
			String et = day(c.getIntValue("day"));
			mine.add(obj("cid", c.getString("cid"), "bt", day(0), "et", et.compareTo(c.getString("et")) < 0 ? et : c.getString("et"), "st", 0));
			return ok("领取成功");
		});
		onMember("MemberAddress/GetAddressList", (req, acc) -> {
			JSONArray ok = new JSONArray(), waiting = new JSONArray();
			for (JSONObject a : rows("addresses", "acc", acc))
			{
				("1".equals(a.getString("chk")) ? ok : waiting).add(obj("aid", a.getString("aid"), "pes", a.getString("pes"), "pho", a.getString("pho"),
						"addr", a.getString("addr"), "an", a.getString("an"), "ac", a.getString("ac"), "def", a.getString("def")));
			}
			return ok(obj("_ulst", ok, "_uulst", waiting));
		});
		onMember("MemberAddress/SetDefaultAddress", (req, acc) -> {
			if (str(req, "aid").isEmpty() || address(acc, req.getString("aid")) == null)
			{
				return fail("地址不存在");
			}
			for (JSONObject a : rows("addresses", "acc", acc))
			{
				a.put("def", a.getString("aid").equals(req.getString("aid")) ? "1" : "0");
			}
			return ok("设置成功");
		});
		onMember("MemberAddress/EditAddress", (req, acc) -> {
			if (str(req, "pes").isEmpty() || str(req, "pho").isEmpty() || str(req, "addr").isEmpty() || str(req, "ac").isEmpty())
			{
				return fail("请填写完整的收货信息");
			}
			JSONObject a = str(req, "aid").isEmpty() ? null : address(acc, req.getString("aid"));
			if (a == null)
			{
				int next = 1;
				for (Object o : list("addresses"))
				{
					next = Math.max(next, ((JSONObject)o).getIntValue("aid") + 1);
				}
				a = obj("aid", String.valueOf(next), "acc", acc, "def", rows("addresses", "acc", acc).isEmpty() ? "1" : "0", "chk", "1");
				list("addresses").add(a);
			}
			for (String key : new String[] {"pes", "pho", "ac", "an", "addr"})
			{
				a.put(key, str(req, key));
			}
			return ok(a.getString("aid"));
		});
		onMember("MemberAddress/DeleteAddress", (req, acc) -> {
			JSONObject a = str(req, "aid").isEmpty() ? null : address(acc, req.getString("aid"));
			if (a == null)
			{
				return fail("地址不存在");
			}
			list("addresses").remove(a);
			List<JSONObject> left = rows("addresses", "acc", acc);
			if ("1".equals(a.getString("def")) && !left.isEmpty())
			{
				left.get(0).put("def", "1");
			}
			return ok("删除成功");
		});
		on("Area/GetAllList", req -> ok(obj("_alst", list("areas"))));
	}
}
