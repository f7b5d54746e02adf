package com.welritra.quhao.task;

/**
 * 任务的结果。成功时 obj 是响应体（JSON 或 "true"、"[]" 之类的文本），msg 为空；
 * 失败时 obj 为 null，msg 是服务器返回的说明（如 "yijiebang"），连不上服务器时为空字符串。
 */
public class JsonPack {

	private String obj;

	private String msg;

	public JsonPack(String obj, String msg) {
		this.obj = obj;
		this.msg = msg;
	}

	public String getObj() {
		return obj;
	}

	public String getMsg() {
		return msg;
	}

}
