/*
 * Reads and writes string values in one private preferences file, opened on each call through the
 * given context.
 */
package com.welritra.quhao.util.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences（文件名 quhao）里的字符串配置
 */
public class SharedprefUtil {

	private static final String PREF_NAME = "quhao";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * key 没有值时返回 defValue。
	 */
	public static String get(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		// commit() writes to storage before it returns; its boolean result is not used here.
		getPreferences(context).edit().putString(key, value).commit();
	}

}
