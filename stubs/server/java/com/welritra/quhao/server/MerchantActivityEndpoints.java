// Part of the backend stand-in (see QuhaoServer): merchant promotions: the lists of one
// kind (merchantactivity/list: youhui coupons, shichi free trials, daiyan endorsements), the ones an
// account joined (merchantactivity/myList), a promotion's detail (merchantActivityDetails, counting
// a click), joining (join) and cancelling (cancel) one. The keyword search (merchantactivity/search)
// is served by HomeEndpoints.
// A promotion keeps its participants in "attenders" ({aid, status active|canceled, created}) and
// their number in "attend"; "renshulimit" "0" = no limit.
package com.welritra.quhao.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class MerchantActivityEndpoints {

	private MerchantActivityEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// [MerchantActivityVO]: the city's running promotions of one type.
		server.on("merchantactivity/list", req -> {
			String type = req.param("type", "");
			JSONArray out = new JSONArray();
			for (JSONObject a : store.findAll("merchantActivities", "cityCode", req.param("cityCode", ""))) {
				if (type.equals(a.optString("type")) && running(a)) {
					out.put(vo(a));
				}
			}
			return out;
		});

		// [MerchantActivityVO] of one type the account joined, status = the account's part in it:
		// active, canceled, or finished once the promotion is over.
		server.on("merchantactivity/myList", req -> {
			String aid = req.require("aid");
			String type = req.param("type", "");
			JSONArray out = new JSONArray();
			for (JSONObject a : store.all("merchantActivities")) {
				JSONObject attender = attender(a, aid);
				if (attender != null && type.equals(a.optString("type"))) {
					JSONObject row = vo(a);
					String status = attender.optString("status");
					Store.put(row, "status", "active".equals(status) && !running(a) ? "finished" : status);
					out.put(row);
				}
			}
			return out;
		});

		// MerchantActivityVO; each look counts a click. 404 when there is no such promotion.
		server.on("merchantactivity/merchantActivityDetails", req -> {
			JSONObject a = store.find("merchantActivities", "maid", req.param("maid", ""));
			if (a == null) {
				throw new Fail(404, "活动不存在");
			}
			Store.put(a, "click", a.optLong("click") + 1);
			return vo(a);
		});

		// ErrorVO: key "TRUE" = joined; refused with a cause when the promotion is over, the account is
		// already in or the places are taken.
		server.on("merchantactivity/join", req -> {
			JSONObject a = store.require("merchantActivities", "maid", req.require("maid"), "活动不存在");
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "用户不存在");
			if (!running(a)) {
				return error("FALSE", "亲，该活动已经结束了");
			}
			JSONObject attender = attender(a, aid);
			if (attender != null && "active".equals(attender.optString("status"))) {
				return error("YIBAOMING", "亲，您已经报名过了");
			}
			int limit = parseInt(a.optString("renshulimit"));
			if (limit > 0 && a.optInt("attend") >= limit) {
				return error("FULL", "亲，名额已满");
			}
			if (attender == null) {
				attender = new JSONObject();
				Store.put(attender, "aid", aid);
				a.optJSONArray("attenders").put(attender);
			}
			Store.put(attender, "status", "active");
			Store.put(attender, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			Store.put(a, "attend", a.optInt("attend") + 1);
			return error("TRUE", "报名成功");
		});

		// ErrorVO: key "SUCCESS" = the account's part is cancelled; otherwise a cause.
		server.on("merchantactivity/cancel", req -> {
			JSONObject a = store.require("merchantActivities", "maid", req.require("maid"), "活动不存在");
			JSONObject attender = attender(a, req.require("aid"));
			if (attender == null || !"active".equals(attender.optString("status"))) {
				return error("FALSE", "亲，您没有参加这个活动");
			}
			Store.put(attender, "status", "canceled");
			Store.put(a, "attend", Math.max(0, a.optInt("attend") - 1));
			return error("SUCCESS", "取消成功");
		});
	}

	/** Enabled, active and not past its end time. */
	private static boolean running(JSONObject a) {
		if (!a.optBoolean("enable") || !"active".equals(a.optString("status"))) {
			return false;
		}
		try {
			Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(a.optString("endtime"));
			return end.after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	private static JSONObject attender(JSONObject a, String aid) {
		JSONArray attenders = a.optJSONArray("attenders");
		if (attenders == null) {
			attenders = new JSONArray();
			Store.put(a, "attenders", attenders);
		}
		for (int i = 0; i < attenders.length(); i++) {
			JSONObject o = attenders.optJSONObject(i);
			if (o != null && aid.equals(o.optString("aid"))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject vo(JSONObject a) {
		return Store.without(a, "attenders", "cityCode", "type");
	}

	private static JSONObject error(String key, String cause) {
		JSONObject o = new JSONObject();
		Store.put(o, "key", key);
		Store.put(o, "cause", cause);
		return o;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
