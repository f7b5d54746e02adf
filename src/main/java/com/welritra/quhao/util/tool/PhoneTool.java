/*
 * Checks a mainland mobile number against a fixed regular expression; null always fails.
 */
package com.welritra.quhao.util.tool;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneTool {

	/** 大陆手机号：1 开头、第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean validatePhoneNumber(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

}
