package com.welritra.quhao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void serverTimesBecomeRowTexts() throws Exception {
		// booking row: "【" + ... + "】"
		assertEquals("05-10 18:30", DateUtils.yyyyMMddHHmm2MMddHHmm("2015-05-10 18:30"));
		// comment row date
		assertEquals("2015-05-10", DateUtils.yyyyMMddHHmmss2yyyyMMdd("2015-05-10 18:30:05"));
		// message age is counted from this instant
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-05-10 18:30:05"),
				DateUtils.yyyyMMddHHmmss2Date("2015-05-10 18:30:05"));
		// text the server did not format is shown as it came, an unreadable age leaves the label empty
		assertEquals("明天", DateUtils.yyyyMMddHHmm2MMddHHmm("明天"));
		assertNull(DateUtils.yyyyMMddHHmmss2Date("明天"));
	}

	@Test
	public void onlyAWholeValidTimePreselectsTheActivityTimeWheel() {
		assertTrue(DateUtils.isDate("2015-05-10 18:30", "yyyy-MM-dd HH:mm"));
		assertFalse(DateUtils.isDate("2015-13-10 18:30", "yyyy-MM-dd HH:mm"));
		assertFalse(DateUtils.isDate("2015-05-10 18:30 截止", "yyyy-MM-dd HH:mm"));
		assertFalse(DateUtils.isDate("", "yyyy-MM-dd HH:mm"));
	}
}
