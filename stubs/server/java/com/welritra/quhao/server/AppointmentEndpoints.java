// Part of the backend stand-in (see QuhaoServer): making a booking (预订 / 预约) at a merchant
// (yuding/create, CreateAppointmentActivity). The booking goes into "yudings" shaped like the seeded
// ones (aid, mid, shijian, renshu, ...), where the booking lists and detail read it.
package com.welritra.quhao.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

final class AppointmentEndpoints {

	private AppointmentEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// POST aid, mid, shijian ("yyyy-MM-dd HH:mm"), renshu, xing, mobile, beizhu, baojian, baojianOptional.
		// Refused when the time has passed or lies outside the merchant's openTime-closeTime. Answers the
		// new booking.
		server.on("yuding/create", req -> {
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "账号不存在");
			JSONObject merchant = store.require("merchants", "id", req.require("mid"), "商户不存在");
			String shijian = req.require("shijian");
			int renshu = req.intParam("renshu", 0);
			if (renshu < 1) {
				throw new Fail("请选择人数");
			}
			Date when;
			try {
				when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(shijian);
			} catch (ParseException e) {
				throw new Fail("预订时间不对");
			}
			if (when.before(new Date())) {
				throw new Fail("预订时间已过");
			}
			if (!inBusinessHours(merchant, minutes(shijian.substring(shijian.indexOf(' ') + 1)))) {
				throw new Fail("不在商家营业时间内");
			}
			JSONObject yuding = new JSONObject();
			Store.put(yuding, "id", store.newId());
			Store.put(yuding, "aid", aid);
			Store.put(yuding, "mid", merchant.optString("id"));
			Store.put(yuding, "shijian", shijian);
			Store.put(yuding, "renshu", renshu);
			Store.put(yuding, "xing", req.param("xing", ""));
			Store.put(yuding, "mobile", req.param("mobile", ""));
			Store.put(yuding, "beizhu", req.param("beizhu", ""));
			Store.put(yuding, "baojian", "true".equals(req.param("baojian")));
			Store.put(yuding, "baojianOptional", "true".equals(req.param("baojianOptional")));
			Store.put(yuding, "status", "created");
			Store.put(yuding, "rejectReason", "");
			Store.put(yuding, "yidiancai", false);
			Store.put(yuding, "zhifuzhuangtai", "");
			Store.put(yuding, "isCommented", false);
			Store.put(yuding, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("yudings", yuding);
			return Store.copy(yuding);
		});
	}

	/**
	 * Whether the minute of the day lies in the merchant's hours: from openTime up to closeTime, where a
	 * closeTime not after openTime (e.g. 11:00-02:00) runs past midnight. No hours set: always open.
	 */
	static boolean inBusinessHours(JSONObject merchant, int minute) {
		String open = merchant.optString("openTime");
		String close = merchant.optString("closeTime");
		if (open.isEmpty()) {
			return true;
		}
		int from = minutes(open);
		int to = close.isEmpty() ? 24 * 60 : minutes(close);
		if (to > from) {
			return minute >= from && minute < to;
		}
		return minute >= from || minute < to;
	}

	/** "HH:mm" as minutes of the day ("24:00" = 1440). */
	static int minutes(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		try {
			return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
		} catch (NumberFormatException e) {
			throw new Fail("时间不对");
		}
	}
}
