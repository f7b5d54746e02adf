/*
 * Tests of LoginActivity against the server's account xiaoming with password 123456. A good login
 * stores exactly one account row, saves its id in shared preferences and opens the class named in
 * activityName with the caller's extras. An empty password is refused on the screen, and a wrong
 * one by the server, leaving the app logged out.
 */
package com.welritra.quhao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.util.tool.SharedprefUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

	private LoginActivity open(Intent intent) {
		// Builds the activity and runs it through setup() to the resumed state.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.et_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		// The login request may answer later, so callers wait for its effect instead of asserting
		// at once.
		activity.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginKeepsTheOneAccountAndReopensTheCallerNamed() {
		QHClientApplication app = QHClientApplication.getInstance();
		// A stale row inserted first shows that login replaces stored accounts instead of adding
		// one.
		app.getDaoSession().getAccountInfoDao().insert(new AccountInfo(null, "old", "", "旧账号", ""));
		Intent intent = new Intent(app, LoginActivity.class);
		intent.putExtra("activityName", "com.welritra.quhao.activity.MerchantDetailActivity");
		intent.putExtra("merchantId", "200001");
		intent.putExtra("notGetNumber", "true");
		LoginActivity activity = open(intent);

		type(activity, "xiaoming", "123456");
		waitFor(activity::isFinishing);

		assertTrue(app.isLogined);
		assertEquals("100001", app.getAccountInfo().getAccountId());
		assertEquals("13800000001", app.getAccountInfo().getPhone());
		List<AccountInfo> rows = app.getDaoSession().getAccountInfoDao().loadAll();
		assertEquals(1, rows.size());
		assertEquals("100001", rows.get(0).getAccountId());
		assertEquals("100001", SharedprefUtil.get(app, "ACCOUNT_ID", ""));
		// Besides the target class, merchantId and notGetNumber must be carried over to the
		// forwarded intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.welritra.quhao.activity.MerchantDetailActivity", next.getComponent().getClassName());
		assertEquals("200001", next.getStringExtra("merchantId"));
		assertEquals("true", next.getStringExtra("notGetNumber"));
	}

	@Test
	public void emptyPasswordAndWrongPasswordAreRefused() {
		QHClientApplication app = QHClientApplication.getInstance();
		LoginActivity activity = open(new Intent(app, LoginActivity.class));

		type(activity, "xiaoming", "");
		// The toast is checked with no wait, so the empty password is caught before any request.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();

		type(activity, "xiaoming", "654321");
		// A wrong password needs the server's reply, so the toast is polled.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isLogined);
		assertNull(app.getAccountInfo());
		assertFalse(activity.isFinishing());
	}
}
