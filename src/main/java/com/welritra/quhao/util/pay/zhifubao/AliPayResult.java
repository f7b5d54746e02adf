/*
 * Splits the raw result on ';' and keeps only the resultStatus value, with one surrounding pair of
 * braces removed. For null input, or when no entry is named resultStatus, the field stays null.
 */
package com.welritra.quhao.util.pay.zhifubao;

/**
 * PayTask.pay(String) 的返回串，如 resultStatus={9000};memo={...};result={...}，只取 resultStatus。
 * resultStatus 为 "9000" 支付成功，"8000" 处理中，其余（如 "6001" 用户取消）为未支付。
 */
public class AliPayResult {

	public String resultStatus;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			if ("resultStatus".equals(part.substring(0, eq).trim())) {
				String value = part.substring(eq + 1).trim();
				// e.g. "{9000}" becomes "9000"; if resultStatus appears twice, the later value
				// wins.
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				resultStatus = value;
			}
		}
	}

}
