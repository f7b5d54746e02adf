package com.welritra.quhao.vo;

/**
 * 提现（tixian）的结果：key 为 "true" 时受理，cause 是给用户看的说明
 */
public class AccountVO extends ErrorVO {

	public AccountVO(String key, String cause) {
		super(key, cause);
	}

	private static final long serialVersionUID = 6042785310927361854L;
}
