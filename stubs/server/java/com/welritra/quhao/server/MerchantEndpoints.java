// Part of the backend stand-in (see QuhaoServer): the merchant pages and queue numbers: a
// merchant's detail (querytMerchantDetail) with its queues (haoma.paiduiList) and the asking account's
// numbers there (rvos), the click count (mclick), following (updateAttention, the account's
// "attention" list), photos (app/merchantImage), a stylist's or trainer's queue (meifa/findOneFaxingshi),
// taking a number (nahao for a seat type, meifa/nahao for a stylist), coupons (youhui) and the old
// detail page's chat room (chat, chat/get, chat/say).
// A number is a record of "reservations" (ReservationVO fields; fxsid for a stylist's queue). A queue is
// a Paidui: currentNumber is the number being served, maxNumber the last number given out (also at the
// shop). Taking a number gives maxNumber + 1 and costs the account one 号币 (jifen); an account holds at
// most one waiting number at a merchant. beforeYou counts the numbers between the served one and yours,
// less those no longer valid (cancelled).
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MerchantEndpoints {

	private MerchantEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// MerchantDetailVO {merchant, haoma {merchantId, paiduiList}, rvos}; empty body when there is no
		// such merchant (the app then says it is not operating).
		server.on("querytMerchantDetail", req -> {
			JSONObject m = store.find("merchants", "id", req.require("merchantId"));
			if (m == null) {
				return null;
			}
			String aid = req.param("accountId", "");
			JSONObject merchant = merchantVO(store, m);
			Store.put(merchant, "isAttention", attention(store, aid).contains(m.optString("id")));
			JSONObject haoma = new JSONObject();
			Store.put(haoma, "merchantId", m.optString("id"));
			Store.put(haoma, "paiduiList", m.optJSONArray("paiduiList") == null ? new JSONArray() : m.optJSONArray("paiduiList"));
			List<JSONObject> rvos = new ArrayList<JSONObject>();
			if ("true".equals(req.param("isLogined")) && !aid.isEmpty()) {
				for (JSONObject r : waiting(store, m.optString("id"))) {
					if (aid.equals(r.optString("accountId"))) {
						rvos.add(reservationVO(store, r));
					}
				}
			}
			JSONObject detail = new JSONObject();
			Store.put(detail, "merchant", merchant);
			Store.put(detail, "haoma", haoma);
			Store.put(detail, "rvos", new JSONArray(rvos));
			return detail;
		});

		// A view of the merchant's page: its click count grows by one; answers the new count.
		server.on("mclick", req -> {
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			Store.put(m, "clicks", m.optInt("clicks") + 1);
			return String.valueOf(m.optInt("clicks"));
		});

		// flag 0 follows the merchant, flag 1 (followed now) unfollows it; answers "success".
		server.on("updateAttention", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("accountId"), "账号不存在");
			String mid = store.require("merchants", "id", req.require("mid"), "商户不存在").optString("id");
			List<String> followed = attention(store, account.optString("accountId"));
			followed.remove(mid);
			if (req.intParam("flag", 0) == 0) {
				followed.add(mid);
			}
			Store.put(account, "attention", new JSONArray(followed));
			return "success";
		});

		// PhotoVO {merchantImageList}.
		server.on("app/merchantImage", req -> {
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			JSONObject photos = new JSONObject();
			Store.put(photos, "merchantImageList",
					m.optJSONArray("merchantImageList") == null ? new JSONArray() : m.optJSONArray("merchantImageList"));
			return photos;
		});

		// FaxingshiHaomaVO: one stylist or trainer with his queue (pList) and how many wait (paiduiShu).
		server.on("meifa/findOneFaxingshi", req -> {
			String fxsid = req.require("fxsid");
			for (JSONObject m : store.all("merchants")) {
				JSONObject f = faxingshi(m, fxsid);
				if (f != null) {
					return faxingshiVO(store, m, f);
				}
			}
			throw new Fail(404, "没有这位老师");
		});

		// A number in the queue of seat type seatNumber.
		server.on("nahao", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("accountId"), "账号不存在");
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			String seatNumber = req.require("seatNumber");
			if (!m.optBoolean("online")) {
				return "OFFLINE";
			}
			JSONObject paidui = null;
			JSONArray seats = m.optJSONArray("paiduiList");
			int index = -1;
			for (int i = 0; seats != null && i < seats.length(); i++) {
				if (seatNumber.equals(seats.optJSONObject(i).optString("seatNo"))) {
					paidui = seats.optJSONObject(i);
					index = i;
				}
			}
			if (paidui == null || !paidui.optBoolean("enable")) {
				throw new Fail("这种桌型现在不能取号");
			}
			JSONObject refused = refusal(store, account, m);
			if (refused != null) {
				return refused;
			}
			JSONObject r = take(store, account, m, paidui, seatNumber, String.valueOf((char) ('A' + index)));
			return reservationVO(store, r);
		});

		// A number in the queue of stylist (or trainer) fxsid; prefix is his seat code on the merchant page.
		server.on("meifa/nahao", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("accountId"), "账号不存在");
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			JSONObject f = faxingshi(m, req.require("fxsid"));
			if (f == null) {
				throw new Fail(404, "没有这位老师");
			}
			if (!m.optBoolean("online")) {
				return "OFFLINE";
			}
			JSONObject pList = f.optJSONObject("pList");
			if (pList == null || !pList.optBoolean("enable")) {
				JSONObject offline = new JSONObject();
				Store.put(offline, "tipValue", "OFFLINE");
				return offline;
			}
			JSONObject refused = refusal(store, account, m);
			if (refused != null) {
				return refused;
			}
			JSONObject r = take(store, account, m, pList, pList.optString("seatNo"),
					req.param("prefix", pList.optString("seatNo")));
			Store.put(r, "fxsid", f.optString("id"));
			return reservationVO(store, r);
		});

		// [YouhuiVO {mid, enable, title, content}]: the merchant's coupons (its "youhui" promotions).
		server.on("youhui", req -> {
			String mid = req.require("mid");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : store.findAll("merchantActivities", "mid", mid)) {
				if ("youhui".equals(a.optString("type"))) {
					JSONObject y = Store.pick(a, "mid", "title", "content");
					Store.put(y, "enable", a.optBoolean("enable") && "active".equals(a.optString("status")));
					out.add(y);
				}
			}
			return out;
		});

		// The merchant's chat room: its port (a room number given on first use), or "false" while the
		// merchant is offline (no room).
		server.on("chat", req -> {
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			if (!m.optBoolean("online")) {
				return "false";
			}
			JSONObject room = store.find("chatRooms", "mid", m.optString("id"));
			if (room == null) {
				room = new JSONObject();
				Store.put(room, "mid", m.optString("id"));
				Store.put(room, "port", String.valueOf(30001 + store.all("chatRooms").size()));
				store.add("chatRooms", room);
			}
			return room.optString("port");
		});

		// [MessageVO]: the room's messages after index, oldest first.
		server.on("chat/get", req -> {
			String port = store.require("chatRooms", "port", req.require("port"), "没有这个聊天室").optString("port");
			long index = Long.parseLong(req.param("index", "0"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject msg : store.findAll("chatMessages", "port", port)) {
				if (msg.optLong("index") > index) {
					out.add(Store.pick(msg, "index", "uid", "name", "avatar", "content", "image"));
				}
			}
			return out;
		});

		// A message said in the room; it gets the room's next index.
		server.on("chat/say", req -> {
			String port = store.require("chatRooms", "port", req.require("port"), "没有这个聊天室").optString("port");
			JSONObject msg = new JSONObject();
			Store.put(msg, "port", port);
			Store.put(msg, "index", store.findAll("chatMessages", "port", port).size() + 1);
			Store.put(msg, "uid", req.require("uid"));
			Store.put(msg, "name", req.param("name", ""));
			Store.put(msg, "avatar", req.param("avatar", ""));
			Store.put(msg, "content", req.require("content"));
			Store.put(msg, "image", "");
			store.add("chatMessages", msg);
			return "true";
		});
	}

	/** The merchant as the Merchant VO, its stylists with their waiting counts. */
	private static JSONObject merchantVO(Store store, JSONObject m) {
		JSONObject vo = Store.without(m, "paiduiList", "merchantImageList", "clicks", "created", "adcode",
				"quyuplateCode", "plateName");
		JSONArray stylists = new JSONArray();
		JSONArray fs = m.optJSONArray("meiFaVOs");
		for (int i = 0; fs != null && i < fs.length(); i++) {
			stylists.put(faxingshiVO(store, m, fs.optJSONObject(i)));
		}
		Store.put(vo, "meiFaVOs", stylists);
		return vo;
	}

	private static JSONObject faxingshiVO(Store store, JSONObject m, JSONObject f) {
		JSONObject vo = Store.copy(f);
		JSONObject pList = f.optJSONObject("pList");
		if (pList != null) {
			String queue = m.optString("id") + "/" + f.optString("id");
			Store.put(vo, "paiduiShu",
					String.valueOf(before(store, queue, pList.optInt("currentNumber"), pList.optInt("maxNumber") + 1)));
		}
		return vo;
	}

	private static JSONObject faxingshi(JSONObject m, String fxsid) {
		JSONArray fs = m.optJSONArray("meiFaVOs");
		for (int i = 0; fs != null && i < fs.length(); i++) {
			if (fxsid.equals(fs.optJSONObject(i).optString("id"))) {
				return fs.optJSONObject(i);
			}
		}
		return null;
	}

	/** The merchants the account follows (a new list; empty for no account). */
	private static List<String> attention(Store store, String aid) {
		List<String> out = new ArrayList<String>();
		JSONObject account = aid.isEmpty() ? null : store.find("accounts", "accountId", aid);
		JSONArray a = account == null ? null : account.optJSONArray("attention");
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	/** The numbers still waiting at the merchant. */
	private static List<JSONObject> waiting(Store store, String mid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : store.findAll("reservations", "merchantId", mid)) {
			if (r.optBoolean("valid") && "waiting".equals(r.optString("status"))) {
				out.add(r);
			}
		}
		return out;
	}

	/** ALREADY_HAVE when the account waits at the merchant already, NO_MORE_JIFEN without 号币; else null. */
	private static JSONObject refusal(Store store, JSONObject account, JSONObject m) {
		String tip = null;
		for (JSONObject r : waiting(store, m.optString("id"))) {
			if (account.optString("accountId").equals(r.optString("accountId"))) {
				tip = "ALREADY_HAVE";
			}
		}
		if (tip == null && account.optInt("jifen") < 1) {
			tip = "NO_MORE_JIFEN";
		}
		if (tip == null) {
			return null;
		}
		JSONObject r = new JSONObject();
		Store.put(r, "tipValue", tip);
		return r;
	}

	/** Gives the account the queue's next number and takes one 号币. */
	private static JSONObject take(Store store, JSONObject account, JSONObject m, JSONObject queue, String seatNumber,
			String prefix) {
		int myNumber = queue.optInt("maxNumber") + 1;
		Store.put(queue, "maxNumber", myNumber);
		Store.put(account, "jifen", account.optInt("jifen") - 1);
		JSONObject r = new JSONObject();
		Store.put(r, "rId", store.newId());
		Store.put(r, "accountId", account.optString("accountId"));
		Store.put(r, "merchantId", m.optString("id"));
		Store.put(r, "seatNumber", seatNumber);
		Store.put(r, "prefix", prefix);
		Store.put(r, "myNumber", String.valueOf(myNumber));
		Store.put(r, "status", "waiting");
		Store.put(r, "valid", true);
		Store.put(r, "isCommented", false);
		Store.put(r, "yidiancai", false);
		Store.put(r, "zhifuzhuangtai", "");
		Store.put(r, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
		store.add("reservations", r);
		return r;
	}

	/** The number as the ReservationVO, with its merchant and its place in the queue. */
	static JSONObject reservationVO(Store store, JSONObject r) {
		JSONObject vo = Store.copy(r);
		JSONObject m = store.find("merchants", "id", r.optString("merchantId"));
		if (m == null) {
			return vo;
		}
		Store.put(vo, "merchantName", m.optString("name"));
		Store.put(vo, "merchantAddress", m.optString("address"));
		Store.put(vo, "merchantImage", m.optString("merchantImage"));
		Store.put(vo, "merchantImageBig", m.optString("merchantImageBig"));
		Store.put(vo, "merchantType", m.optString("cateType"));
		Store.put(vo, "mobile", m.optString("phone"));
		JSONArray seatType = new JSONArray();
		JSONArray seats = m.optJSONArray("paiduiList");
		JSONObject queue = null;
		for (int i = 0; seats != null && i < seats.length(); i++) {
			JSONObject s = seats.optJSONObject(i);
			seatType.put(s.optInt("seatNo"));
			if (!r.has("fxsid") && s.optString("seatNo").equals(r.optString("seatNumber"))) {
				queue = s;
			}
		}
		Store.put(vo, "seatType", seatType);
		if (r.has("fxsid")) {
			JSONObject f = faxingshi(m, r.optString("fxsid"));
			queue = f == null ? null : f.optJSONObject("pList");
		}
		if (queue != null) {
			int current = queue.optInt("currentNumber");
			Store.put(vo, "currentNumber", String.valueOf(current));
			Store.put(vo, "beforeYou", String.valueOf(before(store, queueOf(r), current, r.optInt("myNumber"))));
		}
		return vo;
	}

	private static String queueOf(JSONObject r) {
		return r.optString("merchantId") + "/" + (r.has("fxsid") ? r.optString("fxsid") : r.optString("seatNumber"));
	}

	/** How many numbers of the queue between current (served) and number still wait. */
	private static int before(Store store, String queue, int current, int number) {
		int count = number - current - 1;
		for (JSONObject r : store.all("reservations")) {
			int n = r.optInt("myNumber");
			if (queue.equals(queueOf(r)) && n > current && n < number && !r.optBoolean("valid")) {
				count--;
			}
		}
		return Math.max(0, count);
	}
}
