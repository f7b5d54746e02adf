// Part of the backend stand-in (see QuhaoServer): the city chat wall (message/join, message/get,
// message/changeDistance, message/say) and the topics (圈子) with their own chat: topic/search,
// topic/all, topic/my, topic/create, topic/delete, topic/join, topic/get, topic/say.
// A message's index is the time it was posted in ms (kept increasing), so a poll asks for the
// messages after the last index it saw, or after "now" when it has seen none.
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatEndpoints {

	/** How many of the latest messages a join or a distance change shows. */
	private static final int LATEST = 20;

	private static final String[] MESSAGE = { "index", "uid", "name", "avatar", "content", "image" };
	private static final String[] TOPIC_MESSAGE = { "tmid", "index", "tid", "uid", "name", "avatar", "content", "image" };

	private ChatEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// [MessageVO]: the latest messages of the city.
		server.on("message/join", req -> latest(near(store, req), MESSAGE));

		// [MessageVO]: the latest messages within distance km of x (longitude), y (latitude); 0 = the city.
		server.on("message/changeDistance", req -> latest(near(store, req), MESSAGE));

		// [MessageVO]: the others' messages after index, within distance.
		server.on("message/get", req -> after(near(store, req), index(req), req.param("aid", ""), MESSAGE));

		// A message to the city wall at x, y, with an optional picture (the part the "image" field names).
		server.on("message/say", req -> {
			JSONObject m = message(store, req, "messages");
			Store.put(m, "cityCode", req.require("cityCode"));
			Store.put(m, "x", number(req.param("x", "0")));
			Store.put(m, "y", number(req.param("y", "0")));
			store.add("messages", m);
			return "true";
		});

		// [TopicVO] whose name or description holds the keyword (all when it is empty).
		server.on("topic/search", req -> {
			String keyword = req.param("keyword", "").trim();
			JSONArray out = new JSONArray();
			for (JSONObject t : store.all("topics")) {
				if (t.optString("name").contains(keyword) || t.optString("description").contains(keyword)) {
					out.put(topic(t));
				}
			}
			return out;
		});

		// [TopicVO] of the city, the newest first.
		server.on("topic/all", req -> {
			String cityCode = req.param("cityCode", "");
			JSONArray out = new JSONArray();
			List<JSONObject> topics = store.all("topics");
			for (int i = topics.size() - 1; i >= 0; i--) {
				if (cityCode.isEmpty() || cityCode.equals(topics.get(i).optString("cityCode"))) {
					out.put(topic(topics.get(i)));
				}
			}
			return out;
		});

		// [TopicVO] the account created.
		server.on("topic/my", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : store.findAll("topics", "aid", req.require("aid"))) {
				out.put(topic(t));
			}
			return out;
		});

		// A new topic; its creator is its first member. Answers the TopicVO.
		server.on("topic/create", req -> {
			String aid = req.require("aid");
			store.require("accounts", "accountId", aid, "账号不存在");
			String name = req.require("name").trim();
			if (!store.findAll("topics", "name", name).isEmpty()) {
				throw new Fail("圈子已经存在");
			}
			JSONObject t = new JSONObject();
			Store.put(t, "id", store.newId());
			Store.put(t, "aid", aid);
			Store.put(t, "name", name);
			Store.put(t, "image", "");
			Store.put(t, "description", req.param("description", ""));
			Store.put(t, "cityCode", req.param("cityCode", ""));
			Store.put(t, "members", new JSONArray().put(aid));
			store.add("topics", t);
			return topic(t);
		});

		// Deletes the account's own topic, unless someone else has talked in it.
		server.on("topic/delete", req -> {
			String aid = req.require("aid");
			JSONObject t = store.require("topics", "id", req.require("tid"), "圈子不存在");
			if (!aid.equals(t.optString("aid"))) {
				throw new Fail("不是你创建的圈子");
			}
			List<JSONObject> messages = store.findAll("topicMessages", "tid", t.optString("id"));
			for (JSONObject m : messages) {
				if (!aid.equals(m.optString("uid"))) {
					throw new Fail("还有人在聊");
				}
			}
			for (JSONObject m : messages) {
				store.remove("topicMessages", m);
			}
			store.remove("topics", t);
			return "true";
		});

		// Joins the topic (the account becomes a member) and answers its latest [TopicMessageVO].
		server.on("topic/join", req -> {
			JSONObject t = store.require("topics", "id", req.require("tid"), "圈子不存在");
			String aid = req.param("aid", "");
			JSONArray members = t.optJSONArray("members");
			if (members == null) {
				members = new JSONArray();
				Store.put(t, "members", members);
			}
			if (!aid.isEmpty() && !contains(members, aid)) {
				members.put(aid);
			}
			return latest(store.findAll("topicMessages", "tid", t.optString("id")), TOPIC_MESSAGE);
		});

		// [TopicMessageVO]: the others' messages in the topic after index.
		server.on("topic/get", req -> after(store.findAll("topicMessages", "tid", req.require("tid")), index(req),
				req.param("aid", ""), TOPIC_MESSAGE));

		// A message to a topic, with an optional picture as in message/say.
		server.on("topic/say", req -> {
			JSONObject t = store.require("topics", "id", req.require("tid"), "圈子不存在");
			JSONObject m = message(store, req, "topicMessages");
			Store.put(m, "tmid", store.newId());
			Store.put(m, "tid", t.optString("id"));
			store.add("topicMessages", m);
			return "true";
		});
	}

	/** A message record from the sender's fields; index = now in ms, after the list's last index. */
	private static JSONObject message(Store store, Request req, String list) {
		String content = req.param("content", "");
		Upload image = req.files.get(req.param("image", ""));
		if (content.trim().isEmpty() && image == null) {
			throw new Fail("消息是空的");
		}
		long index = System.currentTimeMillis();
		for (JSONObject m : store.all(list)) {
			index = Math.max(index, m.optLong("index") + 1);
		}
		// an avatar on this server comes as a path ("/img/a.jpg"): answer it as a link again
		String avatar = req.param("avatar", "");
		if (avatar.startsWith("/")) {
			avatar = store.url() + avatar.substring(1);
		}
		JSONObject m = new JSONObject();
		Store.put(m, "index", index);
		Store.put(m, "uid", req.require("uid"));
		Store.put(m, "name", req.param("name", ""));
		Store.put(m, "avatar", avatar);
		Store.put(m, "content", content);
		Store.put(m, "image", image == null ? "" : store.saveFile(image));
		return m;
	}

	/** The city's wall messages within the request's distance (km, 0 = the whole city) of x, y. */
	private static List<JSONObject> near(Store store, Request req) {
		double km = number(req.param("distance", "0"));
		double lng = number(req.param("x", "0"));
		double lat = number(req.param("y", "0"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : store.findAll("messages", "cityCode", req.param("cityCode", ""))) {
			if (km <= 0 || metres(lat, lng, m.optDouble("y", 0), m.optDouble("x", 0)) <= km * 1000) {
				out.add(m);
			}
		}
		return out;
	}

	private static JSONArray latest(List<JSONObject> messages, String[] keys) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, messages.size() - LATEST); i < messages.size(); i++) {
			out.put(Store.pick(messages.get(i), keys));
		}
		return out;
	}

	/** The messages after index that someone other than aid posted (aid's own are on its screen already). */
	private static JSONArray after(List<JSONObject> messages, long index, String aid, String[] keys) {
		JSONArray out = new JSONArray();
		for (JSONObject m : messages) {
			if (m.optLong("index") > index && !aid.equals(m.optString("uid"))) {
				out.put(Store.pick(m, keys));
			}
		}
		return out;
	}

	private static long index(Request req) {
		try {
			return Long.parseLong(req.param("index", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject topic(JSONObject t) {
		JSONObject out = Store.pick(t, "id", "aid", "name", "image", "description");
		JSONArray members = t.optJSONArray("members");
		Store.put(out, "peopleCount", members == null ? 0 : members.length());
		return out;
	}

	private static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
