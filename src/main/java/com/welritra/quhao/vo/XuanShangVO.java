/*
 * Holds one record whose fields are set either by hand after the empty constructor or all at once
 * by the static build factory.
 */
package com.welritra.quhao.vo;

public class XuanShangVO {

	public XuanShangVO(){}
	
	public String xsid, mid, aid, cityCode, shumu;
	
	public String merchantName = "", merchantAddress = "", merchantContact = "";
	
	public String userName = "", userContact = "";
	
	public boolean handled = false;
	
	/**
	 * Creates an instance through the empty constructor and assigns all eleven fields from the
	 * arguments, so the "" and false defaults apply only to instances built by hand.
	 */
	public static XuanShangVO build(String xsid, String mid, String aid, String cityCode, String shumu,
			String merchantName, String merchantAddress, String merchantContact, String userName, String userContact,
			boolean handled){
		
		XuanShangVO vo = new XuanShangVO();
		vo.xsid = xsid;
		vo.aid = aid;
		vo.cityCode = cityCode;
		vo.shumu = shumu;
		vo.handled = handled;
		vo.merchantAddress = merchantAddress;
		vo.merchantContact = merchantContact;
		vo.merchantName = merchantName;
		vo.mid = mid;
		vo.userContact = userContact;
		vo.userName = userName;
		
		return vo;
	}

}
