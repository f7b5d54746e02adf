/*
 * Robolectric tests of the merchant screens, run against the ServerTest server: salon, restaurant,
 * venue and stylist detail pages, taking numbers, following, sharing a photo and uploading a
 * correction. Each test builds activities directly, logs in by setting the application's account
 * fields, taps views, and follows each started intent by building the next activity from it.
 * Requests complete off the main thread, so tests poll with waitFor on view visibility, toasts,
 * dialog text or server store records instead of asserting at once. Shared helpers read text
 * views, the latest dialog's message and an account's single waiting reservation at a merchant.
 */
package com.welritra.quhao.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.GetNumberActivity;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.MerchantImagesActivityThi;
import com.welritra.quhao.activity.ModifyMerchantActivitySec;
import com.welritra.quhao.activity.SelectPicActivity;
import com.welritra.quhao.activity.SharePicture;
import com.welritra.quhao.activity.UpdatePhoneActivity;
import com.welritra.quhao.activity.YlcMerchantDetailActivity;
import com.welritra.quhao.activity.ZaoXingShiDetailActivity;
import com.welritra.quhao.server.Store;
import com.welritra.quhao.util.tool.SharedprefUtil;

@RunWith(RobolectricTestRunner.class)
public class MerchantPagesTest extends ServerTest {

	/** Logged in as LoginActivity leaves it. */
	private static void login(String aid, String phone) {
		// Only in-memory fields and the stored account id are set and no server login request is
		// made, so the account must already exist in the server's data.
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, aid, phone, "小明", "");
		app.isLogined = true;
		SharedprefUtil.put(app, "ACCOUNT_ID", aid);
	}

	/**
	 * Opens the merchant around the clock, so the business-hours checks pass whenever the test runs:
	 * from hour -1 (23:00 the day before) to 04:00 the next day. "00:00" is not enough, as the checks
	 * keep the current seconds and so count the first minute after midnight as closed.
	 */
	private static void openAllDay(String mid) {
		JSONObject m = server.store.find("merchants", "id", mid);
		// This changes the merchant record in the server store, so it must run before a detail
		// screen loads that merchant.
		Store.put(m, "openTime", "-1:00");
		Store.put(m, "closeTime", "04:00");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Before any dialog has shown this returns an empty string, so waitFor conditions built on
		// startsWith or equals stay false instead of throwing.
		return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
	}

	/** The account's only waiting number at the merchant. */
	private static JSONObject waitingNumber(String aid, String mid) {
		JSONObject found = null;
		// A second waiting match fails the assertEquals(null, found) check, which is how "only" is
		// enforced; with no match the result is null, as noNumberWithoutHaobi expects.
		for (JSONObject r : server.store.findAll("reservations", "accountId", aid)) {
			if (mid.equals(r.optString("merchantId")) && "waiting".equals(r.optString("status"))) {
				assertEquals(null, found);
				found = r;
			}
		}
		return found;
	}

	private static boolean loaded(Activity activity) {
		// The serverdata view's visibility is the load signal; isShown also requires every
		// ancestor to be visible.
		return activity.findViewById(R.id.serverdata).isShown();
	}

	@Test
	public void detailsOfASalonAndARestaurant() {
		LiFaShiMerchantDetailActivity salon = Robolectric.buildActivity(LiFaShiMerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200001")).setup().get();
		waitFor(() -> loaded(salon));
		assertEquals("丝艺美发(东单店)", text(salon, R.id.lifashi_merchant_tv_title));
		// the two stylists behind the "普通预约" entry
		assertEquals("造型师(3)", text(salon, R.id.lifashi_merchant_tv_zaoxingshi));
		// The click count is awaited after the page has loaded. Waiting for exactly 1 means this
		// page view is the only counted visit in the test.
		waitFor(() -> server.store.find("merchants", "id", "200001").optInt("clicks") == 1);

		MerchantDetailActivity restaurant = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200003")).setup().get();
		waitFor(() -> loaded(restaurant));
		assertEquals("老北京涮肉(前门店)", text(restaurant, R.id.merchant_detail_merchantName));
		assertEquals("11:00~ 凌晨 02:00", text(restaurant, R.id.merchantBusinessTime));
		assertEquals("羊肉很新鲜，服务热情", text(restaurant, R.id.comment_content));
		// Three rows in the restaurant's queue-condition list, from the seeded server data.
		assertEquals(3, ((ListView) restaurant.findViewById(R.id.paidui_condition_list)).getAdapter().getCount());
	}

	/** Whether a thread is still inside the detail screen's code, as a follow tap's worker. */
	private static boolean followThreadLeft() {
		// Every live thread's stack is scanned for a frame whose class name starts with
		// MerchantDetailActivity followed by '$', that is, one of its nested or anonymous classes;
		// true means such a thread is still running.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(MerchantDetailActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void followThenUnfollow() {
		login("100002", "13800000002");
		MerchantDetailActivity page = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200003")).setup().get();
		waitFor(() -> loaded(page));
		JSONObject account = server.store.find("accounts", "accountId", "100002");

		// The same button toggles: the first tap follows and the second unfollows. The account
		// record is fetched once and polled, so the check depends on the server changing this same
		// JSONObject.
		page.findViewById(R.id.btn_attention_layout).performClick();
		waitFor(() -> account.optJSONArray("attention").toString().contains("200003"));
		waitFor(() -> "关注商户成功".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.btn_attention_layout).performClick();
		waitFor(() -> !account.optJSONArray("attention").toString().contains("200003"));
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// each tap's worker thread ends once its request is answered
		waitFor(() -> !followThreadLeft());
	}

	@Test
	public void aFollowAskedForLoggedOutLogsInBackToTheSalon() {
		LiFaShiMerchantDetailActivity salon = Robolectric.buildActivity(LiFaShiMerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200001")).setup().get();
		waitFor(() -> loaded(salon));
		salon.findViewById(R.id.btn_attention_img).performClick();
		// No login is done in this test, so the follow tap starts LoginActivity instead of sending
		// a request.
		Intent toLogin = shadowOf(salon).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("xiaoming");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		// After a successful login the screen must finish and start the salon page again, carrying
		// the merchantId taken from the intent it was built with.
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(LiFaShiMerchantDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("200001", back.getStringExtra("merchantId"));
	}

	@Test
	public void aNumberIsTakenOnceAndNeedsABoundPhone() {
		openAllDay("200005");
		login("100003", "");
		MerchantDetailActivity unbound = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200005")).setup().get();
		waitFor(() -> loaded(unbound));
		// Account 100003 has an empty phone, so taking a number is sent to UpdatePhoneActivity
		// instead of GetNumberActivity.
		unbound.findViewById(R.id.btn_GetNumber).performClick();
		assertEquals(UpdatePhoneActivity.class.getName(),
				shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());

		// Calling login again overwrites the app's account fields, and a fresh page is built so it
		// reads the new account.
		login("100001", "13800000001");
		MerchantDetailActivity page = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("merchantId", "200005")).setup().get();
		waitFor(() -> loaded(page));
		page.findViewById(R.id.btn_GetNumber).performClick();
		Intent toGetNumber = shadowOf(page).getNextStartedActivity();
		assertEquals(GetNumberActivity.class.getName(), toGetNumber.getComponent().getClassName());

		GetNumberActivity getNumber = Robolectric.buildActivity(GetNumberActivity.class, toGetNumber).setup().get();
		waitFor(() -> loaded(getNumber));
		getNumber.findViewById(R.id.btn_GetNumber).performClick();
		// seat "2": 3 is served and 4-6 are out, so the new number is 7 with 3 before it
		waitFor(() -> dialogText().startsWith("恭喜，取号成功！在你前面排队的不多于5桌"));
		JSONObject mine = waitingNumber("100001", "200005");
		assertEquals("7", mine.optString("myNumber"));
		assertEquals(9, server.store.find("accounts", "accountId", "100001").optInt("jifen"));

		// A second tap on the same screen must be refused and leave the reservation unchanged;
		// waitingNumber's own assert also fails if a duplicate waiting number was created.
		getNumber.findViewById(R.id.btn_GetNumber).performClick();
		waitFor(() -> dialogText().equals("您已经取过号了，请不要重复取号哦"));
		assertEquals(mine, waitingNumber("100001", "200005"));
	}

	@Test
	public void aNumberAtAVenue() {
		openAllDay("200008");
		login("100001", "13800000001");
		YlcMerchantDetailActivity venue = Robolectric.buildActivity(YlcMerchantDetailActivity.class,
				new Intent().putExtra("yuleId", "200008")).setup().get();
		waitFor(() -> loaded(venue));
		venue.findViewById(R.id.one_quhao).performClick();
		Intent toGetNumber = shadowOf(venue).getNextStartedActivity();
		assertEquals(GetNumberActivity.class.getName(), toGetNumber.getComponent().getClassName());
		// The venue page is opened with a yuleId extra but must pass the id on as merchantId to
		// GetNumberActivity.
		assertEquals("200008", toGetNumber.getStringExtra("merchantId"));

		GetNumberActivity getNumber = Robolectric.buildActivity(GetNumberActivity.class, toGetNumber).setup().get();
		waitFor(() -> loaded(getNumber));
		getNumber.findViewById(R.id.btn_GetNumber).performClick();
		waitFor(() -> dialogText().startsWith("恭喜，取号成功！"));
		assertEquals("5", waitingNumber("100001", "200008").optString("myNumber"));
	}

	@Test
	public void orderingAtAVenueThatCouldNotLoadOpensNothing() {
		login("100001", "13800000001");
		// With no active network, loaded is asserted at once, without waitFor, and the order
		// button must then start nothing.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		YlcMerchantDetailActivity venue = Robolectric.buildActivity(YlcMerchantDetailActivity.class,
				new Intent().putExtra("yuleId", "200008")).setup().get();
		assertTrue(loaded(venue));
		venue.findViewById(R.id.two_xiadan).performClick();
		assertEquals(null, shadowOf(venue).getNextStartedActivity());
	}

	@Test
	public void aPhotoTakenAtAVenueIsShared() throws Exception {
		// The camera flow runs with external storage reported as mounted, set before the page is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<YlcMerchantDetailActivity> controller = Robolectric.buildActivity(
				YlcMerchantDetailActivity.class, new Intent().putExtra("yuleId", "200008")).setup();
		YlcMerchantDetailActivity venue = controller.get();
		waitFor(() -> loaded(venue));
		venue.findViewById(R.id.three_paizhao).performClick();
		// Item 1 of the photo dialog is the camera choice, as the ACTION_IMAGE_CAPTURE assertion
		// that follows checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult toCamera = shadowOf(venue).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
		Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera's part by writing a 40 × 30 JPEG to the EXTRA_OUTPUT path the
		// page chose.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the screen is rebuilt (turned) while the camera is open, some seconds later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The result goes to the recreated activity, so the output path must survive recreation.
		// The width check below proves the shared file is the photo written above.
		YlcMerchantDetailActivity rebuilt = controller.recreate().get();
		shadowOf(rebuilt).callOnActivityResult(toCamera.requestCode, Activity.RESULT_OK, null);
		Intent toShare = shadowOf(rebuilt).getNextStartedActivity();
		assertEquals(SharePicture.class.getName(), toShare.getComponent().getClassName());
		// the picture shared is the photo taken (40 × 30)
		BitmapFactory.Options shared = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size, filling outWidth without decoding the
		// pixels.
		shared.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(toShare.getStringExtra("path"), shared);
		assertEquals(40, shared.outWidth);
	}

	@Test
	public void noNumberWithoutHaobi() {
		login("100002", "13800000002");
		// Account 100002 is expected to have no haobi, so the take is refused and no waiting
		// reservation appears.
		GetNumberActivity getNumber = Robolectric.buildActivity(GetNumberActivity.class,
				new Intent().putExtra("merchantId", "200003")).setup().get();
		waitFor(() -> loaded(getNumber));
		getNumber.findViewById(R.id.btn_GetNumber).performClick();
		waitFor(() -> dialogText().equals("您没有更多的号币了.."));
		assertEquals(null, waitingNumber("100002", "200003"));
	}

	@Test
	public void aNumberInAStylistsQueue() {
		login("100001", "13800000001");
		// open around the clock, as openAllDay
		Intent intent = new Intent().putExtra("merchantId", "200001").putExtra("id", "210001")
				.putExtra("prefix", "B").putExtra("openTime", "-1:00").putExtra("closeTime", "04:00");
		ZaoXingShiDetailActivity stylist = Robolectric.buildActivity(ZaoXingShiDetailActivity.class, intent).setup()
				.get();
		waitFor(() -> loaded(stylist));
		assertEquals("Tony老师", text(stylist, R.id.lifashi_merchant_tv_zaoxingshiname));
		// The next number carries the stylist's prefix, and two people wait before this account
		// takes one; after the take the count becomes 3.
		assertEquals("B2", text(stylist, R.id.zaoxingshi_merchant_tv_nextnum));
		assertEquals("2人", text(stylist, R.id.zaoxingshi_merchant_tv_waitnum));

		stylist.findViewById(R.id.zaoxinshi_merchangt_ll_GetNumber).performClick();
		waitFor(() -> dialogText().startsWith("恭喜，取号成功！在你前面排队的不多于5位"));
		// Stylist reservations are found by fxsid, the stylist id passed as the id extra, and they
		// store the prefix B from the intent.
		JSONObject mine = server.store.find("reservations", "fxsid", "210001");
		assertEquals("5", mine.optString("myNumber"));
		assertEquals("B", mine.optString("prefix"));

		// the queue now counts the new number
		ZaoXingShiDetailActivity again = Robolectric.buildActivity(ZaoXingShiDetailActivity.class, intent).setup()
				.get();
		waitFor(() -> loaded(again));
		assertEquals("3人", text(again, R.id.zaoxingshi_merchant_tv_waitnum));
	}

	@Test
	public void aStylistLeftWhileLoadingLoadsOnReturn() {
		// a stylist's page left with the home key before it has loaded shows the stylist on return
		ActivityController<ZaoXingShiDetailActivity> controller = Robolectric.buildActivity(
				ZaoXingShiDetailActivity.class, new Intent().putExtra("merchantId", "200001").putExtra("id", "210001")
						.putExtra("prefix", "B"));
		// the server answers only once the user has left
		synchronized (server.store) {
			// The test holds the store's monitor, relying on the server locking the store while it
			// answers, so the page is paused and stopped with its request still outstanding.
			controller.setup().pause().stop();
		}
		// Restart and resume bring the page back, and the stylist must then appear once loading
		// completes.
		controller.restart().resume();
		waitFor(() -> loaded(controller.get()));
		assertEquals("Tony老师", text(controller.get(), R.id.lifashi_merchant_tv_zaoxingshiname));
	}

	@Test
	public void aCorrectionWithAPhotoIsUploaded() throws Exception {
		MerchantImagesActivityThi photos = Robolectric.buildActivity(MerchantImagesActivityThi.class,
				new Intent().putExtra("merchantId", "200003").putExtra("merchantName", "老北京涮肉(前门店)")
						.putExtra("merchantPhone", "010-65120002").putExtra("merchantAddress", "前门大街12号")
						.putExtra("merchantOpenTime", "11:00").putExtra("merchantCloseTime", "02:00"))
				.setup().get();
		GridView grid = photos.findViewById(R.id.main_pull_refresh_view);
		// A non-null grid adapter is awaited as the signal that the photos have loaded.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		photos.findViewById(R.id.finish_merchant).performClick();
		Intent toModify = shadowOf(photos).getNextStartedActivity();

		ModifyMerchantActivitySec modify = Robolectric.buildActivity(ModifyMerchantActivitySec.class, toModify)
				.setup().get();
		assertEquals("老北京涮肉(前门店)", text(modify, R.id.name));
		((EditText) modify.findViewById(R.id.address)).setText("北京市东城区前门大街12号");
		modify.findViewById(R.id.merchant_img).performClick();
		// Posted main-thread work is drained before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent toPick = shadowOf(modify).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), toPick.getComponent().getClassName());
		File picture = new File(modify.getCacheDir(), "shop.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The picker's answer is the path of the JPEG written to the cache dir, under the
		// photo_path extra.
		shadowOf(modify).receiveResult(toPick, Activity.RESULT_OK, new Intent().putExtra("photo_path",
				picture.getAbsolutePath()));

		modify.findViewById(R.id.merchant_submit).performClick();
		waitFor(modify::isFinishing);
		// The correction must hold the edited address and the open time from the intent, and its
		// image field must hold a URL under the server's upload path.
		JSONObject correction = server.store.find("merchantCorrections", "mid", "200003");
		assertEquals("北京市东城区前门大街12号", correction.optString("address"));
		assertEquals("11:00", correction.optString("starttime"));
		assertTrue(correction.optString("image").contains("upload/"));
		// Stripping server.url() from the image URL gives the store's file key, and the uploaded
		// bytes must not be empty.
		assertFalse(server.store.file(correction.optString("image").substring(server.url().length())).data.length == 0);
	}
}
