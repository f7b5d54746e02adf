/*
 * Collects text and file fields for an upload, which MultiPartStack reads through the getters when
 * it writes the body. The reply body is decoded to a String and delivered to the listener.
 */
package com.welritra.quhao.util.volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 以字符串为结果的 multipart 请求，交给 MultiPartStack 发送（它写出文本字段和文件字段）。
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

	private final Response.Listener<String> mListener;

	/**
	 * A HashMap keyed by field name, so adding the same key twice keeps only the last value.
	 */
	private Map<String, String> mStringUploads = new HashMap<String, String>();

	private Map<String, File> mFileUploads = new HashMap<String, File>();

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	public void addFileUpload(String key, File file) {
		mFileUploads.put(key, file);
	}

	@Override
	public void addStringUpload(String key, String stringData) {
		mStringUploads.put(key, stringData);
	}

	@Override
	public Map<String, String> getStringUploads() {
		// Returns the live map, not a copy, so fields added before the request is sent are the
		// ones MultiPartStack writes.
		return mStringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header through HttpHeaderParser; if that
			// name is not supported, the platform default charset is used instead.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// Cache entries are derived from the reply's headers.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// The listener may be null, in which case the reply is dropped without error.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

}
