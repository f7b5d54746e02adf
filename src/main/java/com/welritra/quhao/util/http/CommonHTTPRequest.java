/*
 * Builds HttpURLConnection requests against the server. open escapes the joined URL, chooses GET,
 * form POST or multipart POST from which arguments are null, and writes the body before returning
 * the connection. readBody then reads the response as UTF-8, switching to the error stream for
 * status 400 and above, and get combines the two for plain GET calls. The caller of open is
 * responsible for reading and disconnecting the connection it returns.
 */
package com.welritra.quhao.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import com.welritra.quhao.util.tool.QuhaoConstant;

/**
 * 访问服务器：相对路径拼在 QuhaoConstant.HTTP_URL 后面。
 */
public class CommonHTTPRequest {

	/**
	 * Used for both the connect and read timeouts, in milliseconds: 30 seconds each.
	 */
	private static final int TIMEOUT = 30000;

	private static final String CHARSET = "UTF-8";

	/** URL 里可以原样出现的字符；其余的（中文、空格、#、+、单独的 % 等）按 UTF-8 转义 */
	private static final String URL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "-._~:/?[]@!$&'()*,;=";

	/**
	 * 同步 GET（在工作线程里调用），返回 HTTP 200 的响应体，其他状态返回 null；连不上时抛出 IOException。
	 */
	public static String get(String url) throws IOException {
		// Null params make open issue a GET without writing a body.
		HttpURLConnection conn = open(url, null, null);
		try {
			String body = readBody(conn);
			// The body is read before the code is checked, so for example a 404 error page is read
			// in full and then returned as null.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? body : null;
		} finally {
			// Runs even when reading throws, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * 发出请求：params 为 null 时 GET，files 为 null 时表单 POST，否则 multipart/form-data POST。
	 * 值为 null 的参数不发送。
	 */
	public static HttpURLConnection open(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// escape runs over the whole joined URL, so url may contain Chinese text or spaces without
		// prior encoding, while existing %XX sequences are kept.
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(QuhaoConstant.HTTP_URL + url))
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("user-agent", "QuhaoAndroid");
		if (params == null) {
			conn.setRequestMethod("GET");
			return conn;
		}
		conn.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream, and request properties must be set before
		// the stream opens, so each branch sets Content-Type first.
		conn.setDoOutput(true);
		if (files == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are skipped, e.g. {a=1, b=null, c=x y} in that iteration order
				// becomes a=1&c=x+y.
				if (entry.getValue() == null) {
					continue;
				}
				// The separator goes only between pairs, so the body never starts or ends with &.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
			try {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.toString().getBytes(CHARSET));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// The caller never receives conn when this throws, so it is disconnected here
				// before rethrowing.
				conn.disconnect();
				throw e;
			}
		} else {
			String boundary = newBoundary();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					writeMultipart(out, boundary, params, files);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			}
		}
		return conn;
	}

	/**
	 * 响应体（错误状态时读错误流），没有内容时为 ""。
	 */
	public static String readBody(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if needed and waits for the status line; for codes of
		// 400 and above getInputStream would throw, so the error stream is read instead.
		InputStream in = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream()
				: conn.getInputStream();
		// getErrorStream returns null when the server sent no error body.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The whole body is decoded as UTF-8, whatever charset the response declares.
		return out.toString(CHARSET);
	}

	public static String newBoundary() {
		// Made from the current milliseconds, e.g. "----QuhaoBoundary1431250000000".
		return "----QuhaoBoundary" + System.currentTimeMillis();
	}

	/**
	 * 写 multipart/form-data 的请求体：先文本字段，再文件字段。
	 */
	public static void writeMultipart(OutputStream out, String boundary, Map<String, String> params,
			Map<String, File> files) throws IOException {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Each text part is a boundary line, a Content-Disposition header, a blank line,
				// then the value and CRLF; names and values are written raw in UTF-8.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				if (file == null) {
					continue;
				}
				// The MIME type is guessed from the file extension, e.g. "a.jpg" usually gives
				// image/jpeg; unknown extensions fall back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// CRLF ends the file bytes before the next boundary line.
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		// The closing delimiter, with a trailing "--", is written even when both maps are empty or
		// null.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at end of stream; only the n bytes actually read from each chunk are
		// written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so a surrogate pair is encoded as one 4-byte UTF-8 sequence rather
		// than two halves.
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			// A % followed by two hex digits counts as an existing escape and is kept: "%2F"
			// stays, while "%zz" or a trailing "%" becomes "%25".
			boolean percentEscape = c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1))
					&& isHex(url.charAt(i + 2));
			if (c < 128 && URL_CHARS.indexOf(c) >= 0 || percentEscape) {
				sb.append((char) c);
			} else {
				// URLEncoder turns a space into "+", so it is replaced with "%20"; "中" becomes
				// "%E4%B8%AD".
				sb.append(URLEncoder.encode(new String(Character.toChars(c)), CHARSET).replace("+", "%20"));
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		// Character.digit with radix 16 accepts 0-9, a-f and A-F.
		return Character.digit(c, 16) >= 0;
	}

}
