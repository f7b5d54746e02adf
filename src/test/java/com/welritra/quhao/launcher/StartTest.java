/*
 * Tests of Start.run, the text console that reads one command per line and prints each screen's
 * activity name and its views to the given stream. Every script dismisses the update prompt first
 * and ends with quit, and the assertions search the whole printed session.
 */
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
		// scan stores a scanned code, and tapping 扫码 then prints a note about it and opens the
		// merchant with that id.
		Start.run(new BufferedReader(new StringReader("tap 暂不更新\ntap 美食\ntap 老北京涮肉(前门店)\n"
				+ "back\nback\nscan merchantId=200001\ntap 扫码\nquit\n")),
				new PrintStream(bytes, true, "UTF-8"));
		String session = bytes.toString("UTF-8");
		assertTrue(session, session.contains("== MainTabActivitySec =="));
		assertTrue(session, session.contains("== MerchantDetailActivity ==\n"));
		assertTrue(session, session.contains("merchant_detail_merchantName TextView \"老北京涮肉(前门店)\""));
		// The note and the merchant header must be adjacent, tying the opened screen to the scan.
		assertTrue(session, session.contains("（扫码：扫到 merchantId=200001）\n== MerchantDetailActivity ==\n"));
	}

	@Test
	public void typedCommandsPullTheFeedTapTheNthMatchAndSetStars() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// 点单 is tapped twice: the first tap lands on the login form, and only after logging in
		// does the second reach the menu.
		Start.run(new BufferedReader(new StringReader("tap 暂不更新\npullup main_pull_refresh_view\n"
				+ "pulldown main_pull_refresh_view\ntap indicator_banner 2\nback\ntap 美食\ntap 老北京涮肉(前门店)\n"
				+ "tap 点单\ntype et_account xiaoming\ntype et_password 123456\ntap btn_login\ntap 点单\ntap 涮肉\n"
				+ "tap btn_plus 2\nback\ntap 写评论\ntype grade_ratingbar 4\ntype avg_cost_edit 85\n"
				+ "type comment_edit 锅底很香\ntap 提交评论\nquit\n")), new PrintStream(bytes, true, "UTF-8"));
		String session = bytes.toString("UTF-8");
		// 川味小馆 is on the second page of the home feed (25 merchants in Beijing, 20 a page)
		String pulled = session.substring(session.indexOf("> pullup"), session.indexOf("> pulldown"));
		assertTrue(session, pulled.contains("merchant_name TextView \"川味小馆\""));
		// A trailing number picks which of the views matching the name is tapped, here the second
		// banner.
		assertTrue(session, session.contains("> tap indicator_banner 2\n== UserActivityDetailActivity ==\n"));
		// the second dish, 肥牛 at 38 yuan
		assertTrue(session, session.contains("> tap btn_plus 2\n== MerchantFoodsActivity ==\n"));
		// One tap on the second dish's plus gives one portion at its price of 38.0.
		assertTrue(session, session.contains("foods_count_view TextView \"共1份\"\nfoods_price_view TextView \"￥38.0\""));
		assertTrue(session, session.contains("> tap 提交评论\n提示：评论成功\n== MerchantDetailActivity =="));
		assertTrue(session, session.contains("comment_content TextView \"锅底很香\""));
	}
}
