// Part of the backend stand-in (see QuhaoServer): the bounties (悬赏) for bringing a merchant in and
// the accounts that take them on (揭榜): xuanshang/list, xuanshang/search, xuanshang/xuanshangjine,
// xuanshang/jiebang, xuanshang/myJiebang, xuanshang/ziliaoCheck, xuanshang/gerenziliao; and the
// petitions (请愿) for a merchant: qingyuan/list, qingyuan/search, qingyuan/faqi, qingyuan/detail,
// qingyuan/up, qingyuan/fangqi.
// A bounty is open (shang) until one taker's signing is approved. A taking goes Yijiebang (taken) →
// Yitijiao (merchant's papers sent, on the web) → Yishenhe (approved) or Butongguo (refused) →
// Yilingqian (the taker's bank data is in and the reward paid out).
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class XuanshangEndpoints {

	private static final String[] XUANSHANG = { "xsid", "mid", "aid", "cityCode", "shumu", "merchantName",
			"merchantAddress", "merchantContact", "userName", "userContact", "handled" };
	private static final String[] QINGYUAN = { "qyid", "aid", "userName", "merchantName", "merchantAddress",
			"description", "up", "created", "mid" };
	private static final String[] ZILIAO = { "name", "mobile", "shenfenzheng", "kahao", "kaihuhang" };

	private XuanshangEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// [XuanShangVO] of the city.
		server.on("xuanshang/list", req -> xuanshangs(store, req.param("cityCode", ""), ""));

		// [XuanShangVO] of the city whose merchant name or address holds the keyword.
		server.on("xuanshang/search", req -> xuanshangs(store, req.param("cityCode", ""), req.param("keyword", "").trim()));

		// JieBangDetailVO {mid, shumu, renshu (takers), shang (still open)}; empty when the merchant has no bounty.
		server.on("xuanshang/xuanshangjine", req -> {
			JSONObject x = store.find("xuanshangs", "mid", req.require("mid"));
			if (x == null) {
				return null;
			}
			JSONObject out = Store.pick(x, "mid", "shumu", "shang");
			Store.put(out, "renshu", store.findAll("jiebangs", "mid", x.optString("mid")).size());
			return out;
		});

		// Takes on the merchant's bounty: JieBangVO. HTTP 400 "yijiebang" when this account has already.
		server.on("xuanshang/jiebang", req -> {
			String mid = req.require("mid");
			String aid = req.require("aid");
			JSONObject x = store.require("xuanshangs", "mid", mid, "悬赏不存在");
			for (JSONObject j : store.findAll("jiebangs", "mid", mid)) {
				if (aid.equals(j.optString("aid"))) {
					throw new Fail("yijiebang");
				}
			}
			if (!x.optBoolean("shang")) {
				throw new Fail("悬赏已被其他人签约");
			}
			JSONObject j = new JSONObject();
			Store.put(j, "jbid", store.newId());
			Store.put(j, "mid", mid);
			Store.put(j, "aid", aid);
			Store.put(j, "xuanshangma", "XS" + store.newId());
			Store.put(j, "status", "Yijiebang");
			Store.put(j, "butongguoyuanyin", "");
			store.add("jiebangs", j);
			return jiebang(store, j);
		});

		// [JieBangVO] the account has taken on.
		server.on("xuanshang/myJiebang", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject j : store.findAll("jiebangs", "aid", req.require("aid"))) {
				out.put(jiebang(store, j));
			}
			return out;
		});

		// XuanshangPersonalInfoVO: the bank data given for that taking, key "true"; key "false" when none yet.
		server.on("xuanshang/ziliaoCheck", req -> {
			JSONObject j = taking(store, req.require("aid"), "mid", req.require("mid"));
			JSONObject ziliao = j == null ? null : j.optJSONObject("ziliao");
			if (ziliao == null) {
				return error("false", "还没有填写资料");
			}
			JSONObject out = Store.pick(ziliao, ZILIAO);
			Store.put(out, "key", "true");
			Store.put(out, "cause", "");
			Store.put(out, "kaihuhangdizhi", "");
			return out;
		});

		// The taker's name and bank data for an approved taking (by its code): the reward is paid, Yilingqian.
		server.on("xuanshang/gerenziliao", req -> {
			JSONObject j = taking(store, req.require("aid"), "xuanshangma", req.require("xuanshangma"));
			if (j == null) {
				return error("false", "悬赏码不对");
			}
			if (!"Yishenhe".equals(j.optString("status"))) {
				return error("false", "还没有通过审核，不能领赏");
			}
			JSONObject ziliao = new JSONObject();
			for (String field : ZILIAO) {
				Store.put(ziliao, field, req.require(field));
			}
			Store.put(j, "ziliao", ziliao);
			Store.put(j, "status", "Yilingqian");
			return error("true", "");
		});

		// [QingyuanVO] of the city, the most upvoted first.
		server.on("qingyuan/list", req -> qingyuans(store, req.param("cityCode", ""), ""));

		// [QingyuanVO] of the city whose merchant name or address holds the keyword.
		server.on("qingyuan/search", req -> qingyuans(store, req.param("cityCode", ""), req.param("keyword", "").trim()));

		// Files a petition for a merchant (mid only when the merchant is known): {key, cause}.
		server.on("qingyuan/faqi", req -> {
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "账号不存在");
			JSONObject q = new JSONObject();
			Store.put(q, "qyid", store.newId());
			Store.put(q, "aid", aid);
			for (String field : new String[] { "userName", "merchantName", "merchantAddress", "description" }) {
				Store.put(q, field, req.require(field));
			}
			Store.put(q, "mid", req.param("mid", ""));
			Store.put(q, "cityCode", req.param("cityCode", ""));
			Store.put(q, "up", 0);
			Store.put(q, "voters", new JSONArray());
			Store.put(q, "status", "active");
			Store.put(q, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("qingyuans", q);
			return error("true", "");
		});

		// QingyuanVO; empty when there is no such petition.
		server.on("qingyuan/detail", req -> {
			JSONObject q = store.find("qingyuans", "qyid", req.require("qyid"));
			return q == null ? null : Store.pick(q, QINGYUAN);
		});

		// One upvote per account: {key "true"}, or key "false" with the cause.
		server.on("qingyuan/up", req -> {
			JSONObject q = store.find("qingyuans", "qyid", req.require("qyid"));
			if (q == null) {
				return error("false", "该请愿不存在了");
			}
			String aid = req.require("aid");
			JSONArray voters = q.optJSONArray("voters");
			if (voters == null) {
				voters = new JSONArray();
				Store.put(q, "voters", voters);
			}
			for (int i = 0; i < voters.length(); i++) {
				if (aid.equals(voters.optString(i))) {
					return error("false", "亲，你已经顶过了");
				}
			}
			voters.put(aid);
			Store.put(q, "up", q.optInt("up") + 1);
			return error("true", "");
		});

		// Withdraws a petition (it leaves the lists): {key, cause}.
		server.on("qingyuan/fangqi", req -> {
			JSONObject q = store.find("qingyuans", "qyid", req.require("qyid"));
			if (q == null) {
				return error("false", "该请愿不存在了");
			}
			Store.put(q, "status", "fangqi");
			return error("true", "");
		});
	}

	private static JSONArray xuanshangs(Store store, String cityCode, String keyword) {
		JSONArray out = new JSONArray();
		for (JSONObject x : store.all("xuanshangs")) {
			if ((cityCode.isEmpty() || cityCode.equals(x.optString("cityCode")))
					&& (x.optString("merchantName").contains(keyword) || x.optString("merchantAddress").contains(keyword))) {
				out.put(Store.pick(x, XUANSHANG));
			}
		}
		return out;
	}

	private static JSONArray qingyuans(Store store, String cityCode, String keyword) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject q : store.findAll("qingyuans", "status", "active")) {
			if ((cityCode.isEmpty() || cityCode.equals(q.optString("cityCode")))
					&& (q.optString("merchantName").contains(keyword) || q.optString("merchantAddress").contains(keyword))) {
				found.add(q);
			}
		}
		found.sort((a, b) -> b.optInt("up") - a.optInt("up"));
		JSONArray out = new JSONArray();
		for (JSONObject q : found) {
			out.put(Store.pick(q, QINGYUAN));
		}
		return out;
	}

	/** The account's taking whose field has that value, or null. */
	private static JSONObject taking(Store store, String aid, String field, String value) {
		for (JSONObject j : store.findAll("jiebangs", field, value)) {
			if (aid.equals(j.optString("aid"))) {
				return j;
			}
		}
		return null;
	}

	/** JieBangVO: the taking with its bounty's merchant, amount, openness and the number of rival takers. */
	private static JSONObject jiebang(Store store, JSONObject j) {
		JSONObject out = Store.pick(j, "jbid", "mid", "aid", "xuanshangma", "status", "butongguoyuanyin");
		JSONObject x = store.find("xuanshangs", "mid", j.optString("mid"));
		if (x != null) {
			Store.put(out, "shangShumu", x.optString("shumu"));
			Store.put(out, "merchantName", x.optString("merchantName"));
			Store.put(out, "merchantAddress", x.optString("merchantAddress"));
			Store.put(out, "shang", x.optBoolean("shang"));
		}
		Store.put(out, "renshu", store.findAll("jiebangs", "mid", j.optString("mid")).size() - 1);
		return out;
	}

	private static JSONObject error(String key, String cause) {
		JSONObject o = new JSONObject();
		Store.put(o, "key", key);
		Store.put(o, "cause", cause);
		return o;
	}
}
