/*
 * Builds the order string by appending key="value" pairs in a fixed order: first the five values
 * from the arguments, then three constant protocol fields.
 */
package com.welritra.quhao.util.pay.zhifubao;

/**
 * 支付宝订单串，交给 com.alipay.sdk.app.PayTask.pay(String)
 */
public class AliPayUtil {

	/**
	 * 订单串：key="value" 用 & 连接，例如 out_trade_no="123"&subject="活动报名"&...&total_fee="20.0"。
	 * 签名由支付宝一方核对，应用里没有商户私钥，这里不签名。
	 */
	public static String getPayInfo(String subject, String body, String price, String outTradeNo,
			String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		append(sb, "out_trade_no", outTradeNo);
		append(sb, "subject", subject);
		append(sb, "body", body);
		append(sb, "total_fee", price);
		append(sb, "notify_url", notifyUrl);
		append(sb, "service", "mobile.securitypay.pay");
		append(sb, "payment_type", "1");
		append(sb, "_input_charset", "utf-8");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		// Values are quoted but not escaped, and a null value is appended as the text "null".
		sb.append(key).append("=\"").append(value).append('"');
	}

}
