/*
 * Checks that a logged-in account stored in the database is restored into the application's state
 * when onCreate runs again after the in-memory state has been cleared.
 */
package com.welritra.quhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QHClientApplicationTest {

	@Test
	public void loggedInAccountIsReadBackWhenTheApplicationStartsAgain() {
		QHClientApplication app = (QHClientApplication) RuntimeEnvironment.getApplication();
		assertFalse(app.isLogined);
		assertNull(app.getAccountInfo());

		AccountInfo account = new AccountInfo(null, "a1", "13800000001", "小王", null);
		app.getDaoSession().getAccountInfoDao().insertOrReplace(account);

		// the process ends: only the database stays
		app.accountInfo = null;
		app.isLogined = false;
		// Clearing the DAO session's cache forces onCreate to read the account back from the
		// database.
		app.getDaoSession().clear();
		app.onCreate();
		assertTrue(app.isLogined);
		assertEquals("a1", app.getAccountInfo().getAccountId());
		// This also checks the static instance, which must be this same application.
		assertEquals("13800000001", QHClientApplication.getInstance().accountInfo.getPhone());
	}
}
