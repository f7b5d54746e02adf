package com.welritra.quhao.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白字符时为 true。
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * sub 在 str 中出现的次数（不重叠计数）。例如 "<img a><img b>" 中 "<img" 出现 2 次。
	 */
	public static int stringNumbers(String str, String sub) {
		if (str == null || isNull(sub)) {
			return 0;
		}
		int count = 0;
		int index = str.indexOf(sub);
		while (index != -1) {
			count++;
			index = str.indexOf(sub, index + sub.length());
		}
		return count;
	}

}
