// Part of the backend stand-in (see QuhaoServer): the account endpoints of the login and small
// screens: logging in (login), binding a phone number to an account (updatePhone), feedback
// (opinion) and the cities the app serves (allCities).
package com.welritra.quhao.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountEndpoints {

	private AccountEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// AccountInfo {accountId, phone, nickname, userImage}: the account whose login name or bound
		// phone is loginName, when password is its password.
		server.on("login", req -> {
			String loginName = req.require("loginName");
			String password = req.require("password");
			JSONObject account = store.find("accounts", "loginName", loginName);
			if (account == null) {
				account = store.find("accounts", "phone", loginName);
			}
			if (account == null || !password.equals(account.optString("password"))) {
				throw new Fail("账号或密码错误");
			}
			return Store.pick(account, "accountId", "phone", "nickname", "userImage");
		});

		// Binds phone to the account aid; refused when it is not a mobile number or another account
		// holds it.
		server.on("updatePhone", req -> {
			String aid = req.require("aid");
			String phone = req.require("phone");
			JSONObject account = store.require("accounts", "accountId", aid, "账号不存在");
			if (!phone.matches("1[3-9]\\d{9}")) {
				throw new Fail("手机号格式不正确");
			}
			for (JSONObject other : store.findAll("accounts", "phone", phone)) {
				if (other != account) {
					throw new Fail("该手机号已绑定其他账号");
				}
			}
			Store.put(account, "phone", phone);
			return "true";
		});

		// Feedback, kept in "opinions" with the account (aid, may be empty) and the time.
		server.on("opinion", req -> {
			JSONObject o = new JSONObject();
			Store.put(o, "id", store.newId());
			Store.put(o, "aid", req.param("aid", ""));
			Store.put(o, "content", req.require("content"));
			Store.put(o, "created", Store.now("yyyy-MM-dd HH:mm:ss"));
			store.add("opinions", o);
			return "true";
		});

		// [CityVO {cityCode, cityName}]
		server.on("allCities", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : store.all("cities")) {
				out.put(Store.pick(c, "cityCode", "cityName"));
			}
			return out;
		});
	}
}
