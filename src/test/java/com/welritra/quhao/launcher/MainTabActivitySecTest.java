/*
 * Robolectric tests of the main tab screen against the test server set up by ServerTest, covering
 * launch, tab switching, the discover badge, the double-back exit, the update prompt and push
 * notifications. The first test drives the activity through an ActivityController, while the other
 * two go through Phone, which takes typed commands and writes to a stream nobody reads. The tests
 * share the QHClientApplication singleton and server.store, which the first test changes to make a
 * new user activity appear.
 */
package com.welritra.quhao.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.FaXianFragmentThree;
import com.welritra.quhao.activity.HomeFragmentFour;
import com.welritra.quhao.activity.MainTabActivitySec;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.NearbyFragmentSec;
import com.welritra.quhao.activity.PersonCenterFragmentFour;
import com.welritra.quhao.activity.ZhuantiDetailWebActivity;
import com.welritra.quhao.host.Phone;
import com.welritra.quhao.host.Start;
import com.welritra.quhao.server.Store;
import com.welritra.quhao.service.ZhinengTuisongService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.SCREEN)
public class MainTabActivitySecTest extends ServerTest {

	/**
	 * Idling the main looper after the click lets the fragment transaction queued by the click
	 * commit, so the content frame holds the new tab's fragment rather than the previous one.
	 */
	private static Fragment tap(MainTabActivitySec main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void launcherOpensEachTabCountsNewDiscoveriesAndLeavesOnTwoBacks() {
		QHClientApplication app = QHClientApplication.getInstance();
		// The signed-in account is set on the application before the activity is built, so setup()
		// starts the screen as a logged-in user.
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", "");
		app.isLogined = true;
		// Going through the launch intent proves MainTabActivitySec is the package's launcher
		// entry, not just that it can be started.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainTabActivitySec.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainTabActivitySec> controller = Robolectric.buildActivity(MainTabActivitySec.class, launch).setup();
		MainTabActivitySec main = controller.get();

		// Starting the tabs starts the push service; that intent is then run for one start command
		// and the service must stop itself.
		Intent service = shadowOf((Application) app).getNextStartedService();
		assertEquals(ZhinengTuisongService.class.getName(), service.getComponent().getClassName());
		assertTrue(shadowOf(Robolectric.buildService(ZhinengTuisongService.class, service).create().startCommand(0, 1).get())
				.isStoppedBySelf());

		assertTrue(tap(main, R.id.menu_radio_home) instanceof HomeFragmentFour);
		assertTrue(tap(main, R.id.menu_radio_nearby) instanceof NearbyFragmentSec);
		assertTrue(tap(main, R.id.menu_radio_person) instanceof PersonCenterFragmentFour);

		// another account creates an activity; back on the tabs, discover shows it as new
		JSONObject ua = Store.copy(server.store.all("userActivities").get(1));
		// The copy gets a fresh id so it is a separate record, and a created time 60000 ms ahead
		// so it is later than anything the client saw at setup.
		Store.put(ua, "uaid", server.store.newId());
		Store.put(ua, "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000)));
		server.store.add("userActivities", ua);
		// Pausing and resuming makes the screen ask the server again; the count arrives
		// asynchronously, so the badge is polled with waitFor.
		controller.pause().resume();
		final TextView badge = (TextView) main.findViewById(R.id.menu_radio_faxian_text);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertTrue(tap(main, R.id.menu_radio_faxian_layout) instanceof FaXianFragmentThree);
		// Opening the discover tab clears the badge.
		assertEquals(View.GONE, badge.getVisibility());

		// The first back only shows the toast and keeps the activity; the second, sent right
		// after, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/**
	 * Returns the newest alert dialog after checking it is showing with the update title, so
	 * callers can later compare it by identity.
	 */
	private static AlertDialog assertPrompt() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("软件更新", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	@Test
	public void updateDownloadsTheNewVersionAndARefusalSilencesThePromptForAWeek() throws Exception {
		Phone phone = new Phone(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
		phone.launch();
		assertPrompt();
		phone.command("tap 更新");
		Application app = QHClientApplication.getInstance();
		// The file saved in the app's external Downloads folder must match the stub APK served by
		// the test server byte for byte.
		File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "取号.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/quhao.apk")), Files.readAllBytes(apk.toPath()));

		// accepting records nothing: the next start asks again; "暂不更新" then keeps it quiet
		phone.command("back");
		phone.command("back");
		phone.launch();
		AlertDialog refused = assertPrompt();
		phone.command("tap 暂不更新");
		phone.command("back");
		phone.command("back");
		phone.launch();
		// No new dialog was created after the refusal, so the newest dialog is still the refused
		// one.
		assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pushedNotificationsOpenAMerchantOrAWebPage() throws Exception {
		Phone phone = new Phone(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
		phone.launch();
		// Dismissing the update prompt first lets the pushes reach the tabs.
		phone.command("tap 暂不更新");
		// A bare id opens that merchant, while a JSON url is joined to the server's base URL, as
		// the expected extra below shows.
		phone.command("push 200003");
		assertTrue(phone.top() instanceof MerchantDetailActivity);
		assertEquals("200003", phone.top().getIntent().getStringExtra("merchantId"));
		phone.command("push {\"url\":\"/zhuanti/870001.html\"}");
		assertTrue(phone.top() instanceof ZhuantiDetailWebActivity);
		assertEquals(server.url() + "zhuanti/870001.html", phone.top().getIntent().getStringExtra("url"));
	}
}
