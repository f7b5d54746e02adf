/*
 * Checks that AliPayResult takes resultStatus from inside the braces after "resultStatus=", for a
 * paid (9000) and a cancelled (6001) answer.
 */
package com.welritra.quhao.util.pay.zhifubao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AliPayResultTest {

	@Test
	public void statusIsReadFromThePayAnswer() {
		assertEquals("9000", new AliPayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"}").resultStatus);
		assertEquals("6001", new AliPayResult("resultStatus={6001};memo={用户取消};result={}").resultStatus);
	}
}
