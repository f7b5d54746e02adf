// Part of the backend stand-in (see QuhaoServer): app-wide endpoints: the version record
// (app/appCode), the categories of a city (allCategories), a user's correction of a merchant
// (useradded/edit, multipart) and the uploaded files (upload/...).
package com.welritra.quhao.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppEndpoints {

	private AppEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// AppVersionVO {android, ios}: the newest version codes.
		server.on("app/appCode", req -> Store.pick(store.object("version"), "android", "ios"));

		// [Category {cateName, categoryType}]: the categories that have a merchant in the city.
		server.on("allCategories", req -> {
			String cityCode = req.param("cityCode", null);
			Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
			for (JSONObject c : store.all("categories")) {
				String type = c.optString("categoryType");
				for (JSONObject m : store.findAll("merchants", "cateType", type)) {
					if (cityCode == null || cityCode.equals(m.optString("cityCode"))) {
						found.put(type, Store.pick(c, "cateName", "categoryType"));
					}
				}
			}
			return new JSONArray(found.values());
		});

		// A user's correction of a merchant's name, phone, address, hours and city, with an optional
		// photo whose part name the "image" field gives. Kept in "merchantCorrections" for review.
		server.on("useradded/edit", req -> {
			String mid = req.require("mid");
			store.require("merchants", "id", mid, "商户不存在");
			JSONObject c = new JSONObject();
			Store.put(c, "id", store.newId());
			for (String field : new String[] { "mid", "name", "tel", "address", "starttime", "endtime", "cityCode", "cityName" }) {
				Store.put(c, field, req.param(field));
			}
			Upload image = req.files.get(req.param("image", ""));
			Store.put(c, "image", image == null ? "" : store.saveFile(image));
			Store.put(c, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("merchantCorrections", c);
			return "true";
		});

		// The files uploaded through multipart requests.
		server.on("upload/*", req -> {
			Upload file = store.file(req.path);
			if (file == null) {
				throw new Fail(404, "no such file: " + req.path);
			}
			return file;
		});
	}
}
