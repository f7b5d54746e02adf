// Part of the backend stand-in (see QuhaoServer): the home tab and merchant browsing: the
// home feed and the category feeds (HomeTabController/index*), the banners (zhuanti/homeTopZhuanti) and
// their web pages (zhuanti/<id>.html),
// the brands (merchantapp/homePinpaiMerchant, merchantapp/pinpaiMerchantList,
// merchantapp/pinpaiMerchants), the hot activity groups (useractivity/hotActivity), the filtered
// merchant list (newNextPage), the keyword search (search), the entertainment venues
// (youlechang/merchants), the merchant activity search (merchantactivity/search) and a merchant
// added by a user (useradded/add, multipart).
// Lists are computed from the stored merchants: distance in metres from userX (longitude) / userY
// (latitude), 0 when the caller has no location.
package com.welritra.quhao.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeEndpoints {

	/** The Merchant fields a list row carries. */
	private static final String[] MERCHANT_FIELDS = { "id", "name", "address", "merchantImage", "merchantImageBig",
			"phone", "openTime", "closeTime", "description", "cityCode", "cateType", "yuleType", "averageCost",
			"grade", "lat", "lng", "enable", "online", "yuding", "youhuiExist", "xuanshang", "shichi", "daiyan",
			"commentContent", "commentDate", "commentNickName", "commentUserImage" };

	private HomeEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// HomeTabVO {merchantVOList, zhuantiVOlist, showTopMenu}: the city's merchants (nearest first when
		// located), 20 a page; the city's zhuanti come with page 1 only.
		server.on("HomeTabController/index", req -> homeTab(store, req, null));
		server.on("HomeTabController/indexforMeifa", req -> homeTab(store, req, "meifa"));
		server.on("HomeTabController/indexforShenghuoyule", req -> homeTab(store, req, "shenghuoyule"));
		server.on("HomeTabController/indexforPeixunzhanhui", req -> homeTab(store, req, "peixunzhanhui"));

		// [HomeTopZhuantiVO]: the enabled banners.
		server.on("zhuanti/homeTopZhuanti", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject z : store.all("homeTopZhuanti")) {
				if (z.optBoolean("enable", true)) {
					out.put(Store.without(z, "cityCode"));
				}
			}
			return out;
		});

		// The web page of a banner or zhuanti ("zhuanti/<id>.html", the url a banner or push names): its
		// title and content.
		server.on("zhuanti/*", req -> {
			String id = req.path.substring("zhuanti/".length()).replace(".html", "");
			JSONObject z = store.find("homeTopZhuanti", "id", id);
			if (z == null) {
				z = store.require("zhuanti", "id", id, "专题不存在");
			}
			String html = "<html><head><meta charset=\"utf-8\"><title>" + z.optString("title") + "</title></head><body><h1>"
					+ z.optString("title") + "</h1>" + z.optString("content", z.optString("shareContent")) + "</body></html>";
			return new Upload(id + ".html", "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});

		// [PingpaiMerchantRelVO]: the brand row of the home tab (the first 10 brands) and all brands.
		server.on("merchantapp/homePinpaiMerchant", req -> brands(store, 10));
		server.on("merchantapp/pinpaiMerchantList", req -> brands(store, Integer.MAX_VALUE));

		// [Merchant]: the merchants of one brand (ppid), nearest first when located.
		server.on("merchantapp/pinpaiMerchants", req -> {
			JSONObject brand = store.require("pinpai", "id", req.require("ppid"), "品牌不存在");
			JSONArray mids = brand.optJSONArray("midList");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; mids != null && i < mids.length(); i++) {
				JSONObject m = store.find("merchants", "id", mids.optString(i));
				if (m != null) {
					found.add(m);
				}
			}
			return rows(found, req, "latest", 0, Integer.MAX_VALUE);
		});

		// [HomeHotActivityVO]: the hot activity groups.
		server.on("useractivity/hotActivity", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject h : store.all("hotActivities")) {
				out.put(Store.pick(h, "id", "uaidList", "image", "title", "content"));
			}
			return out;
		});

		// [Merchant], 20 a page. meishiKey catetype + meishiValue: one category ("" = all);
		// xindianxincai: newest first; fensituijian: grade 4 and above. fujinKey distance + fujinValue km
		// (0 = whole city, needs a location); adcode: a district; commercial: a plate's quyuplateCode.
		// sortBy latest = nearest first, -grade / -averageCost = highest first, -enable = open ones first.
		server.on("newNextPage", req -> {
			String meishiKey = req.param("meishiKey", "");
			String meishiValue = req.param("meishiValue", "");
			String fujinKey = req.param("fujinKey", "");
			String fujinValue = req.param("fujinValue", "");
			double[] user = location(req);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : store.findAll("merchants", "cityCode", req.param("cityCode", ""))) {
				if ("catetype".equals(meishiKey) && !meishiValue.isEmpty()
						&& !meishiValue.equals(m.optString("cateType"))) {
					continue;
				}
				if ("fensituijian".equals(meishiKey) && m.optDouble("grade", 0) < 4) {
					continue;
				}
				if ("distance".equals(fujinKey) && user != null) {
					double km = parse(fujinValue);
					if (km > 0 && distance(user, m) > km * 1000) {
						continue;
					}
				}
				if ("adcode".equals(fujinKey) && !fujinValue.equals(m.optString("adcode"))) {
					continue;
				}
				if ("commercial".equals(fujinKey) && !fujinValue.equals(m.optString("quyuplateCode"))) {
					continue;
				}
				found.add(m);
			}
			String sortBy = "xindianxincai".equals(meishiKey) ? "-created" : req.param("sortBy", "");
			return rows(found, req, sortBy, req.intParam("page", 1), 20);
		});

		// [Merchant], 10 a page: the city's merchants whose name or address holds the keyword.
		server.on("search", req -> {
			String keyword = req.param("keyword", "").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : store.findAll("merchants", "cityCode", req.param("cityCode", ""))) {
				if (!keyword.isEmpty()
						&& (m.optString("name").contains(keyword) || m.optString("address").contains(keyword))) {
					found.add(m);
				}
			}
			return rows(found, req, "latest", req.intParam("page", 1), 10);
		});

		// [Merchant]: the city's entertainment venues (merchants with a yuleType), nearest first.
		server.on("youlechang/merchants", req -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : store.findAll("merchants", "cityCode", req.param("cityCode", ""))) {
				if (!m.optString("yuleType").isEmpty()) {
					found.add(m);
				}
			}
			return rows(found, req, "latest", 0, Integer.MAX_VALUE);
		});

		// [MerchantActivityVO]: the city's enabled merchant activities whose title, content or merchant
		// name holds the keyword (the search tab of SearchMainActivity).
		server.on("merchantactivity/search", req -> {
			String keyword = req.param("keyword", "").trim();
			JSONArray out = new JSONArray();
			for (JSONObject a : store.findAll("merchantActivities", "cityCode", req.param("cityCode", ""))) {
				if (!keyword.isEmpty() && a.optBoolean("enable") && (a.optString("title").contains(keyword)
						|| a.optString("content").contains(keyword) || a.optString("merchantName").contains(keyword))) {
					out.put(Store.without(a, "attenders", "cityCode", "type"));
				}
			}
			return out;
		});

		// A merchant a user adds (name, tel, address, hours, city, optional photo whose part name the
		// "image" field gives). It joins the merchants as not yet in service (enable false).
		server.on("useradded/add", req -> {
			JSONObject m = new JSONObject();
			Store.put(m, "id", store.newId());
			Store.put(m, "name", req.require("name"));
			Store.put(m, "phone", req.require("tel"));
			Store.put(m, "address", req.require("address"));
			Store.put(m, "openTime", req.param("starttime", ""));
			Store.put(m, "closeTime", req.param("endtime", ""));
			Store.put(m, "cityCode", req.require("cityCode"));
			Upload image = req.files.get(req.param("image", ""));
			Store.put(m, "merchantImage", image == null ? "" : store.saveFile(image));
			Store.put(m, "cateType", "");
			Store.put(m, "grade", "0");
			Store.put(m, "averageCost", "");
			Store.put(m, "enable", false);
			Store.put(m, "online", false);
			Store.put(m, "userAdded", true);
			Store.put(m, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("merchants", m);
			return "true";
		});
	}

	private static JSONObject homeTab(Store store, Request req, String cateType) {
		int page = req.intParam("page", 1);
		String cityCode = req.param("cityCode", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : store.findAll("merchants", "cityCode", cityCode)) {
			if (cateType == null || cateType.equals(m.optString("cateType"))) {
				found.add(m);
			}
		}
		JSONArray zhuantis = new JSONArray();
		if (page <= 1) {
			for (JSONObject z : store.findAll("zhuanti", "cityCode", cityCode)) {
				if (z.optBoolean("enable", true)) {
					zhuantis.put(z);
				}
			}
		}
		JSONObject tab = new JSONObject();
		Store.put(tab, "merchantVOList", rows(found, req, "latest", page, 20));
		Store.put(tab, "zhuantiVOlist", zhuantis);
		Store.put(tab, "showTopMenu", false);
		return tab;
	}

	private static JSONArray brands(Store store, int max) {
		JSONArray out = new JSONArray();
		for (JSONObject b : store.all("pinpai")) {
			if (out.length() < max) {
				out.put(b);
			}
		}
		return out;
	}

	/**
	 * One page (page 0 = all) of the merchants as list rows with their distance, in the sortBy order
	 * ("latest" = nearest first when located, "-field" = that field descending, "" = as stored).
	 */
	private static JSONArray rows(List<JSONObject> merchants, Request req, String sortBy, int page, int size) {
		final double[] user = location(req);
		List<JSONObject> sorted = new ArrayList<JSONObject>(merchants);
		Comparator<JSONObject> order = null;
		if ("latest".equals(sortBy) && user != null) {
			order = (a, b) -> Double.compare(distance(user, a), distance(user, b));
		} else if ("-created".equals(sortBy)) {
			order = (a, b) -> b.optString("created").compareTo(a.optString("created"));
		} else if ("-enable".equals(sortBy)) {
			order = (a, b) -> Boolean.compare(b.optBoolean("enable"), a.optBoolean("enable"));
		} else if (sortBy.startsWith("-")) {
			final String field = sortBy.substring(1);
			order = (a, b) -> Double.compare(b.optDouble(field, 0), a.optDouble(field, 0));
		}
		if (order != null) {
			Collections.sort(sorted, order);
		}
		int from = page <= 0 ? 0 : (page - 1) * size;
		int to = page <= 0 ? sorted.size() : Math.min(sorted.size(), from + size);
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			JSONObject row = Store.pick(sorted.get(i), MERCHANT_FIELDS);
			Store.put(row, "distance", user == null ? 0 : Math.round(distance(user, sorted.get(i))));
			out.put(row);
		}
		return out;
	}

	/** {latitude, longitude} from userY / userX, or null when the caller has no location (0 / absent). */
	private static double[] location(Request req) {
		double lng = parse(req.param("userX", "0"));
		double lat = parse(req.param("userY", "0"));
		return lng == 0 && lat == 0 ? null : new double[] { lat, lng };
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres from the user to a merchant. */
	private static double distance(double[] user, JSONObject m) {
		double lat1 = Math.toRadians(user[0]);
		double lat2 = Math.toRadians(m.optDouble("lat", 0));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(m.optDouble("lng", 0) - user[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
