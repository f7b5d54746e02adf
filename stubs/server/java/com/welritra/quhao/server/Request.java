// Part of the backend stand-in (see QuhaoServer): one request, with its query, urlencoded form and
// multipart/form-data fields merged into params, and the multipart file parts in files.
package com.welritra.quhao.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Request {

	public final QuhaoServer server;
	public final String method;
	/** The path without its leading slash and query, e.g. "useradded/edit". */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded files by part name. */
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(QuhaoServer server, HttpExchange exchange) throws Exception {
		this.server = server;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
		parseUrlencoded(exchange.getRequestURI().getRawQuery());
		byte[] body = QuhaoServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, headerParam(type, "boundary"));
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseUrlencoded(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	/** The parameter, or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter, or def when absent or empty. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter; a 400 "缺少参数 name" when absent or empty. */
	public String require(String name) {
		String v = param(name, null);
		if (v == null) {
			throw new Fail("缺少参数 " + name);
		}
		return v;
	}

	private void parseUrlencoded(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	/** Lenient %-decoding as UTF-8 ('+' = space; a stray '%' or a raw character stays as it came). */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/** The value of "name=value" (quoted or not) in a header like "multipart/form-data; boundary=x". */
	private static String headerParam(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith(name + "=")) {
				String v = part.substring(name.length() + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			throw new IllegalArgumentException("multipart without boundary");
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			parsePart(body, start, end);
			pos = next;
		}
	}

	private void parsePart(byte[] body, int start, int end) {
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headersEnd < 0 || headersEnd > end) {
			return;
		}
		String name = null;
		String fileName = null;
		String contentType = null;
		for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = headerParam(line.substring(20), "name");
				fileName = headerParam(line.substring(20), "filename");
			} else if (lower.startsWith("content-type:")) {
				contentType = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		int dataStart = headersEnd + 4;
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.put(name, new Upload(fileName, contentType == null ? "application/octet-stream" : contentType, data));
		} else {
			String charset = contentType == null ? null : headerParam(contentType, "charset");
			params.put(name, new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
