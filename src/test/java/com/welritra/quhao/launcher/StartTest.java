package com.welritra.quhao.launcher;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welritra.quhao.ServerTest;
import com.welritra.quhao.host.Start;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.SCREEN)
public class StartTest extends ServerTest {

	@Test
	public void typedCommandsReachAMerchantFromTheHomeTab() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Start.run(new BufferedReader(new StringReader("tap 暂不更新\ntap 美食\ntap 老北京涮肉(前门店)\n"
				+ "back\nback\nscan merchantId=200001\ntap 扫码\nquit\n")),
				new PrintStream(bytes, true, "UTF-8"));
		String session = bytes.toString("UTF-8");
		assertTrue(session, session.contains("== MainTabActivitySec =="));
		assertTrue(session, session.contains("== MerchantDetailActivity ==\n"));
		assertTrue(session, session.contains("merchant_detail_merchantName TextView \"老北京涮肉(前门店)\""));
		assertTrue(session, session.contains("（扫码：扫到 merchantId=200001）\n== MerchantDetailActivity ==\n"));
	}
}
