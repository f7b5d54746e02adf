package com.welritra.quhao.login;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.OpinionActivity;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest extends ServerTest {

	@Test
	public void feedbackReachesTheServer() {
		OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_opinion)).setText("希望多开几个城市");
		activity.findViewById(R.id.btn_submit).performClick();
		// Submitting is asynchronous, so the store is read only once the screen has finished.
		waitFor(activity::isFinishing);

		JSONObject opinion = server.store.all("opinions").get(0);
		assertEquals("希望多开几个城市", opinion.optString("content"));
		// No one is logged in, so the stored aid is empty.
		assertEquals("", opinion.optString("aid"));
	}
}
