/*
 * Drives the merchant-creation screen through its text fields and submit button and checks the
 * outcome in the test server's store: a complete form is saved under the current city, and a form
 * without a name is refused with a toast and saves nothing.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CreateMerchantActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateMerchantTest extends ServerTest {

	/**
	 * Sets a field's text directly, so the view with that id must be an EditText or the cast
	 * fails.
	 */
	private static void type(CreateMerchantActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aMissingMerchantIsAddedToTheCurrentCity() {
		CreateMerchantActivity activity = Robolectric.buildActivity(CreateMerchantActivity.class).setup().get();
		type(activity, R.id.name, "胡同小馆");
		type(activity, R.id.phone, "010-88886666");
		type(activity, R.id.address, "北京市东城区南锣鼓巷1号");
		activity.findViewById(R.id.merchant_submit).performClick();
		waitFor(() -> activity.isFinishing());

		JSONObject added = server.store.find("merchants", "name", "胡同小馆");
		assertEquals("010", added.optString("cityCode"));
		assertEquals("010-88886666", added.optString("phone"));
		// The stored record keeps enable false, so a merchant added from the phone is not switched
		// on.
		assertFalse(added.optBoolean("enable"));
	}

	@Test
	public void aMerchantWithoutANameIsRefused() {
		CreateMerchantActivity activity = Robolectric.buildActivity(CreateMerchantActivity.class).setup().get();
		type(activity, R.id.phone, "010-88886666");
		type(activity, R.id.address, "北京市东城区南锣鼓巷1号");
		activity.findViewById(R.id.merchant_submit).performClick();

		// Checked right after the click with no wait, so the refusal and its toast must happen
		// within the click itself.
		assertEquals("亲，名称要填写哦", ShadowToast.getTextOfLatestToast());
		// City 010 still holding the fixture's 25 merchants shows that the refused form stored
		// nothing.
		assertEquals(25, server.store.findAll("merchants", "cityCode", "010").size());
	}
}
