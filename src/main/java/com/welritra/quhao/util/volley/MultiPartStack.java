/*
 * A Volley HurlStack that sends only MultiPartRequest instances itself and hands every other
 * request to the parent class. For a multipart request it opens the connection and merges headers.
 * It then writes a multipart/form-data body with a fresh boundary through CommonHTTPRequest.
 * Finally it wraps the status, body stream and headers in an Apache HttpResponse, which Volley
 * reads in the same way as the parent's result.
 */
package com.welritra.quhao.util.volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.welritra.quhao.util.http.CommonHTTPRequest;

/**
 * Volley 的 HurlStack，另外把 MultiPartRequest 以 multipart/form-data 发出（PUT 或 POST），
 * 文本字段取自 getStringUploads()，文件字段取自 getFileUploads()。其他请求照常处理。
 */
public class MultiPartStack extends HurlStack {

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPart = (MultiPartRequest) request;
		HttpURLConnection conn = createConnection(new URL(request.getUrl()));
		conn.setConnectTimeout(request.getTimeoutMs());
		conn.setReadTimeout(request.getTimeoutMs());
		conn.setUseCaches(false);
		conn.setDoInput(true);
		Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
		// additionalHeaders are added after the request's own headers, so on a duplicate name
		// their value wins.
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.addRequestProperty(header.getKey(), header.getValue());
		}
		// Only PUT is kept; every other method, including GET, is sent as POST, because a body is
		// always written.
		conn.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
		conn.setDoOutput(true);
		String boundary = CommonHTTPRequest.newBoundary();
		// The same boundary must be used both in this header and inside the body written below, or
		// the server cannot split the parts.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			CommonHTTPRequest.writeMultipart(out, boundary, multiPart.getStringUploads(), multiPart.getFileUploads());
		} catch (IOException e) {
			// On a write failure the connection is dropped before the exception is rethrown, and
			// the finally block still closes the stream.
			conn.disconnect();
			throw e;
		} finally {
			out.close();
		}

		int code = conn.getResponseCode();
		// HttpURLConnection returns -1 when the reply has no valid HTTP status line.
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), code, conn.getResponseMessage()));
		// For status 400 and above the body comes from getErrorStream, because getInputStream
		// throws for such codes; the error stream may be null, and then no entity is set.
		InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
		if (in != null) {
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(in);
			entity.setContentLength(conn.getContentLength());
			entity.setContentEncoding(conn.getContentEncoding());
			entity.setContentType(conn.getContentType());
			response.setEntity(entity);
		}
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// The header map's null key holds the status line, so it is skipped; only the first
			// value of each header is copied.
			if (header.getKey() != null) {
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}

}
