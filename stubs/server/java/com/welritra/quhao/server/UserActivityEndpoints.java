// Part of the backend stand-in (see QuhaoServer): user activities and the discover tab:
// the lists (useractivity/userActivityList, finfActivityByType, moreHotActivity, hotActivityClick,
// findUserActivity, myActivity, myAttenedActivity), an activity with its attendees and
// latest comments (attendDetails), creating (addUserActivity1, addUserActivityImage,
// deleteUserActivity), editing (edit) and cancelling (cancel) one, signing up (check,
// attendForAPP) and paying for a sign-up (weixinPayForApp, tradeVerify), the comments
// (liuyan/userActivityLiuyanListPage, liuyan/createOne) and the lucky-draw prizes (game/jiangxiang).
// The hot groups themselves (useractivity/hotActivity) are served by HomeEndpoints, the count of
// new activities (useractivity/findCount) by MainTabEndpoints.
// A sign-up ("signups": uaaid, uaid, aid, name, mobile, status) is YICANJIA for a free activity and
// WEIZHIFU for a paid one until it is paid (YIZHIFU); only YICANJIA / YIZHIFU ones are attendees.
// Nothing here pays a sign-up: WeChat Pay and Alipay are stand-ins that never pay.
package com.welritra.quhao.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserActivityEndpoints {

	/** The UserActivityVO fields of a stored activity. */
	private static final String[] FIELDS = { "uaid", "cityCode", "cityName", "type", "aid", "faqiren", "title",
			"picture", "starttime", "address", "huodongshuoming", "feiyongshuoming", "imageShow", "zixun",
			"renshulimit", "gongkai", "finished", "canceled", "mid", "zhifu", "money" };

	private static final int PAGE_SIZE = 10;

	private UserActivityEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// [UserActivityVO], 10 a page: the city's public activities, newest first.
		server.on("useractivity/userActivityList", req -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : listed(store)) {
				if (a.optString("cityCode").equals(req.param("cityCode", ""))) {
					found.add(a);
				}
			}
			return page(store, found, req);
		});

		// [UserActivityVO], 10 a page: the public activities of one type (jucan, huodong, ktv, yundong).
		server.on("useractivity/finfActivityByType", req -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : listed(store)) {
				if (a.optString("type").equals(req.param("type", ""))) {
					found.add(a);
				}
			}
			return page(store, found, req);
		});

		// [UserActivityVO], 10 a page: the public activities not yet finished, most attendees first.
		server.on("useractivity/moreHotActivity", req -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : listed(store)) {
				if (!a.optBoolean("finished")) {
					found.add(a);
				}
			}
			Collections.sort(found, (x, y) -> attenders(store, y).size() - attenders(store, x).size());
			return page(store, found, req);
		});

		// [UserActivityVO]: the activities of one hot group (hhaid = its id) that are not cancelled.
		server.on("useractivity/hotActivityClick", req -> {
			JSONObject group = store.require("hotActivities", "id", req.require("hhaid"), "热门活动不存在");
			JSONArray uaids = group.optJSONArray("uaidList");
			JSONArray out = new JSONArray();
			for (int i = 0; uaids != null && i < uaids.length(); i++) {
				JSONObject a = store.find("userActivities", "uaid", uaids.optString(i));
				if (a != null && !a.optBoolean("canceled")) {
					out.put(vo(store, a));
				}
			}
			return out;
		});

		// [UserActivityVO]: the public activities whose title or address holds the name.
		server.on("useractivity/findUserActivity", req -> {
			String name = req.param("name", "").trim();
			JSONArray out = new JSONArray();
			for (JSONObject a : listed(store)) {
				if (!name.isEmpty() && (a.optString("title").contains(name) || a.optString("address").contains(name))) {
					out.put(vo(store, a));
				}
			}
			return out;
		});

		// [UserActivityVO] (10 a page when a page is given): the activities the account published,
		// cancelled ones too, newest first.
		server.on("useractivity/myActivity", req -> {
			List<JSONObject> found = newestFirst(store.findAll("userActivities", "aid", req.require("aid")));
			return page(store, found, req);
		});

		// [UserActivityVO] (10 a page when a page is given): the activities the account signed up for,
		// paid or not, newest sign-up first.
		server.on("useractivity/myAttenedActivity", req -> {
			List<JSONObject> signups = store.findAll("signups", "aid", req.require("aid"));
			Collections.reverse(signups);
			Collections.sort(signups, (x, y) -> y.optString("created").compareTo(x.optString("created")));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : signups) {
				JSONObject a = store.find("userActivities", "uaid", s.optString("uaid"));
				if (a != null) {
					found.add(a);
				}
			}
			return page(store, found, req);
		});

		// UserActivityVO with list (the attendees) and liuyanlist (the 5 newest comments); 404 when
		// there is no such activity.
		server.on("useractivity/attendDetails", req -> {
			JSONObject a = store.find("userActivities", "uaid", req.param("uaid", ""));
			if (a == null) {
				throw new Fail(404, "活动不存在");
			}
			JSONObject out = vo(store, a);
			JSONArray list = new JSONArray();
			for (JSONObject s : attenders(store, a)) {
				JSONObject account = store.find("accounts", "accountId", s.optString("aid"));
				JSONObject attender = Store.pick(s, "name", "mobile", "aid");
				Store.put(attender, "userImage", account == null ? "" : account.optString("userImage"));
				list.put(attender);
			}
			Store.put(out, "list", list);
			List<JSONObject> liuyans = liuyans(store, a.optString("uaid"));
			Store.put(out, "liuyanlist", new JSONArray(liuyans.subList(0, Math.min(5, liuyans.size()))));
			return out;
		});

		// ErrorVO: key "true" = not signed up yet; YICANJIA / YIZHIFU = in; WEIZHIFU = signed up but
		// unpaid, cause "uaaid_mobile_name".
		server.on("useractivity/check", req -> {
			JSONObject s = signup(store, req.require("aid"), req.require("uaid"));
			if (s == null) {
				return error("true", "");
			}
			String status = s.optString("status");
			if ("WEIZHIFU".equals(status)) {
				return error(status, s.optString("uaaid") + "_" + s.optString("mobile") + "_" + s.optString("name"));
			}
			return error(status, "亲，您已经报名过了");
		});

		// Signs the account up (aid, uaid, nickname, mobile). ErrorVO: a free activity answers key
		// "true"; a paid one WEIZHIFU with the sign-up's uaaid (the trade number to pay) as cause, also
		// when the account already has an unpaid sign-up there. Refused (key and a cause to show):
		// already in, cancelled or finished, full.
		server.on("useractivity/attendForAPP", req -> {
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "用户不存在");
			JSONObject a = store.require("userActivities", "uaid", req.require("uaid"), "活动不存在");
			JSONObject s = signup(store, aid, a.optString("uaid"));
			if (s != null) {
				if ("WEIZHIFU".equals(s.optString("status"))) {
					return error("WEIZHIFU", s.optString("uaaid"));
				}
				return error(s.optString("status"), "亲，您已经报名过了");
			}
			if (a.optBoolean("canceled") || a.optBoolean("finished")) {
				return error("false", "亲，该活动已经结束了");
			}
			int limit = a.optInt("renshulimit");
			if (limit > 0 && attenders(store, a).size() >= limit) {
				return error("FULL", "亲，报名人数已满");
			}
			boolean zhifu = a.optBoolean("zhifu");
			s = new JSONObject();
			Store.put(s, "uaaid", store.newId());
			Store.put(s, "uaid", a.optString("uaid"));
			Store.put(s, "aid", aid);
			Store.put(s, "name", req.require("nickname"));
			Store.put(s, "mobile", req.require("mobile"));
			Store.put(s, "status", zhifu ? "WEIZHIFU" : "YICANJIA");
			Store.put(s, "money", a.optDouble("money", 0));
			Store.put(s, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("signups", s);
			return zhifu ? error("WEIZHIFU", s.optString("uaaid")) : error("true", "报名成功");
		});

		// WXPaySignResultVO: a WeChat prepay order for an unpaid sign-up (out_trade_no = its uaaid),
		// kept on the sign-up; "false" when there is no unpaid sign-up of that number.
		server.on("useractivity/weixinPayForApp", req -> {
			JSONObject s = store.find("signups", "uaaid", req.param("out_trade_no", ""));
			if (s == null || !"WEIZHIFU".equals(s.optString("status"))) {
				return "false";
			}
			String noncestr = store.newId();
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String prepayid = "wx" + s.optString("uaaid") + noncestr;
			Store.put(s, "prepayid", prepayid);
			JSONObject out = new JSONObject();
			Store.put(out, "appId", "");
			Store.put(out, "noncestr", noncestr);
			Store.put(out, "prepayid", prepayid);
			Store.put(out, "paySign", Integer.toHexString((prepayid + noncestr + timestamp).hashCode()));
			Store.put(out, "signtype", "MD5");
			Store.put(out, "timestamp", timestamp);
			Store.put(out, "packageStr", "Sign=WXPay");
			Store.put(out, "tradeid", s.optString("uaaid"));
			return out;
		});

		// ErrorVO: key "true" when the sign-up of that trade number (out_trade_no) is paid, else "false".
		server.on("useractivity/tradeVerify", req -> {
			JSONObject s = store.find("signups", "uaaid", req.param("out_trade_no", ""));
			if (s == null) {
				return "false";
			}
			return "YIZHIFU".equals(s.optString("status")) ? error("true", "已支付") : error("false", "未支付");
		});

		// Creates an activity (multipart: cityCode, cityName, type, aid, faqiren, title, starttime in
		// epoch ms, address, huodongshuoming, feiyongshuoming, zixun, mid, renshulimit, gongkai, zhifu,
		// money; "picture" names the file part of its picture). A uaid of the account's own activity
		// updates that one instead. Answers the activity.
		server.on("useractivity/addUserActivity1", req -> {
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "用户不存在");
			JSONObject a = store.find("userActivities", "uaid", req.param("uaid", ""));
			if (a == null || !aid.equals(a.optString("aid"))) {
				a = new JSONObject();
				Store.put(a, "uaid", store.newId());
				Store.put(a, "aid", aid);
				Store.put(a, "imageShow", "");
				Store.put(a, "finished", false);
				Store.put(a, "canceled", false);
				Store.put(a, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
				store.add("userActivities", a);
			}
			for (String field : new String[] { "cityCode", "cityName", "type", "faqiren", "title", "address",
					"huodongshuoming" }) {
				Store.put(a, field, req.require(field));
			}
			Store.put(a, "starttime", starttime(req.require("starttime")));
			Store.put(a, "feiyongshuoming", req.param("feiyongshuoming", ""));
			Store.put(a, "zixun", req.param("zixun", ""));
			Store.put(a, "mid", req.param("mid", ""));
			settings(a, req);
			Upload picture = req.files.get(req.param("picture", ""));
			Store.put(a, "picture", picture == null ? "" : store.saveFile(picture));
			return vo(store, a);
		});

		// Keeps an image for an activity's description (multipart: uaid, may be empty for a new one;
		// "image" names the file part). Answers {uaid, imageShow} with the image's url.
		server.on("useractivity/addUserActivityImage", req -> {
			Upload image = req.files.get(req.param("image", ""));
			if (image == null) {
				throw new Fail("缺少图片");
			}
			JSONObject out = new JSONObject();
			Store.put(out, "uaid", req.param("uaid", ""));
			Store.put(out, "imageShow", store.saveFile(image));
			return out;
		});

		// Deletes an activity nobody has signed up for (the creation screen left without creating).
		server.on("useractivity/deleteUserActivity", req -> {
			JSONObject a = store.find("userActivities", "uaid", req.require("uaid"));
			if (a != null && store.findAll("signups", "uaid", a.optString("uaid")).isEmpty()) {
				store.remove("userActivities", a);
			}
			return "true";
		});

		// Changes an activity (form: uaid, starttime in epoch ms, address, huodongshuoming,
		// feiyongshuoming, renshulimit, zhifu, money, gongkai, mid). Answers the activity.
		server.on("useractivity/edit", req -> {
			JSONObject a = store.require("userActivities", "uaid", req.require("uaid"), "活动不存在");
			if (a.optBoolean("canceled")) {
				throw new Fail("活动已取消");
			}
			Store.put(a, "starttime", starttime(req.require("starttime")));
			Store.put(a, "address", req.require("address"));
			Store.put(a, "huodongshuoming", req.require("huodongshuoming"));
			Store.put(a, "feiyongshuoming", req.param("feiyongshuoming", ""));
			Store.put(a, "mid", req.param("mid", ""));
			settings(a, req);
			return vo(store, a);
		});

		// Cancels an activity.
		server.on("useractivity/cancel", req -> {
			JSONObject a = store.require("userActivities", "uaid", req.require("uaid"), "活动不存在");
			Store.put(a, "canceled", true);
			return "true";
		});

		// UserActivityLiuyanListVO {key, cause, liuyans}: one page (10) of an activity's comments,
		// newest first. key success; noresult = no comment at all; error1 = no more pages; error = no
		// activity named.
		server.on("liuyan/userActivityLiuyanListPage", req -> {
			JSONObject out = new JSONObject();
			String externalId = req.param("externalId", "");
			if (externalId.isEmpty()) {
				Store.put(out, "key", "error");
				return out;
			}
			int page = Math.max(1, req.intParam("page", 1));
			List<JSONObject> all = liuyans(store, externalId);
			int from = (page - 1) * PAGE_SIZE;
			if (from >= all.size()) {
				Store.put(out, "key", page == 1 ? "noresult" : "error1");
				return out;
			}
			Store.put(out, "key", "success");
			Store.put(out, "liuyans", new JSONArray(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
			return out;
		});

		// Writes a comment on an activity (externalId, externalType, type, aid, content), or a reply
		// when huifuLiuyanId / huifuId name the comment and its writer ("1" = none). Answers the
		// LiuyanVO with key "success".
		server.on("liuyan/createOne", req -> {
			JSONObject writer = store.require("accounts", "accountId", req.require("aid"), "用户不存在");
			String externalId = req.require("externalId");
			store.require("userActivities", "uaid", externalId, "活动不存在");
			String huifuId = req.param("huifuId", "1");
			JSONObject replied = "1".equals(huifuId) ? null : store.find("accounts", "accountId", huifuId);
			JSONObject l = new JSONObject();
			Store.put(l, "id", store.newId());
			Store.put(l, "externalId", externalId);
			Store.put(l, "externalType", req.param("externalType", "yonghuhuodong"));
			Store.put(l, "huifuLiuyanId", req.param("huifuLiuyanId", "1"));
			Store.put(l, "aid", writer.optString("accountId"));
			Store.put(l, "aNickname", writer.optString("nickname"));
			Store.put(l, "aImg", writer.optString("userImage"));
			Store.put(l, "huifuId", replied == null ? "1" : huifuId);
			Store.put(l, "huifuNickname", replied == null ? "" : replied.optString("nickname"));
			Store.put(l, "huifuImg", replied == null ? "" : replied.optString("userImage"));
			Store.put(l, "type", req.param("type", "quhaola"));
			Store.put(l, "content", req.require("content"));
			Store.put(l, "status", "");
			Store.put(l, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("liuyans", l);
			JSONObject out = Store.copy(l);
			Store.put(out, "key", "success");
			return out;
		});

		// [JiangxiangVO {name, ratio}]: the lucky-draw prizes and their chances in percent.
		server.on("game/jiangxiang", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject j : store.all("jiangxiang")) {
				out.put(Store.pick(j, "name", "ratio"));
			}
			return out;
		});
	}

	/** The activities lists show: public and not cancelled, newest first. */
	private static List<JSONObject> listed(Store store) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : store.all("userActivities")) {
			if (a.optBoolean("gongkai", true) && !a.optBoolean("canceled")) {
				found.add(a);
			}
		}
		return newestFirst(found);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> activities) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(activities);
		Collections.reverse(sorted);
		Collections.sort(sorted, (x, y) -> y.optString("created").compareTo(x.optString("created")));
		return sorted;
	}

	/** The page the request names (10 a page), or all when it names none. */
	private static JSONArray page(Store store, List<JSONObject> activities, Request req) {
		int page = req.intParam("page", 0);
		int from = page <= 0 ? 0 : (page - 1) * PAGE_SIZE;
		int to = page <= 0 ? activities.size() : Math.min(activities.size(), from + PAGE_SIZE);
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			out.put(vo(store, activities.get(i)));
		}
		return out;
	}

	/** The UserActivityVO of an activity, with its attendee count. */
	private static JSONObject vo(Store store, JSONObject a) {
		JSONObject out = Store.pick(a, FIELDS);
		Store.put(out, "attended", attenders(store, a).size());
		return out;
	}

	/** The sign-ups that count as attendees (free ones and paid ones), in sign-up order. */
	private static List<JSONObject> attenders(Store store, JSONObject a) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : store.findAll("signups", "uaid", a.optString("uaid"))) {
			String status = s.optString("status");
			if ("YICANJIA".equals(status) || "YIZHIFU".equals(status)) {
				found.add(s);
			}
		}
		return found;
	}

	private static JSONObject signup(Store store, String aid, String uaid) {
		for (JSONObject s : store.findAll("signups", "uaid", uaid)) {
			if (aid.equals(s.optString("aid"))) {
				return s;
			}
		}
		return null;
	}

	/** An activity's comments, newest first (the later written first within the same second). */
	private static List<JSONObject> liuyans(Store store, String uaid) {
		List<JSONObject> found = new ArrayList<JSONObject>(store.findAll("liuyans", "externalId", uaid));
		Collections.reverse(found);
		Collections.sort(found, (x, y) -> y.optString("created").compareTo(x.optString("created")));
		return found;
	}

	/** The sign-up settings create and edit share: renshulimit, gongkai, zhifu, money. */
	private static void settings(JSONObject a, Request req) {
		Store.put(a, "renshulimit", req.intParam("renshulimit", 0));
		Store.put(a, "gongkai", !"false".equals(req.param("gongkai", "true")));
		boolean zhifu = "true".equals(req.param("zhifu", "false"));
		double money = parseDouble(req.param("money", "0"));
		if (zhifu && money <= 0) {
			throw new Fail("在线支付金额必须大于0");
		}
		Store.put(a, "zhifu", zhifu);
		Store.put(a, "money", zhifu ? money : 0);
	}

	/** The app sends the start as epoch ms; lists show it as "yyyy-MM-dd HH:mm". */
	private static String starttime(String millis) {
		long ms = parseLong(millis);
		if (ms <= 0) {
			throw new Fail("活动时间不对");
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static JSONObject error(String key, String cause) {
		JSONObject o = new JSONObject();
		Store.put(o, "key", key);
		Store.put(o, "cause", cause);
		return o;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
