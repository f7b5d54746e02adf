// Part of the backend stand-in (see QuhaoServer): reviews (评论) of a merchant. A review is a record of
// "comments" named like the Comment VO: mid, accountId, nickName, userImage, the ratings (grade, kouwei,
// huanjing, fuwu, xingjiabi), averageCost, content, created, modified, and the visit it is about: rId (a
// queue number), yid (a booking), did (an order), or none of them (noReservationComment). A visit has
// one review, which a second write updates; the visit is then isCommented. Each write also sets the
// merchant's grade (the mean of its reviews) and its latest review (commentContent, commentDate,
// commentNickName, commentUserImage) for the merchant pages.
package com.welritra.quhao.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

final class CommentEndpoints {

	private CommentEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;

		// Comment: the review of a queue number (type=paidui), a booking (yuding) or an order (order).
		server.on("getCommentById", req -> {
			String id = req.require("id");
			String field = visitField(req.require("type"));
			JSONObject comment = store.find("comments", field, id);
			if (comment == null) {
				throw new Fail(404, "评论不存在");
			}
			return commentVO(store, comment);
		});

		// GET rid + the review: the review of a queue number.
		server.on("updateComment", req -> {
			JSONObject r = store.require("reservations", "rId", req.require("rid"), "排队号不存在");
			save(store, req, "rId", r.optString("rId"), r.optString("merchantId"), r.optString("accountId"));
			Store.put(r, "isCommented", true);
			return "true";
		});

		// GET yid + the review: the review of a booking.
		server.on("updateYuDingComment", req -> {
			JSONObject y = store.require("yudings", "id", req.require("yid"), "预订不存在");
			save(store, req, "yid", y.optString("id"), y.optString("mid"), y.optString("aid"));
			Store.put(y, "isCommented", true);
			return "true";
		});

		// GET did + the review: the review of an order.
		server.on("updateCommentForDingdan", req -> {
			JSONObject d = store.require("dingdans", "id", req.require("did"), "订单不存在");
			save(store, req, "did", d.optString("id"), d.optString("mid"), d.optString("uid"));
			Store.put(d, "isCommented", true);
			return "true";
		});

		// POST mid, aid + the review: a review without a visit; each one is a new review.
		server.on("noReservationComment", req -> {
			JSONObject m = store.require("merchants", "id", req.require("mid"), "商户不存在");
			save(store, req, null, null, m.optString("id"), req.require("aid"));
			return "true";
		});

		// [Comment]: a merchant's reviews, newest first (CommentsMerchantActivity).
		server.on("merchantComments", req -> {
			String mid = req.require("mid");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : newestFirst(store.findAll("comments", "mid", mid))) {
				out.add(commentVO(store, c));
			}
			return out;
		});
	}

	private static String visitField(String type) {
		if ("paidui".equals(type)) {
			return "rId";
		}
		if ("yuding".equals(type)) {
			return "yid";
		}
		if ("order".equals(type)) {
			return "did";
		}
		throw new Fail("type 不对");
	}

	/**
	 * Writes the review from the request's kouwei, huanjing, fuwu, xingjiabi, grade (1-5), cost and
	 * content: updates the visit's review (visitField = visitId) or adds a new one.
	 */
	private static void save(Store store, Request req, String visitField, String visitId, String mid, String aid) {
		JSONObject account = store.require("accounts", "accountId", aid, "账号不存在");
		int grade = req.intParam("grade", 0);
		if (grade < 1 || grade > 5) {
			throw new Fail("请打分");
		}
		String content = req.require("content");
		JSONObject comment = visitField == null ? null : store.find("comments", visitField, visitId);
		String now = Store.now("yyyy-MM-dd HH:mm:ss");
		if (comment == null) {
			comment = new JSONObject();
			Store.put(comment, "id", store.newId());
			Store.put(comment, "mid", mid);
			Store.put(comment, "accountId", aid);
			Store.put(comment, "rId", "");
			Store.put(comment, "yid", "");
			Store.put(comment, "did", "");
			if (visitField != null) {
				Store.put(comment, visitField, visitId);
			}
			Store.put(comment, "created", now);
			store.add("comments", comment);
		}
		Store.put(comment, "nickName", account.optString("nickname"));
		Store.put(comment, "userImage", account.optString("userImage"));
		Store.put(comment, "grade", grade);
		for (String rating : new String[] { "kouwei", "huanjing", "fuwu", "xingjiabi" }) {
			Store.put(comment, rating, req.intParam(rating, 0));
		}
		Store.put(comment, "averageCost", req.param("cost", ""));
		Store.put(comment, "content", content);
		Store.put(comment, "modified", now);
		summarize(store, mid);
	}

	/** The merchant's grade (mean of its reviews, one decimal) and latest review. */
	private static void summarize(Store store, String mid) {
		JSONObject merchant = store.find("merchants", "id", mid);
		List<JSONObject> comments = newestFirst(store.findAll("comments", "mid", mid));
		if (merchant == null || comments.isEmpty()) {
			return;
		}
		double sum = 0;
		for (JSONObject c : comments) {
			sum += c.optDouble("grade", 0);
		}
		Store.put(merchant, "grade", String.format(Locale.ROOT, "%.1f", sum / comments.size()));
		JSONObject latest = comments.get(0);
		Store.put(merchant, "commentContent", latest.optString("content"));
		Store.put(merchant, "commentDate", latest.optString("modified"));
		Store.put(merchant, "commentNickName", latest.optString("nickName"));
		Store.put(merchant, "commentUserImage", latest.optString("userImage"));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> comments) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(comments);
		Collections.sort(sorted, (a, b) -> b.optString("modified").compareTo(a.optString("modified")));
		return sorted;
	}

	/** The review with its merchant's name, address and category. */
	private static JSONObject commentVO(Store store, JSONObject comment) {
		JSONObject vo = Store.copy(comment);
		JSONObject merchant = store.find("merchants", "id", comment.optString("mid"));
		if (merchant != null) {
			Store.put(vo, "merchantName", merchant.optString("name"));
			Store.put(vo, "merchantAddress", merchant.optString("address"));
			Store.put(vo, "merchantType", merchant.optString("cateType"));
		}
		return vo;
	}
}
