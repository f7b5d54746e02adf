/*
 * Serializable holder for one queue's state; the constructor copies each argument into the field
 * of the same name.
 */
package com.welritra.quhao.vo;

import java.io.Serializable;

/**
 * 商家的一种排队（桌型 / 发型师）：Haoma.paiduiList、FaxingshiHaomaVO.pList
 */
public class Paidui implements Serializable {

	public String seatNo;

	/**
	 * These counts are boxed Integers, so each can be null as well as a number, and unboxing a
	 * null one throws.
	 */
	public Integer currentNumber;

	public Integer maxNumber;

	public Integer canceled;

	public Integer expired;

	public Integer finished;

	public boolean enable;

	public Paidui(String seatNo, Integer currentNumber, Integer maxNumber,
			Integer canceled, Integer expired, Integer finished, boolean enable) {
		super();
		this.seatNo = seatNo;
		this.currentNumber = currentNumber;
		this.maxNumber = maxNumber;
		this.canceled = canceled;
		this.expired = expired;
		this.finished = finished;
		this.enable = enable;
	}

	/**
	 * Keeping this value unchanged lets earlier serialized copies still load.
	 */
	private static final long serialVersionUID = 3925613347361238530L;
}
