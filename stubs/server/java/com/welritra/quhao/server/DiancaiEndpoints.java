// Part of the backend stand-in (see QuhaoServer): a merchant's menu and food orders (点菜 / 订单).
// Menus are the "foodTypes" records (each with its foodVOs) of a merchant; an order goes into
// "dingdans" with its dishes (CaiVO) in "list", uid = the account, type/externalId = the queue number
// (paidui, rId) or booking (yuding, id) it was ordered for. Payment is not taken here: an order stays
// WAIT_BUYER_PAY, as the billing stand-in never pays.
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class DiancaiEndpoints {

	private DiancaiEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// MerchantDiancaiVO {foodTypeVOs: [FoodTypeVO {..., foodVOs: [FoodVO]}]}: the merchant's menu.
		server.on("merchantapp/caidan", req -> {
			String mid = req.require("mid");
			store.require("merchants", "id", mid, "商户不存在");
			JSONArray types = new JSONArray();
			for (JSONObject t : store.findAll("foodTypes", "merchantId", mid)) {
				if (t.optBoolean("deleted")) {
					continue;
				}
				JSONObject type = Store.copy(t);
				JSONArray foods = new JSONArray();
				for (JSONObject f : foods(t)) {
					foods.put(Store.copy(f));
				}
				Store.put(type, "foodVOs", foods);
				types.put(type);
			}
			return Store.put(new JSONObject(), "foodTypeVOs", types);
		});

		// POST aid, mid, foods ("foodId:count,foodId:count"), beizhu, type (paidui / yuding) and externalId.
		// Prices come from the menu; totalPrice = sum of price x count. Answers the new order's id.
		server.on("merchantapp/createDingdan", req -> {
			JSONObject account = store.require("accounts", "accountId", req.require("aid"), "账号不存在");
			String mid = req.require("mid");
			store.require("merchants", "id", mid, "商户不存在");
			JSONArray list = new JSONArray();
			double total = 0;
			for (String item : req.require("foods").split(",")) {
				if (item.trim().isEmpty()) {
					continue;
				}
				String[] parts = item.split(":");
				JSONObject food = findFood(store, mid, parts[0].trim());
				int count = parts.length > 1 ? parseInt(parts[1]) : 0;
				if (food == null || count < 1) {
					throw new Fail("菜品不存在");
				}
				JSONObject cai = new JSONObject();
				Store.put(cai, "id", store.newId());
				Store.put(cai, "foodid", food.optString("id"));
				Store.put(cai, "name", food.optString("name"));
				Store.put(cai, "price", food.optString("price"));
				Store.put(cai, "zhekoujia", food.optString("discountPrice", food.optString("price")));
				Store.put(cai, "fenshu", String.valueOf(count));
				list.put(cai);
				total += Double.parseDouble(food.optString("price")) * count;
			}
			if (list.length() == 0) {
				throw new Fail("还没有点菜");
			}
			String type = req.param("type", "");
			String externalId = req.param("externalId", "");
			JSONObject dingdan = new JSONObject();
			Store.put(dingdan, "id", store.newId());
			Store.put(dingdan, "mid", mid);
			Store.put(dingdan, "uid", account.optString("accountId"));
			Store.put(dingdan, "userName", account.optString("nickname"));
			Store.put(dingdan, "phone", account.optString("phone"));
			Store.put(dingdan, "totalPrice", String.valueOf(total));
			Store.put(dingdan, "discountType", "");
			Store.put(dingdan, "discountPrice", "0");
			Store.put(dingdan, "status", "created");
			Store.put(dingdan, "onstate", "WEISHIYONG");
			Store.put(dingdan, "zhifuzhuangtai", "WAIT_BUYER_PAY");
			Store.put(dingdan, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			Store.put(dingdan, "payTime", "");
			Store.put(dingdan, "isCommented", false);
			Store.put(dingdan, "beizhu", req.param("beizhu", ""));
			Store.put(dingdan, "type", type);
			Store.put(dingdan, "externalId", externalId);
			Store.put(dingdan, "list", list);
			store.add("dingdans", dingdan);
			// The queue number or booking it was ordered for now has its dishes ordered.
			JSONObject external = "paidui".equals(type) ? store.find("reservations", "rId", externalId)
					: "yuding".equals(type) ? store.find("yudings", "id", externalId) : null;
			if (external != null) {
				Store.put(external, "yidiancai", true);
			}
			return dingdan.optString("id");
		});

		// CaidanVO {dingdanId, list, zhifuzhuangtai, totalPrice, zkjia, merchantAddress, merchantTel}: an
		// order's dishes; zkjia = the total at the discount prices.
		server.on("merchantapp/checkCaidan", req -> {
			JSONObject dingdan = store.require("dingdans", "id", req.require("did"), "订单不存在");
			JSONObject merchant = store.find("merchants", "id", dingdan.optString("mid"));
			JSONArray list = dingdan.optJSONArray("list");
			double zkjia = 0;
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject cai = list.optJSONObject(i);
				zkjia += Double.parseDouble(cai.optString("zhekoujia", cai.optString("price")))
						* parseInt(cai.optString("fenshu"));
			}
			JSONObject caidan = new JSONObject();
			Store.put(caidan, "dingdanId", dingdan.optString("id"));
			Store.put(caidan, "list", list == null ? new JSONArray() : list);
			Store.put(caidan, "zhifuzhuangtai", dingdan.optString("zhifuzhuangtai"));
			Store.put(caidan, "totalPrice", Double.parseDouble(dingdan.optString("totalPrice", "0")));
			Store.put(caidan, "zkjia", zkjia);
			Store.put(caidan, "merchantAddress", merchant == null ? "" : merchant.optString("address"));
			Store.put(caidan, "merchantTel", merchant == null ? "" : merchant.optString("phone"));
			return caidan;
		});

		// [DingdanVO]: an account's orders, newest first, 10 a page (page from 1).
		server.on("merchantapp/customerDingdan", req -> {
			List<JSONObject> orders = newestFirst(store.findAll("dingdans", "uid", req.require("uid")));
			int page = Math.max(1, req.intParam("page", 1));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int i = (page - 1) * 10; i < orders.size() && i < page * 10; i++) {
				out.add(dingdanVO(store, orders.get(i)));
			}
			return out;
		});

		// [DingdanVO]: the account's orders made today at the merchant, newest first.
		server.on("dingdan/todayDingdan", req -> {
			String aid = req.require("aid");
			String mid = req.require("mid");
			String today = Store.now("yyyy-MM-dd");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : newestFirst(store.findAll("dingdans", "uid", aid))) {
				if (mid.equals(o.optString("mid")) && o.optString("created").startsWith(today)) {
					out.add(dingdanVO(store, o));
				}
			}
			return out;
		});
	}

	/** The order with its merchant's name, image, address and category. */
	private static JSONObject dingdanVO(Store store, JSONObject dingdan) {
		JSONObject vo = Store.without(dingdan, "type", "externalId", "zhifuzhuangtai");
		JSONObject merchant = store.find("merchants", "id", dingdan.optString("mid"));
		if (merchant != null) {
			Store.put(vo, "merchantName", merchant.optString("name"));
			Store.put(vo, "merchantImage", merchant.optString("merchantImage"));
			Store.put(vo, "merchantAddress", merchant.optString("address"));
			Store.put(vo, "merchantType", merchant.optString("cateType"));
		}
		return vo;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> orders) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(orders);
		Collections.sort(sorted, (a, b) -> b.optString("created").compareTo(a.optString("created")));
		return sorted;
	}

	/** The dishes of a menu category that are not deleted. */
	private static List<JSONObject> foods(JSONObject type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray foods = type.optJSONArray("foodVOs");
		for (int i = 0; foods != null && i < foods.length(); i++) {
			JSONObject f = foods.optJSONObject(i);
			if (f != null && !f.optBoolean("deleted")) {
				out.add(f);
			}
		}
		return out;
	}

	private static JSONObject findFood(Store store, String mid, String foodId) {
		for (JSONObject t : store.findAll("foodTypes", "merchantId", mid)) {
			if (t.optBoolean("deleted")) {
				continue;
			}
			for (JSONObject f : foods(t)) {
				if (foodId.equals(f.optString("id"))) {
					return f;
				}
			}
		}
		return null;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
