package com.welritra.quhao.huodong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;

/** Test helper: what a user does on and sees of the screens of this area. */
final class Screens {

	private Screens() {
	}

	static void logIn(String accountId, String phone, String nickname) {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, accountId, phone, nickname, "");
		app.isLogined = true;
	}

	/** Taps a view, then lets the screen's click lock run out. */
	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row the list's adapter draws for an item (header rows not counted). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The screen `from` started last, which must be a `type`, shown. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The message of the latest dialog shown, if it is a MyAlertDialog. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View msg = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(R.id.txt_msg);
		return msg == null ? null : ((TextView) msg).getText().toString();
	}
}
