/*
 * Robolectric tests of binding a phone number to a logged-in account through UpdatePhoneActivity,
 * run against the server that ServerTest provides. The @Before method stores account 100003 with
 * an empty phone and logs it in. The bind helper fills the phone field and taps the sure button.
 * Each test then waits for the outcome and checks the server's accounts record, the app's
 * in-memory account and, on success, the local database row.
 */
package com.welritra.quhao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.UpdatePhoneActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest extends ServerTest {

	private AccountInfo account;

	@Before
	public void logInWithoutPhone() {
		QHClientApplication app = QHClientApplication.getInstance();
		// The empty phone is the starting state both tests compare against, and the refused case
		// expects it to stay empty.
		account = new AccountInfo(null, "100003", "", "小刚", "");
		// The account is written to the local DAO so the success test can reload the row by its
		// id.
		app.getDaoSession().getAccountInfoDao().insertOrReplace(account);
		app.accountInfo = account;
		app.isLogined = true;
	}

	private UpdatePhoneActivity bind(String phone) {
		UpdatePhoneActivity activity = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		activity.findViewById(R.id.btn_sure).performClick();
		return activity;
	}

	@Test
	public void phoneIsBoundToTheAccount() {
		UpdatePhoneActivity activity = bind("13900000003");
		waitFor(activity::isFinishing);

		assertEquals("13900000003", server.store.find("accounts", "accountId", "100003").optString("phone"));
		assertEquals("13900000003", QHClientApplication.getInstance().getAccountInfo().getPhone());
		// Clearing the session cache makes load read the row from the database instead of
		// returning the cached entity, so the assertion proves the phone was persisted.
		QHClientApplication.getInstance().getDaoSession().clear();
		assertEquals("13900000003",
				QHClientApplication.getInstance().getDaoSession().getAccountInfoDao().load(account.getId()).getPhone());
	}

	@Test
	public void phoneOfAnotherAccountIsRefused() {
		UpdatePhoneActivity activity = bind("13800000001");
		// 13800000001 is the phone MerchantPagesTest logs account 100001 in with, so binding it
		// here must be refused, the screen kept open and account 100003 left without a phone.
		waitFor(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
		assertEquals("", server.store.find("accounts", "accountId", "100003").optString("phone"));
		assertEquals("", account.getPhone());
	}
}
