/*
 * Combines descriptive string fields and an imgSrc image list with a Paidui built from seven queue
 * arguments. noNeedPaidui and paiduiShu are also carried as strings.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class FaxingshiHaomaVO extends ErrorVO {
	public String id = "";
	public String mid = "";
	public String name = "";
	public String description = "";
	public String avatar = "";
	public ArrayList<String> imgSrc = new ArrayList<String>();
	/**
	 * noNeedPaidui and paiduiShu hold a boolean and a number as text, defaulting to "false" and
	 * "0"; the constructor overwrites both.
	 */
	public String noNeedPaidui = "false";
	public Paidui pList = null;
	public String yeerWorking = "";
	public String skilled = "";
	public String paiduiShu = "0";

	public FaxingshiHaomaVO(String key, String cause, String id, String mid,
			String name, String description, String avatar,
			ArrayList<String> imgSrc, String noNeedPaidui, String paiduiShu,
			String yeerWorking, String skilled, String seatNo,
			Integer currentNumber, Integer maxNumber,
			Integer canceled, Integer expired,
			Integer finished, boolean enable) {
		super();
		// The constructor always builds a new Paidui here from seatNo, the five Integer counters
		// and enable, so pList never stays at its null default. seatNo has no field of its own and
		// is kept only inside pList.
		this.pList = new Paidui(seatNo, currentNumber, maxNumber,
				canceled, expired, finished, enable);
		this.cause = cause;
		this.key = key;
		this.id = id;
		this.mid = mid;
		this.name = name;
		this.description = description;
		this.avatar = avatar;
		this.imgSrc = imgSrc;
		this.noNeedPaidui = noNeedPaidui;
		this.paiduiShu = paiduiShu;
		this.yeerWorking = yeerWorking;
		this.skilled = skilled;
	}

	private static final long serialVersionUID = -7522792686644140748L;
}
