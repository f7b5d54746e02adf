// Part of the backend stand-in (see QuhaoServer): the server's data, held in memory as org.json
// objects named like the app's VO fields, loaded from the data file (its "{HTTP_URL}" replaced by the
// server's url, so image links are absolute) and changed by the endpoints. Uploaded files are kept
// here too and served under "upload/...". Handlers run one at a time (QuhaoServer locks the store).
package com.welritra.quhao.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private final File file;
	private JSONObject root;
	private final Map<String, Upload> files = new HashMap<String, Upload>();
	private long nextId;
	private String url;

	Store(File file) {
		this.file = file;
	}

	synchronized void load(String url) {
		this.url = url;
		try (InputStream in = new FileInputStream(file)) {
			String text = new String(QuhaoServer.readAll(in), StandardCharsets.UTF_8);
			root = new JSONObject(text.replace("{HTTP_URL}", url));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load " + file.getAbsolutePath() + ": " + e, e);
		}
		files.clear();
		nextId = 900001;
	}

	/** The server's base url, "http://127.0.0.1:port/". */
	public String url() {
		return url;
	}

	/** The top-level array of that name (created empty when the data file has none). */
	public synchronized JSONArray list(String name) {
		JSONArray a = root.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(root, name, a);
		}
		return a;
	}

	/** The top-level object of that name (created empty when the data file has none). */
	public synchronized JSONObject object(String name) {
		JSONObject o = root.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			put(root, name, o);
		}
		return o;
	}

	/** The records of a top-level array, as a list (changes to a record change the store). */
	public List<JSONObject> all(String list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	/** The records whose field, as a string, equals value. */
	public List<JSONObject> findAll(String list, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : all(list)) {
			if (o.has(field) && o.optString(field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first record whose field equals value, or null. */
	public JSONObject find(String list, String field, String value) {
		List<JSONObject> found = findAll(list, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first record whose field equals value; a 400 with notFound as message when none. */
	public JSONObject require(String list, String field, String value, String notFound) {
		JSONObject o = find(list, field, value);
		if (o == null) {
			throw new Fail(notFound);
		}
		return o;
	}

	public JSONObject add(String list, JSONObject record) {
		list(list).put(record);
		return record;
	}

	public boolean remove(String list, JSONObject record) {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == record) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** A new id, unique in this run and at least 6 characters long (the app shows the last 6). */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Keeps an uploaded file and returns its absolute url (served by the "upload/*" path). */
	public synchronized String saveFile(Upload upload) {
		String path = "upload/" + newId() + "/" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, upload);
		return url + path;
	}

	/** The file kept under that path ("upload/..."), or null. */
	public synchronized Upload file(String path) {
		return files.get(path);
	}

	/** A copy holding only the given keys (those the record has). */
	public static JSONObject pick(JSONObject o, String... keys) {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			if (o.has(k)) {
				put(out, k, o.opt(k));
			}
		}
		return out;
	}

	/** A deep copy without the given keys (e.g. a password). */
	public static JSONObject without(JSONObject o, String... keys) {
		JSONObject out = copy(o);
		for (String k : keys) {
			out.remove(k);
		}
		return out;
	}

	public static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSONObject.put without the checked exception; returns o. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss" (or another SimpleDateFormat pattern). */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
