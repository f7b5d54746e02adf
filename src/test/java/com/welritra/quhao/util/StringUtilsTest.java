package com.welritra.quhao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void blankCountsAsEmptyButTheTextNullDoesNot() {
		assertTrue(StringUtils.isNull(null));
		assertTrue(StringUtils.isNull("  "));
		// callers check the server's "null" body themselves
		assertTrue(StringUtils.isNotNull("null"));
	}

	@Test
	public void imagesInTheActivityDescriptionAreCounted() {
		// the description screen refuses a seventh picture when this is above 5
		String html = "<p>a</p><img src=\"1.jpg\"/><img src=\"2.jpg\"/>";
		assertEquals(2, StringUtils.stringNumbers(html, "<img"));
		assertFalse(StringUtils.stringNumbers(html + html + "<img", "<img") > 5);
		assertTrue(StringUtils.stringNumbers(html + html + html, "<img") > 5);
	}
}
