/*
 * Wraps each server call of a shopping and ordering service in one method. Each method fills a new
 * HashMap of string form fields and passes it, with the caller's TaskCallback, to
 * BaseHttp.get(context).post. The target address is the static URL base plus a fixed endpoint
 * path. DataUtil keeps no fields, so nothing in it ties one method's call to another's. The login,
 * password-change and password-reset methods turn passwords into MD5 digests through MD5Util
 * before they enter the map. The only local side effect is GetAppIndexInfo saving the city through
 * ShareUtil.
 */
package com.quariren.mckn.http;

import android.app.Activity;

import com.quariren.mckn.util.MD5Util;
import com.quariren.mckn.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields, so a fresh instance at each call site behaves the same as a shared one.
 * Every method returns void, and a request's outcome reaches the caller only through the
 * TaskCallback handed on to BaseHttp.
 */
public class DataUtil {

	/**
	 * Base address for every request. Each method appends a path without a leading slash and
	 * relies on the trailing slash here, e.g. URL + "Order/CancelOrder". The field is public,
	 * static and not final, so reassigning it redirects all later requests from every instance.
	 */
	public static String URL = "https://www.mall-service.example/cbtx/service/";

	/**
	 *
	 * 获取首页信息
	 */
	public void GetAppIndexInfo(String city, TaskCallback callback,
								Activity context) {
		// The city is saved through ShareUtil before the request is built. The stored value
		// therefore changes even if the request later fails or the callback reports an error.
		ShareUtil.set("city", city);

		Map<String, String> params = new HashMap<String, String>();
		params.put("city", city);

		BaseHttp.get(context).post(URL + "Index/GetIndex4Restaurant", params,
				callback);

	}

	/**
	 *
	 * 获取商城的公共信息
	 */
	public void getConfig4App(String cid, TaskCallback callback,
							  Activity context) {
		// The cid argument travels under the form key "city", not "cid", and vt is fixed at "1".
		// Callers must pass whatever the server expects in its city field.
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", cid);
		params.put("vt", "1");
		BaseHttp.get(context).post(URL + "SysConfig/GetConfig4App", params,
				callback);
	}

	/**
	 * 获取角标图片列表
	 */
	public void GetCornerImgList(TaskCallback callback, Activity context) {
		// An empty map is still created and passed rather than null, here and in every other
		// method without arguments, so post always receives a map object.
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "SysConfig/GetCornerImgList", params,
				callback);

	}

	/**
	 * Sends only the account string as "acc". ResetPassword, RestRegister and Login later send a
	 * "code" field, and the first two send it next to the same "acc" key used here.
	 */
	public void GetIdentifyingCode(String acc, TaskCallback callback,
								   Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", acc);
		BaseHttp.get(context).post(URL + "Member/GetIdentifyingCode", params,
				callback);

	}

	public void GetRegIdentifyingCode(String acc, TaskCallback callback,
									  Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", acc);
		BaseHttp.get(context).post(URL + "Member/GetRegIdentifyingCode",
				params, callback);

	}

	/**
	 * Sends account, code, password and city as four form fields. Unlike Login, UpdatePassword and
	 * ResetPassword, this method puts pw into the map as passed in, without MD5Util, so the server
	 * receives exactly what the caller supplies.
	 */
	public void RestRegister(String acc, String code, String pw, String city,
							 TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", acc);
		params.put("code", code);
		params.put("pw", pw);
		params.put("city", city);
		BaseHttp.get(context).post(URL + "Member/RestRegister", params,
				callback);

	}

	public void UpdateInfo(String nik, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nik", nik);

		BaseHttp.get(context).post(URL + "Member/UpdateInfo", params, callback);
	}

	/**
	 * Both the old and the new password are hashed with MD5Util.MD5 before they are stored, so
	 * neither plain value is placed in the form. The server side can only compare digests.
	 */
	public void UpdatePassword(String opw, String npw, TaskCallback callback,
							   Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("opw", MD5Util.MD5(opw));
		params.put("npw", MD5Util.MD5(npw));

		BaseHttp.get(context).post(URL + "Member/UpdatePassword", params,
				callback);
	}

	/**
	 * Only the new password is hashed. The account and the code go as given, so they must match
	 * what an earlier code request produced for that same account.
	 */
	public void ResetPassword(String acc, String code, String npw,
							  TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", acc);
		params.put("code", code);
		params.put("npw", MD5Util.MD5(npw));

		BaseHttp.get(context).post(URL + "Member/ResetPassword", params,
				callback);

	}

	/**
	 * Logs in through the LoginV2 endpoint. The password is hashed with MD5Util, while mid and
	 * code pass through unchanged. The cid field is fixed in code rather than taken from an
	 * argument.
	 */
	public void Login(String acc, String pw, String mid, String code,
					  TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", acc);
		params.put("pw", MD5Util.MD5(pw));
		params.put("cid", "");
		params.put("mid", mid);
		params.put("code", code);

		BaseHttp.get(context).post(URL + "Member/LoginV2", params, callback);

	}

	public void CheckSidExist(String sid, TaskCallback callback,
							  Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);

		BaseHttp.get(context).post(URL + "Member/CheckSidExist", params,
				callback);
	}

	public void GetMemberInfo(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Member/GetMemberInfo", params,
				callback);
	}

	/**
	 * The session id is passed explicitly as "sid" here, whereas GetMemberInfo above sends no form
	 * fields at all.
	 */
	public void GetMemberUnReadNoticeCount(String sid, TaskCallback callback,
										   Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);

		BaseHttp.get(context).post(URL + "Member/GetMemberUnReadNoticeCount",
				params, callback);

	}

	public void GetAddressList(TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "MemberAddress/GetAddressList",
				params, callback);

	}

	/**
	 * Overload taking only the address id; Java picks it when three arguments are given. It sends
	 * just "aid" and posts to the path spelled "MemberAddress" with an uppercase M.
	 */
	public void SetDefaultAddress(String aid, TaskCallback callback,
								  Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("aid", aid);

		BaseHttp.get(context).post(URL + "MemberAddress/SetDefaultAddress",
				params, callback);

	}

	/**
	 * @param pes  收件人姓名
	 * @param pho  收件人电话
	 * @param ac   区域id
	 * @param an   区域名字
	 * @param addr 详细地址
	 */
	public void EditAddress(String objtp, String aid, String pes, String pho,
							String ac, String an, String addr, TaskCallback callback,
							Activity context) {
		// The form carries the address id (aid) plus recipient name (pes), phone (pho), area id
		// (ac), area name (an) and detailed address (addr), each copied from the argument of the
		// same name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("objtp", "1");
		params.put("aid", aid);
		params.put("pes", pes);
		params.put("ac", ac);
		params.put("pho", pho);
		params.put("an", an);
		params.put("addr", addr);

		BaseHttp.get(context).post(URL + "MemberAddress/EditAddress", params,
				callback);

	}

	public void DeleteAddress(String aid, TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);

		BaseHttp.get(context).post(URL + "MemberAddress/DeleteAddress", params,
				callback);

	}

	/**
	 * Overload that also takes a session id; Java picks it when four arguments are given. It sends
	 * both sid and aid and posts to the path spelled "memberAddress" with a lowercase m, so the
	 * two overloads do not use the same literal path.
	 */
	public void SetDefaultAddress(String sid, String aid, TaskCallback callback,
								  Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("sid", sid);
		params.put("aid", aid);

		BaseHttp.get(context).post(URL + "memberAddress/SetDefaultAddress",
				params, callback);

	}

	/**
	 * Sends the session id and the area together, on the same lowercase "memberAddress" path as
	 * the sid overload of SetDefaultAddress.
	 */
	public void GetDefaultAddress(String sid, String area,
								  TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("area", area);

		BaseHttp.get(context).post(URL + "memberAddress/GetDefaultAddress",
				params, callback);

	}

	/**
	 * The scanned text goes under the key "str", not "qrcode", and the endpoint is
	 * GetAbleScanInfo. Renaming the Java parameter therefore has no effect on the request.
	 */
	public void ScanQRCode(String qrcode, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("str", qrcode);

		BaseHttp.get(context).post(URL + "Member/GetAbleScanInfo", params,
				callback);

	}

	public void GetShopList4Type(String stpid, String seqtp, String pidx,
								 TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("stpid", stpid);
		params.put("seqtp", seqtp);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Merchant/GetShopList4Type", params,
				callback);

	}

	public void GetShopHome(String spid, String pidx, TaskCallback callback,
							Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		// Advertisements are requested only with the first page. pidx "1" gives hasad "1", while
		// "2" or any other text, even "01", gives "0". pidx must not be null, because equals is
		// called on it and would throw a NullPointerException before anything is sent.
		if (pidx.equals("1")) {
			params.put("hasad", "1");
		} else {
			params.put("hasad", "0");
		}

		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Merchant/GetShopHome", params,
				callback);
	}

	public void GetShopHomeV2(String spid, String pidx, TaskCallback callback,
							  Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		// Same first-page rule as GetShopHome: pidx "1" sends hasad "1" and pidx "3" sends hasad
		// "0". Only the endpoint path differs, ending in GetShopHomeV2.
		if (pidx.equals("1")) {
			params.put("hasad", "1");
		} else {
			params.put("hasad", "0");
		}

		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Merchant/GetShopHomeV2", params,
				callback);

	}

	public void GetShoppingCartInfo4Simple(TaskCallback callback,
										   Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(
				URL + "ShoppingCart/GetShoppingCartInfo4Simple", params,
				callback);

	}

	/**
	 * 获取 商家详情
	 */
	public void GetShopData(String spid, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		BaseHttp.get(context).post(URL + "Merchant/GetShopData", params,
				callback);

	}

	public void GetShopNotice(String spid, TaskCallback callback,
							  Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		BaseHttp.get(context).post(URL + "Merchant/GetShopNotice", params,
				callback);

	}

	/**
	 * 获得秒杀 时间段 信息
	 */
	public void GetTimeList4SecKill(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		BaseHttp.get(context).post(URL + "SecondKill/GetTimeList4SecKill",
				params, callback);

	}

	/**
	 * 根据秒杀的 活动id 获取 其下的 商品信息
	 */
	public void GetSecKillADList(String atid, String pidx,
								 TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("atid", atid);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "SecondKill/GetSecKillADList", params,
				callback);

	}

	/**
	 * Sends the same two fields as GetSecKillADList; only the endpoint path differs.
	 */
	public void GetSecKillADListV2(String atid, String pidx,
								   TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("atid", atid);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "SecondKill/GetSecKillADListV2",
				params, callback);

	}

	/**
	 * Although it returns a shop list, the path sits under SecondKill. All four fields go as
	 * given, with no page size added.
	 */
	public void GetShopList(String gdid, String pidx, String seqtp, String atid,
							TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("gdid", gdid);
		params.put("pidx", pidx);
		params.put("seqtp", seqtp);
		params.put("atid", atid);

		BaseHttp.get(context).post(URL + "SecondKill/GetShopList", params,
				callback);

	}

	/**
	 * 获取品牌列表
	 */

	public void GetBrandList(TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Brand/GetBrandList", params, callback);

	}

	/**
	 * 获取商家 分类名字列表
	 */

	public void GetSuperTypeList(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Type/GetSuperTypeList", params,
				callback);

	}

	/**
	 * 商品 一级分类
	 */

	public void GetTypeList(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Type/GetTypeList", params, callback);

	}

	/**
	 * 获取礼盒商品列表
	 */

	public void GetGiftBoxList(String seqtp, String pidx,
							   TaskCallback callback, Activity context) {

		// The method name lacks V2, but the request goes to GetGiftBoxListV2. The same holds for
		// GetSpecialGoodsList, GetRichShopList4Type and GetCouponList4Receive below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("seqtp", seqtp);
		params.put("pidx", pidx);

		BaseHttp.get(context)
				.post(URL + "Goods/GetGiftBoxListV2", params, callback);

	}

	public void GetSpecialGoodsList(String seqtp, String pidx,
									TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("seqtp", seqtp);
		params.put("pidx", pidx);

		BaseHttp.get(context)
				.post(URL + "Goods/GetSpecialGoodsListV2", params, callback);

	}

	public void GetRichShopList4Type(String seqtp, String pidx, String stpid,
									 TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("seqtp", seqtp);
		params.put("pidx", pidx);
		params.put("stpid", stpid);

		BaseHttp.get(context).post(
				URL + "Merchant/GetRichShopList4TypeV2", params, callback);

	}

	/**
	 * 获取优惠券列表
	 */

	public void GetCouponList4Receive(String pidx, TaskCallback callback,
									  Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pidx", pidx);

		BaseHttp.get(context).post(
				URL + "Coupons/GetCouponList4ReceiveV2", params, callback);

	}

	/**
	 * 优惠券 领取
	 */

	public void ReceiveCoupon(String cid, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);

		BaseHttp.get(context).post(URL + "Coupons/ReceiveCoupon", params,
				callback);

	}

	/**
	 * 获取 商家头部信息
	 */

	public void GetShopHead(String spid, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		BaseHttp.get(context).post(URL + "Merchant/GetShopHead", params,
				callback);

	}

	/**
	 * 设置商家收藏状态
	 */

	public void HasMark(String spid, String hasmk, TaskCallback callback,
						Activity context) {

		// hasmk carries the requested mark state for the shop. GoodsHasMark uses the same key with
		// gdid instead of spid and posts to the Goods path.
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);
		params.put("hasmk", hasmk);

		BaseHttp.get(context).post(URL + "Merchant/HasMark", params, callback);

	}

	/**
	 * 设置商品收藏状态
	 */

	public void GoodsHasMark(String gdid, String hasmk, TaskCallback callback,
							 Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gdid", gdid);
		params.put("hasmk", hasmk);

		BaseHttp.get(context).post(URL + "Goods/HasMark", params, callback);

	}

	/**
	 * 获取商品详情
	 */
	public void GetGoodsDetail(String gdid, TaskCallback callback,
							   Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gdid", gdid);

		// The method name has no V2 suffix, but the detail request goes to GetGoodsDetailV2.
		BaseHttp.get(context).post(URL + "Goods/GetGoodsDetailV2", params,
				callback);
	}

	/**
	 * 获取商家商品分类列表
	 */
	public void GetShopKey(String spid, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		BaseHttp.get(context).post(URL + "Merchant/GetShopKey", params,
				callback);

	}

	/**
	 * 具体品类列表
	 */

	public void GetTypeKey(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Type/GetTypeKey", params, callback);

	}

	/**
	 * 根据经纬度，获取区域名字
	 *
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */

	public void GetArea4LatLng(String lat, String lng, TaskCallback callback,
							   Activity context) {

		// Latitude and longitude are sent exactly as the caller formatted them; nothing here
		// parses or rounds them.
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", lat);
		params.put("lng", lng);

		BaseHttp.get(context).post(URL + "Map/GetArea4LatLng", params, callback);
	}

	public void GetCityList(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Map/GetCityList", params, callback);

	}

	/**
	 *
	 * 添加购物车（增添商品数量）
	 */

	public void AddShoppingCart(String atid, String id, String pdn,
								String skuid, String skun, String qua, TaskCallback callback,
								Activity context) {

		// The id argument is sent under the key "pdid", not "id". Each value goes in unchanged, so
		// the quantity string is whatever the caller built.
		Map<String, String> params = new HashMap<String, String>();
		// 所属活动id
		params.put("atid", atid);

		// 商品id
		params.put("pdid", id);

		// 商品名字
		params.put("pdn", pdn);

		// 商品skuid
		params.put("skuid", skuid);

		// 商品规格名字
		params.put("skun", skun);

		// 商品数量
		params.put("qua", qua);

		BaseHttp.get(context).post(URL + "ShoppingCart/AddShoppingCart",
				params, callback);
	}

	public void AddShoppingCart4SecKill(String skuid, String qua,
										String seck_skuid, String atid, String sku_atid,
										TaskCallback callback, Activity context) {

		// Carries both the ordinary skuid and seck_skuid, and both atid and sku_atid. The server
		// receives all five even when some are null, because HashMap accepts null values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("skuid", skuid);
		params.put("qua", qua);
		params.put("seck_skuid", seck_skuid);
		params.put("atid", atid);
		params.put("sku_atid", sku_atid);

		BaseHttp.get(context).post(
				URL + "ShoppingCart/AddShoppingCart4SecKill", params, callback);
	}

	public void GetBalanceInfo(String useint, String atid, String skuid,
							   String qut, String adid, String cpids, String paytp,
							   TaskCallback callback, Activity context) {
		// The quantity goes under "qut" here and in CreateOrder4SingleBuy, but under "qua" in the
		// cart methods. The keys must keep these exact spellings.
		Map<String, String> params = new HashMap<String, String>();
		params.put("atid", atid);
		params.put("useint", useint);
		params.put("skuid", skuid);
		params.put("qut", qut);
		params.put("adid", adid);
		params.put("cpids", cpids);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(URL + "OrderBalance/GetBalanceInfo", params,
				callback);

	}

	public void GetGoodsList4Type(String tpid, String isqn, String seqtp,
								  String pidx, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tpid", tpid); // 具体分类id
		params.put("isqn", isqn); // 是否季节
		params.put("seqtp", seqtp); // 排序
		// The page size is fixed at "10" here and in GetGoodsList4TieupSecKill. Every other paged
		// method in this class sends only pidx and leaves the size to the server.
		params.put("psize", "10");
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Goods/GetGoodsList4Type", params,
				callback);

	}

	public void GetGoodsList4TieupSecKill(String spid, String seqtp,
										  String pidx, TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		params.put("seqtp", seqtp);
		//加载十个
		params.put("psize", "10");
		params.put("pidx", pidx);

		BaseHttp.get(context).post(
				URL + "SecondKill/GetGoodsList4TieupSecKill", params, callback);

	}

	public void GetBrandDetail(String bgid, TaskCallback callback,
							   Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bgid", bgid);

		BaseHttp.get(context).post(URL + "Brand/GetBrandDetail", params,
				callback);
	}

	public void GetShoppingCartInfo(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "ShoppingCart/GetShoppingCartInfo",
				params, callback);

	}

	public void GetShoppingCartBalanceInfo(String ids, String adid,
										   String _cpidlst, String paytp, TaskCallback callback,
										   Activity context) {
		// The ids argument is sent under the key "scids". The coupon list goes under the literal
		// key "_cpidlst", leading underscore included.
		Map<String, String> params = new HashMap<String, String>();
		params.put("scids", ids);
		params.put("adid", adid);
		params.put("_cpidlst", _cpidlst);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(
				URL + "ShoppingCart/GetShoppingCartBalanceInfo", params,
				callback);

	}

	public void GetHotSearchList(TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Search/GetHotSearchList", params,
				callback);

	}

	public void GetTypeList4Merchant(String spid, TaskCallback callback,
									 Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		BaseHttp.get(context).post(URL + "Type/GetTypeList4Merchant", params,
				callback);

	}

	public void GetGoodsList4Merchant(String spid, String tpid, String pidx,
									  TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);
		params.put("tpid", tpid);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Goods/GetGoodsList4Merchant",
				params, callback);

	}

	public void GetGoodsList4Search(String spid, String seqtp, String sewd,
									String pidx, TaskCallback callback, Activity context) {
		// Sends the same four fields as GetMerchantList4Search; only the path tells the server
		// whether goods or merchants are searched.
		Map<String, String> params = new HashMap<String, String>();
		params.put("seqtp", seqtp);
		params.put("spid", spid);
		params.put("sewd", sewd);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Search/GetGoodsList4Search", params,
				callback);
	}

	public void GetMerchantList4Search(String spid, String seqtp, String sewd,
									   String pidx, TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("seqtp", seqtp);
		params.put("spid", spid);
		params.put("sewd", sewd);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Search/GetMerchantList4Search",
				params, callback);

	}

	public void GetEvaluateList(String gdid, String pidx,
								TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gdid", gdid);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Evaluate/GetEvaluateList", params,
				callback);
	}

	public void GetCouponsList(String ctp, String st, String pidx,
							   TaskCallback callback, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ctp", ctp);
		params.put("st", st);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Member/GetCouponsList", params,
				callback);

	}

	public void CreateOrder4ShoppingCart(String scids, String adid,
										 String _mgdlst, String paytp, TaskCallback callback,
										 Activity context) {
		// Uses the same "scids" and "adid" keys as GetShoppingCartBalanceInfo. It sends "_mgdlst"
		// instead of "_cpidlst", so the two requests do not carry the same set of fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("scids", scids);
		params.put("adid", adid);
		params.put("_mgdlst", _mgdlst);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(
				URL + "Order/CreateOrder4ShoppingCart", params, callback);

	}

	public void CreateOrder4SingleBuy(String atid, String skuid, String qut,
									  String adid, String cpids, String remark, String arvtime,
									  String invhed, String paytp, TaskCallback callback, Activity context) {
		// Sends nine fields taken directly from the arguments. A null argument becomes a null map
		// value, and how that is encoded is left to BaseHttp.
		Map<String, String> params = new HashMap<String, String>();
		params.put("atid", atid);
		params.put("skuid", skuid);
		params.put("qut", qut);
		params.put("adid", adid);
		params.put("remark", remark);
		params.put("cpids", cpids);
		params.put("arvtime", arvtime);
		params.put("invhed", invhed);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(URL + "Order/CreateOrder4SingleBuy",
				params, callback);

	}

	public void EditShoppingCart(String atid, String scid, String skuid,
								 String qua, TaskCallback callback, Activity context) {

		// Identifies the cart line by scid. EditShoppingCartV2 below instead sends shop, product
		// and seckill sku ids plus isnf, and no scid.
		Map<String, String> params = new HashMap<String, String>();

		params.put("scid", scid);
		params.put("skuid", skuid);
		params.put("qua", qua);
		params.put("atid", atid);

		BaseHttp.get(context).post(URL + "ShoppingCart/EditShoppingCart",
				params, callback);

	}

	public void EditShoppingCartV2(String seck_skuid, String spid, String pdid,
								   String skuid, String qua, String isnf, TaskCallback callback,
								   Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("seck_skuid", seck_skuid);
		params.put("spid", spid);
		params.put("pdid", pdid);
		params.put("skuid", skuid);
		params.put("qua", qua);
		params.put("isnf", isnf);

		BaseHttp.get(context).post(URL + "ShoppingCart/EditShoppingCartV2",
				params, callback);

	}

	public void DelShoppingCart(String scid, TaskCallback callback,
								Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		// A single scid is sent under the plural key "scids", the key also used by
		// GetShoppingCartBalanceInfo and CreateOrder4ShoppingCart.
		params.put("scids", scid);

		BaseHttp.get(context).post(URL + "ShoppingCart/DelShoppingCart",
				params, callback);

	}

	public void GetOrderList(String otp, String pidx, TaskCallback callback,
							 Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("otp", otp);
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Order/GetOrderList", params, callback);

	}

	public void GetMarkMerchantList(String pidx, TaskCallback callback,
									Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Member/GetMarkMerchantList", params,
				callback);

	}

	public void GetMarkGoodsList(String pidx, TaskCallback callback,
								 Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("pidx", pidx);

		BaseHttp.get(context).post(URL + "Member/GetMarkGoodsList", params,
				callback);

	}

	public void CancelOrder(String odcode, TaskCallback callback,
							Activity context) {
		// Orders are addressed by "odcode" here and in ConfirmReceipt, OrderPay, OrderDetail and
		// AddShoppingCart4Order. ApplyCustomer uses "odid" instead.
		Map<String, String> params = new HashMap<String, String>();
		params.put("odcode", odcode);

		BaseHttp.get(context).post(URL + "Order/CancelOrder", params, callback);

	}

	public void ConfirmReceipt(String odcode, TaskCallback callback,
							   Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("odcode", odcode);

		BaseHttp.get(context).post(URL + "Order/ConfirmReceipt", params,
				callback);

	}

	public void PayNotify(String odcodes, String rst, TaskCallback callback,
						  Activity context) {

		// Uses the plural key "odcodes" together with rst; no transformation is applied to either
		// value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("odcodes", odcodes);
		params.put("rst", rst);

		BaseHttp.get(context).post(URL + "Order/PayNotify", params, callback);
	}

	public void ApplyCustomer(String odid, String pmtp, String pmdesp,
							  TaskCallback callback, Activity context) {

		// Sends the order under "odid" rather than the "odcode" key the other order methods use,
		// along with pmtp and pmdesp as given.
		Map<String, String> params = new HashMap<String, String>();
		params.put("odid", odid);
		params.put("pmtp", pmtp);
		params.put("pmdesp", pmdesp);

		BaseHttp.get(context)
				.post(URL + "Order/ApplyCustomer", params, callback);

	}

	public void GetProblemTypeList(TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		BaseHttp.get(context).post(URL + "Order/GetProblemTypeList", params,
				callback);

	}

	public void OrderPay(String odcode, TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("odcode", odcode);

		BaseHttp.get(context).post(URL + "Order/OrderPay", params, callback);
	}

	public void OrderDetail(String odcode, TaskCallback callback,
							Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("odcode", odcode);

		BaseHttp.get(context).post(URL + "Order/OrderDetail", params, callback);

	}

	public void AddShoppingCart4Order(String odcode, TaskCallback callback,
									  Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("odcode", odcode);

		BaseHttp.get(context).post(URL + "ShoppingCart/AddShoppingCart4Order",
				params, callback);

	}

	public void GetAllList(TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();
		BaseHttp.get(context)
				.post(URL + "Area/GetAllList", params, callback);

	}

	/**
	 * 推送接口
	 *
	 * @param cid
	 *            设备id
	 */
	public void SaveDeviceInfo(String cid, String mid, TaskCallback callback,
							   Activity context) {

		// Here cid is the device id named in the doc comment; it is unrelated to the coupon id
		// sent as "cid" by ReceiveCoupon.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		// 客户端类型（1 安卓）
		params.put("at", "1");
		params.put("mid", mid);
		BaseHttp.get(context).post(URL + "Push/SaveDeviceInfo", params,
				callback);
	}

	public void GetGoodsList(String _gdlst, TaskCallback callback,
							 Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		// The "_gdlst" string is passed through untouched. GetBalanceInfo4CPM, AddShoppingCart4CPM
		// and CreateOrder4CPM send it under the same key.
		params.put("_gdlst", _gdlst);
		BaseHttp.get(context).post(URL + "ComparePrice/GetGoodsList", params,
				callback);

	}

	public void GetBalanceInfo4CPM(String _gdlst, String spid, String adid,
								   String cpids, String useint, String paytp, TaskCallback callback,
								   Activity context) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("_gdlst", _gdlst);
		params.put("spid", spid);
		params.put("adid", adid);
		params.put("cpids", cpids);
		params.put("useint", useint);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(
				URL + "OrderBalance/GetBalanceInfo4CPM", params, callback);

	}

	public void AddShoppingCart4CPM(String _gdlst, String spid,
									TaskCallback callback, Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("_gdlst", _gdlst);
		params.put("spid", spid);

		BaseHttp.get(context).post(
				URL + "ShoppingCart/AddShoppingCart4CPM", params, callback);

	}

	public void CreateOrder4CPM(String useint, String _gdlst, String spid,
								String adid, String cpids, String remark, String arvtime,
								String invhed, String paytp, TaskCallback callback, Activity context) {
		// Sends the same six fields as GetBalanceInfo4CPM, plus remark, arvtime and invhed.
		Map<String, String> params = new HashMap<String, String>();

		params.put("_gdlst", _gdlst);
		params.put("spid", spid);
		params.put("adid", adid);
		params.put("cpids", cpids);
		params.put("remark", remark);
		params.put("arvtime", arvtime);
		params.put("invhed", invhed);
		params.put("useint", useint);
		params.put("paytp", paytp);

		BaseHttp.get(context).post(URL + "Order/CreateOrder4CPM", params,
				callback);

	}

	/**
	 * 根据商家id获取目前进货总额
	 */
	public void GetTotalMoney4Purchase(Object id, TaskCallback taskCallback, Activity activity) {
		Map<String, String> params = new HashMap<String, String>();
		// A null id is stored as a null value. A non-null id that is not a String throws
		// ClassCastException here, before any request is made.
		params.put("spid", id == null ? null : (String) id);


		// The path ends in GetTotalMoney4Mert even though the method is named for purchases.
		BaseHttp.get(activity).post(URL + "ShoppingCart/GetTotalMoney4Mert", params, taskCallback);
	}

	/**
	 * 获取订单数量
	 */
	public void GetOrderList4Cnt(TaskCallback taskCallback, Activity activity) {
		// Sends no form fields, like the other argument-free methods.
		Map<String, String> params = new HashMap<String, String>();


		BaseHttp.get(activity).post(URL + "Order/GetOrderList4Cnt", params, taskCallback);
	}

	public void ToShare(String spid, TaskCallback taskCallback, Activity activity) {
		// The fixed vt value "1" here matches the one sent by getConfig4App; only spid varies per
		// call.
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", spid);

		//分享类型
		params.put("vt", "1");

		BaseHttp.get(activity).post(URL + "Share/ToShare", params, taskCallback);
	}

	/**
	 * 获取常购商品列表
	 */
	public void GetFrequentBuyGoodsList(TaskCallback callback,
										Activity context) {

		Map<String, String> params = new HashMap<String, String>();

		// The method says FrequentBuy, but the request goes to Index/GetFrequentGoodsList with an
		// empty form.
		BaseHttp.get(context).post(
				URL + "Index/GetFrequentGoodsList", params, callback);

	}

}
