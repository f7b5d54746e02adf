/*
 * Checks how the scan screen treats what the scanner returns. It starts the external scan intent
 * as soon as it is set up, then acts on the SCAN_RESULT text delivered back.
 */
package com.welritra.quhao.qrquhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.welritra.quhao.activity.MerchantDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class QRQuhaoActivityTest {

	@Test
	public void scannedMerchantCodeOpensThatMerchant() {
		QRQuhaoActivity activity = Robolectric.buildActivity(QRQuhaoActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent scan = shadow.getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

		// the scanner (a device) hands over the text it read
		shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "你好"));
		// Text that is not a merchant link gets a toast, starts nothing, and leaves the screen
		// open for another scan.
		assertEquals("这不是取号啦商家的二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
		assertFalse(activity.isFinishing());

		shadow.receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/merchant?merchantId=200001"));
		// A link carrying merchantId opens that merchant's detail, with the id passed on as an
		// extra.
		Intent merchant = shadow.getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("200001", merchant.getStringExtra("merchantId"));
	}
}
