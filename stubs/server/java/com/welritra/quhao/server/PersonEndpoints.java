// Part of the backend stand-in (see QuhaoServer): the person tab and the account's own records:
// the account's balances (account/info), its current and past queue numbers (paidui/myCurrent,
// paidui/myHistory) and cancelling or deleting one (cancel), its current and past bookings
// (yuding/myCurrent, yuding/myHistory), cancelling one (yuding/cancel) and deleting past ones
// (yuding/delHistory), and withdrawing the red-packet balance (tixian).
// Numbers are the "reservations" records of MerchantEndpoints: a number is current while it is valid and
// "waiting"; cancelling it makes it "canceled" and not valid, so it leaves the queue (the numbers behind
// it move up) and shows in the history. Cancelling a number that is no longer current removes it from the
// history ("deleted"). Bookings ("yudings") are current while "created" or "confirmed"; deleting a past
// one marks it "deleted". Lists of the past come 10 a page (page from 1), newest first.
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

final class PersonEndpoints {

	private PersonEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// The account with its red-packet balance (hongbao, yuan), its 号币 (jifen) and the Alipay account
		// it last withdrew to (zhifubao).
		server.on("account/info", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("aid"), "账号不存在");
			JSONObject info = Store.pick(account, "accountId", "nickname", "phone", "userImage", "hongbao", "jifen");
			Store.put(info, "zhifubao", account.optString("zhifubao"));
			return info;
		});

		// [ReservationVO]: the account's numbers still waiting, oldest first.
		server.on("paidui/myCurrent", req -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : store.findAll("reservations", "accountId", req.require("aid"))) {
				if (current(r)) {
					out.add(MerchantEndpoints.reservationVO(store, r));
				}
			}
			return out;
		});

		// [ReservationVO]: the account's numbers no longer waiting and not deleted.
		server.on("paidui/myHistory", req -> {
			List<JSONObject> past = new ArrayList<JSONObject>();
			for (JSONObject r : store.findAll("reservations", "accountId", req.require("aid"))) {
				if (!current(r) && !r.optBoolean("deleted")) {
					past.add(r);
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : page(newestFirst(past, "created"), req.intParam("page", 1))) {
				out.add(MerchantEndpoints.reservationVO(store, r));
			}
			return out;
		});

		// A waiting number is cancelled (it leaves its queue); a past one is deleted from the history.
		server.on("cancel", req -> {
			JSONObject r = store.require("reservations", "rId", req.require("reservationId"), "号码不存在");
			if (current(r)) {
				Store.put(r, "status", "canceled");
				Store.put(r, "valid", false);
			} else {
				Store.put(r, "deleted", true);
			}
			return "true";
		});

		// [YudingVO]: the account's bookings still to come (created or confirmed), soonest first.
		server.on("yuding/myCurrent", req -> {
			List<JSONObject> current = new ArrayList<JSONObject>();
			for (JSONObject y : store.findAll("yudings", "aid", req.require("aid"))) {
				if (current(y)) {
					current.add(y);
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			List<JSONObject> sorted = newestFirst(current, "shijian");
			Collections.reverse(sorted);
			for (JSONObject y : sorted) {
				out.add(yudingVO(store, y));
			}
			return out;
		});

		// [YudingVO]: the account's other bookings, not deleted, latest time first.
		server.on("yuding/myHistory", req -> {
			List<JSONObject> past = new ArrayList<JSONObject>();
			for (JSONObject y : store.findAll("yudings", "aid", req.require("aid"))) {
				if (!current(y) && !y.optBoolean("deleted")) {
					past.add(y);
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject y : page(newestFirst(past, "shijian"), req.intParam("page", 1))) {
				out.add(yudingVO(store, y));
			}
			return out;
		});

		// POST ids = "id1,id2,": these past bookings leave the history (current ones stay).
		server.on("yuding/delHistory", req -> {
			for (String id : req.require("ids").split(",")) {
				JSONObject y = store.find("yudings", "id", id.trim());
				if (y != null && !current(y)) {
					Store.put(y, "deleted", true);
				}
			}
			return "true";
		});

		// The account's booking yid, while created or confirmed, is cancelled.
		server.on("yuding/cancel", req -> {
			JSONObject y = store.require("yudings", "id", req.require("yid"), "预订不存在");
			if (!y.optString("aid").equals(req.require("aid")) || !current(y)) {
				throw new Fail("这个预订不能取消");
			}
			Store.put(y, "status", "canceled");
			return "true";
		});

		// AccountVO {key, cause}: hongbao yuan (a whole multiple of 10, at least 10, not above the balance)
		// to the Alipay account zhifubao. Accepted: the balance goes down, the request is kept in
		// "tixians" and the account remembers zhifubao.
		server.on("tixian", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("aid"), "账号不存在");
			String zhifubao = req.param("zhifubao", "").trim();
			int amount;
			try {
				amount = Integer.parseInt(req.require("hongbao").trim());
			} catch (NumberFormatException e) {
				return answer("false", "提现金额必须是整数");
			}
			int balance = account.optInt("hongbao");
			if (amount < 10 || amount % 10 != 0) {
				return answer("false", "提现金额必须是10元的整数倍");
			}
			if (amount > balance) {
				return answer("false", "红包余额只有" + balance + "元");
			}
			if (zhifubao.isEmpty()) {
				return answer("false", "请填写支付宝账号");
			}
			Store.put(account, "hongbao", balance - amount);
			Store.put(account, "zhifubao", zhifubao);
			JSONObject t = new JSONObject();
			Store.put(t, "id", store.newId());
			Store.put(t, "aid", account.optString("accountId"));
			Store.put(t, "hongbao", amount);
			Store.put(t, "zhifubao", zhifubao);
			Store.put(t, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("tixians", t);
			return answer("true", "提现申请已提交，" + amount + "元将在3个工作日内转入支付宝账号" + zhifubao);
		});
	}

	/** A number still waiting, or a booking still to come. */
	private static boolean current(JSONObject record) {
		if (record.has("rId")) {
			return record.optBoolean("valid") && "waiting".equals(record.optString("status"));
		}
		String status = record.optString("status");
		return "created".equals(status) || "confirmed".equals(status);
	}

	/** The booking as the YudingVO, with its merchant's name, image, address, phone and category. */
	private static JSONObject yudingVO(Store store, JSONObject y) {
		JSONObject vo = Store.without(y, "deleted");
		JSONObject m = store.find("merchants", "id", y.optString("mid"));
		if (m != null) {
			Store.put(vo, "merchantName", m.optString("name"));
			Store.put(vo, "merchantImage", m.optString("merchantImage"));
			Store.put(vo, "address", m.optString("address"));
			Store.put(vo, "tel", m.optString("phone"));
			Store.put(vo, "cateType", m.optString("cateType"));
		}
		return vo;
	}

	private static JSONObject answer(String key, String cause) {
		JSONObject vo = new JSONObject();
		Store.put(vo, "key", key);
		Store.put(vo, "cause", cause);
		return vo;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records, final String field) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		Collections.sort(sorted, (a, b) -> b.optString(field).compareTo(a.optString(field)));
		return sorted;
	}

	private static List<JSONObject> page(List<JSONObject> records, int page) {
		int from = Math.min(records.size(), (Math.max(1, page) - 1) * 10);
		return records.subList(from, Math.min(records.size(), from + 10));
	}
}
