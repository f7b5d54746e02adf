package com.welritra.quhao.util.tool;

/**
 * 常量
 */
public class QuhaoConstant {

	/**
	 * 服务器地址，以 "/" 结尾，调用处直接拼接相对路径，如 HTTP_URL + "app/appCode"。
	 * 取自系统属性 quhao.http.url，没有设置时指向本机。
	 */
	public static final String HTTP_URL;

	static {
		String url = System.getProperty("quhao.http.url", "http://127.0.0.1:8080/");
		HTTP_URL = url.endsWith("/") ? url : url + "/";
	}

	/** SharedPreferences 中上次抽奖的记录，值为 "时间毫秒|奖品" */
	public static final String LAST_TIME_ZHONGJIANG = "last_time_zhongjiang";

}
