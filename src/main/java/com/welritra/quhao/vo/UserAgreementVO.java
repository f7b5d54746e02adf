package com.welritra.quhao.vo;

public class UserAgreementVO {

	
	/**
	 * Stores the content string as given, and a null stays null.
	 */
	public UserAgreementVO(String content) {
		super();
		this.content = content;
	}


	public String content;
	
}
