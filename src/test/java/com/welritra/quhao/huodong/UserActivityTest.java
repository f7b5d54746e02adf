/*
 * Covers user-organised activities from end to end: tabbed lists, detail pages with their attendee
 * grids, free and paid sign-up, categories and search, comments with replies, and creating,
 * editing and cancelling. Two private helpers carry the common steps: detail builds a detail page
 * and waits for its attendance text, and signUp taps sign-up and returns the intent the page
 * started for a result. Screens that the app starts are not run by themselves, so each test builds
 * the next activity from its started intent and hands results back with receiveResult, in place of
 * the platform. Assertions compare screen text with the JSON records in server.store that the
 * requests read and change.
 */
package com.welritra.quhao.huodong;

import static com.welritra.quhao.huodong.Screens.dialogMessage;
import static com.welritra.quhao.huodong.Screens.logIn;
import static com.welritra.quhao.huodong.Screens.open;
import static com.welritra.quhao.huodong.Screens.row;
import static com.welritra.quhao.huodong.Screens.rows;
import static com.welritra.quhao.huodong.Screens.tap;
import static com.welritra.quhao.huodong.Screens.text;
import static com.welritra.quhao.huodong.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CreateUserActivityActivity;
import com.welritra.quhao.activity.CreateUserActivityDescActivity;
import com.welritra.quhao.activity.FaXianFragmentThree;
import com.welritra.quhao.activity.HuoDongListActivity;
import com.welritra.quhao.activity.LiuyanListActivity;
import com.welritra.quhao.activity.UpdateUserActivityActivity;
import com.welritra.quhao.activity.UserActivityAttenderListActivity;
import com.welritra.quhao.activity.UserActivityBaomingActivity;
import com.welritra.quhao.activity.UserActivityDetailActivity;
import com.welritra.quhao.activity.UserActivityListActivity;
import com.welritra.quhao.activity.UserActivitySearchActivity;
import com.welritra.quhao.activity.UserActivityZhifuBaomingActivity;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends ServerTest {

	private static UserActivityDetailActivity detail(String uaid) {
		UserActivityDetailActivity detail = Robolectric.buildActivity(UserActivityDetailActivity.class,
				new Intent().putExtra("uaid", uaid)).setup().get();
		// A non-empty attendance text under baoming is taken as the sign that the page's load has
		// reached the screen; callers can assert on the rest right after.
		waitFor(() -> !text(detail, R.id.baoming).isEmpty());
		return detail;
	}

	/** Taps 报名 on an activity's page; the page checks with the server and opens the sign-up form. */
	private static Intent signUp(UserActivityDetailActivity detail) {
		tap(detail, R.id.btn_baoming);
		// peek leaves the pending for-result start in place for the last line to take.
		waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		// Takes the next entry off the page's plain list of started activities, so it is not left
		// queued for a later getNextStartedActivity on this page.
		shadowOf(detail).getNextStartedActivity();
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	@Test
	public void myTabsListWhatIPublishedAndJoinedAndAFullActivityListsAllItsAttendees() {
		logIn("100002", "13800000002", "小红");
		UserActivityListActivity list = Robolectric.buildActivity(UserActivityListActivity.class).setup().get();
		ListView activities = list.findViewById(R.id.user_activity_listview);
		// The same ListView is refilled by each tab, so the later conditions also check the first
		// row's title, not just the count, to be sure the new tab's data has replaced the old.
		waitFor(() -> rows(activities) == 2);
		tap(list, R.id.rb_my_jion);
		waitFor(() -> rows(activities) == 1 && "周末火锅聚餐".equals(text(row(activities, 0), R.id.title)));
		tap(list, R.id.rb_my_publish);
		waitFor(() -> rows(activities) == 1 && "奥森夜跑".equals(text(row(activities, 0), R.id.title)));

		activities.performItemClick(null, 0, 0);
		UserActivityDetailActivity detail = open(list, UserActivityDetailActivity.class);
		// 9/20人 reads as nine attendees of twenty places; the attender list screen then holds all
		// nine, one more than the detail grid shows (see the tests below).
		waitFor(() -> "9/20人".equals(text(detail, R.id.baoming)));
		tap(detail, R.id.baoming_showmore);
		UserActivityAttenderListActivity attenders = open(detail, UserActivityAttenderListActivity.class);
		assertEquals("奥森夜跑", text(attenders, R.id.attender_list_title));
		assertEquals(9, ((GridView) attenders.findViewById(R.id.attender_list_gridview)).getAdapter().getCount());
	}

	@Test
	public void startTimeShowsTwoDigitMinutes() {
		assertEquals("18:00开始", text(detail("700001"), R.id.time));
	}

	@Test
	public void reloadAfterAnEditShowsEightAttendeesBesideShowAll() throws Exception {
		logIn("100002", "13800000002", "小红");
		UserActivityDetailActivity detail = detail("700002");
		tap(detail, R.id.btn_edit);
		// Edit asks for confirmation first; its positive button starts the edit screen for a
		// result.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		server.store.find("userActivities", "uaid", "700002").put("address", "北京市朝阳区奥林匹克森林公园北门");
		// The address is changed directly in the store, and a result carrying updateStatus success
		// is delivered in place of the edit screen, so the page reloads and shows the new address.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("updateStatus", "success"));
		waitFor(() -> text(detail, R.id.didian).endsWith("北门"));
		GridView attenders = detail.findViewById(R.id.user_activity_attender_listview);
		// After the reload the grid shows eight of the nine attendees, and show-all stays visible
		// for the ninth.
		assertEquals(8, attenders.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.baoming_showmore).getVisibility());
	}

	@Test
	public void eightAttendeesAreAllShownWithoutShowAll() {
		// with exactly eight attendees all are on the page, so no show-all link that would do nothing
		server.store.remove("signups", server.store.find("signups", "uaaid", "720010"));
		UserActivityDetailActivity detail = detail("700002");
		assertEquals("8/20人", text(detail, R.id.baoming));
		GridView attenders = detail.findViewById(R.id.user_activity_attender_listview);
		assertEquals(8, attenders.getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.baoming_showmore).getVisibility());
	}

	@Test
	public void activitiesOfACategoryAndFoundByName() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is hosted in a bare FragmentActivity, so its feed runs without the app's
		// main screen; executePendingTransactions applies the commit at once, so its views exist
		// on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FaXianFragmentThree())
				.commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView feed = host.findViewById(R.id.huodong_list_view);
		waitFor(() -> rows(feed) == 2);

		tap(host, R.id.btn_jucan);
		HuoDongListActivity category = open(host, HuoDongListActivity.class);
		assertEquals("聚会派对", text(category, R.id.huodong_type_title));
		ListView list = category.findViewById(R.id.huodong_list_view1);
		waitFor(() -> rows(list) == 1);
		assertEquals("周末火锅聚餐", text(row(list, 0), R.id.tv_zhuti));

		tap(category, R.id.btn_search);
		UserActivitySearchActivity search = open(category, UserActivitySearchActivity.class);
		type(search, R.id.edit_search1, "夜跑");
		tap(search, R.id.search_btn);
		ListView found = search.findViewById(R.id.search_listview);
		waitFor(() -> rows(found) == 1);
		assertEquals("奥森夜跑", text(row(found, 0), R.id.tv_zhuti));
	}

	@Test
	public void categoryOpenedOfflineOffersARetryThatLoadsOnceOnline() {
		// opened with no network, the category ends its loading and its retry still answers a tap
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// The current network info is kept so it can be restored; setting null makes the device
		// look offline while the category screen starts.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HuoDongListActivity category = Robolectric.buildActivity(HuoDongListActivity.class,
				new Intent().putExtra("type", "jucan").putExtra("title", "聚会派对")).setup().get();
		// The loading bar turning GONE shows the offline load came to an end instead of staying
		// on.
		waitFor(() -> category.findViewById(R.id.loadingbar).getVisibility() == View.GONE);

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The no-result view acts as the retry; with the network back, one tap loads the single
		// jucan activity.
		tap(category, R.id.huodong_no_result_for_list);
		ListView list = category.findViewById(R.id.huodong_list_view1);
		waitFor(() -> rows(list) == 1);
		assertEquals("周末火锅聚餐", text(row(list, 0), R.id.tv_zhuti));
	}

	@Test
	public void freeSignUpIsCountedInTheAttendees() {
		logIn("100003", "", "小刚");
		UserActivityDetailActivity detail = detail("700001");
		// One of ten places is taken before the sign-up; the fresh page afterwards shows 2/10人.
		assertEquals("1/10人", text(detail, R.id.baoming));
		Intent toForm = signUp(detail);
		// A free activity leads to UserActivityBaomingActivity; the paid one in a later test leads
		// to the payment form instead.
		assertEquals(UserActivityBaomingActivity.class.getName(), toForm.getComponent().getClassName());

		UserActivityBaomingActivity form = Robolectric.buildActivity(UserActivityBaomingActivity.class, toForm)
				.setup().get();
		type(form, R.id.name, "小刚");
		type(form, R.id.phone, "13800000003");
		tap(form, R.id.submit);
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form's own result intent is handed to the detail page, so the page reacts as it
		// would when the form returns.
		shadowOf(detail).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> "已报名".equals(text(detail, R.id.btn_baoming)));

		// the page shows 小刚 among the attendees, and the sign-up button stays off
		UserActivityDetailActivity again = detail("700001");
		assertEquals("2/10人", text(again, R.id.baoming));
		assertEquals("已报名", text(again, R.id.btn_baoming));
		// YICANJIA is the status the server stores for the new signup of account 100003.
		assertEquals("YICANJIA", server.store.findAll("signups", "aid", "100003").get(0).optString("status"));
	}

	@Test
	public void activityThatHasStartedCannotBeJoined() throws Exception {
		logIn("100003", "", "小刚");
		// Moving the start time into the past makes the page show 已结束 and turn the sign-up button
		// off.
		server.store.find("userActivities", "uaid", "700001").put("starttime", "2015-06-01 18:00");
		UserActivityDetailActivity detail = detail("700001");
		assertEquals("已结束", text(detail, R.id.btn_baoming));
		assertFalse(detail.findViewById(R.id.btn_baoming).isEnabled());
	}

	@Test
	public void paidSignUpIsLeftUnpaidByWeChatPayAndAlipay() {
		logIn("100001", "13800000001", "小明");
		Intent toPay = signUp(detail("700002"));
		// Activity 700002 costs money, so signUp returns an intent for the payment screen, which
		// shows 20.0 yuan due.
		assertEquals(UserActivityZhifuBaomingActivity.class.getName(), toPay.getComponent().getClassName());
		UserActivityZhifuBaomingActivity pay = Robolectric.buildActivity(UserActivityZhifuBaomingActivity.class, toPay)
				.setup().get();
		assertEquals("需要支付 20.0元", text(pay, R.id.total));
		type(pay, R.id.name, "小明");
		type(pay, R.id.phone, "13800000001");

		// WeChat answers in WXPayEntryActivity, which passes the answer on; the server has no payment
		tap(pay, R.id.weixin_layout);
		tap(pay, R.id.btn_pay);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		WXPayEntryActivity wechat = open(pay, WXPayEntryActivity.class);
		assertTrue(wechat.isFinishing());
		waitFor(() -> "网络异常，支付失败。".equals(dialogMessage()));
		// The failed payment leaves the payment screen open, so the user can try another method on
		// it.
		assertFalse(pay.isFinishing());

		// Alipay pays the same unpaid sign-up, and does not pay either
		tap(pay, R.id.zhifubao_layout);
		tap(pay, R.id.btn_pay);
		waitFor(() -> "支付失败,请重新支付".equals(ShadowToast.getTextOfLatestToast()));
		// Both attempts share a single signup record that is still WEIZHIFU: retrying with another
		// method created no second one.
		List<JSONObject> signups = server.store.findAll("signups", "aid", "100001");
		assertEquals(1, signups.size());
		assertEquals("WEIZHIFU", signups.get(0).optString("status"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void commentAndReplyAreShown() {
		logIn("100001", "13800000001", "小明");
		LiuyanListActivity page = Robolectric.buildActivity(LiuyanListActivity.class,
				new Intent().putExtra("externalId", "700001").putExtra("externalType", "yonghuhuodong")).setup().get();
		// The comments sit in the refreshable view inside the pull-to-refresh wrapper; one
		// existing comment loads first.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);

		tap(page, R.id.btn_to_liuyan);
		type(page, R.id.liuyan_editsec, "周六见");
		tap(page, R.id.liuyan_btn_send);
		waitFor(() -> rows(list) == 2);
		// New comments appear at the top, so row 0 is the one just sent.
		assertEquals("周六见", text(row(list, 0), R.id.liuyan_tv_content));

		// a tap on 小红's comment answers her
		list.performItemClick(null, 2, 2);
		// The item tap only sets the reply target, shown as a hint naming the comment's author,
		// before anything is typed.
		assertEquals("回复：小红", ((android.widget.EditText) page.findViewById(R.id.liuyan_editsec)).getHint());
		type(page, R.id.liuyan_editsec, "好的");
		tap(page, R.id.liuyan_btn_send);
		waitFor(() -> rows(list) == 3);
		View reply = row(list, 0);
		assertEquals("好的", text(reply, R.id.liuyan_tv_content));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.liuyan_tv_huifunickname).getVisibility());
		assertEquals("小红", text(reply, R.id.liuyan_tv_huifunickname));
		// The stored reply points at the answered comment's id through huifuLiuyanId.
		assertEquals("840001", server.store.find("liuyans", "content", "好的").optString("huifuLiuyanId"));
	}

	@Test
	public void commentsLoadWhenTheUserComesBackBeforeTheFirstLoadEnded() {
		// leaving the comment list while it loads, then coming back, still shows the comments
		ActivityController<LiuyanListActivity> controller = Robolectric.buildActivity(LiuyanListActivity.class,
				new Intent().putExtra("externalId", "700001").putExtra("externalType", "yonghuhuodong"))
				.create().start().resume();
		// Pausing and stopping right after the first resume, then restarting, runs the lifecycle
		// again while the first load may still be under way; the list must still fill and the
		// loading bar end GONE.
		controller.pause().stop();
		controller.restart().resume();
		LiuyanListActivity page = controller.get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertEquals(View.GONE, page.findViewById(R.id.loadingbar).getVisibility());
	}

	@Test
	public void activityIsCreatedWithAnImageThenEditedThenCancelled() throws Exception {
		logIn("100001", "13800000001", "小明");
		CreateUserActivityActivity create = Robolectric.buildActivity(CreateUserActivityActivity.class).setup().get();
		type(create, R.id.faqiren, "小明");
		type(create, R.id.zhuti, "读书会");
		type(create, R.id.address, "北京市东城区图书馆");
		tap(create, R.id.riqi);
		// Tapping the date field opens a picker dialog whose btn_pos confirms the date shown,
		// which fills riqi.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_pos));
		assertFalse(text(create, R.id.riqi).isEmpty());
		tap(create, R.id.city);
		// The city picker's answer is handed back with a city code and a name, as the picker would
		// return it.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("MERCHANT_CITY_CODE", "010").putExtra("MERCHANT_CITY_NAME", "北京"));

		// the description, with a picture uploaded into it
		tap(create, R.id.instruction);
		// The description screen is built from the intent the create screen started for a result,
		// and its result intent is passed back to that request later.
		Intent toDesc = shadowOf(create).getNextStartedActivityForResult().intent;
		CreateUserActivityDescActivity desc = Robolectric.buildActivity(CreateUserActivityDescActivity.class, toDesc)
				.setup().get();
		type(desc, R.id.instruction, "一起读书");
		tap(desc, R.id.btn_add_img);
		// A small 40 x 30 JPEG is written to the cache directory and its path returned as the
		// photo pick; the screen uploads it and inserts an img tag pointing at the server's upload
		// path.
		File picture = new File(desc.getCacheDir(), "book.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(desc).receiveResult(shadowOf(desc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("photo_path", picture.getAbsolutePath()));
		waitFor(() -> text(desc, R.id.instruction).contains("<img src='" + server.url() + "upload/"));
		tap(desc, R.id.submit);
		shadowOf(create).receiveResult(toDesc, Activity.RESULT_OK, shadowOf(desc).getResultIntent());

		tap(create, R.id.submit);
		waitFor(create::isFinishing);
		// Found by title, the stored record supplies the new uaid that the edit and cancel steps
		// use.
		JSONObject created = server.store.find("userActivities", "title", "读书会");
		assertEquals("100001", created.optString("aid"));
		assertTrue(created.optString("huodongshuoming").contains("一起读书"));
		assertTrue(created.optString("huodongshuoming").contains("upload/"));
		String uaid = created.optString("uaid");

		UpdateUserActivityActivity edit = Robolectric.buildActivity(UpdateUserActivityActivity.class,
				new Intent().putExtra("uaid", uaid)).setup().get();
		waitFor(() -> text(edit, R.id.address).equals("北京市东城区图书馆"));
		type(edit, R.id.address, "北京市西城区书店");
		tap(edit, R.id.submit);
		waitFor(edit::isFinishing);
		assertEquals("success", shadowOf(edit).getResultIntent().getStringExtra("updateStatus"));
		// created is the same store object, so the edit's change shows in it directly.
		assertEquals("北京市西城区书店", created.optString("address"));

		// the organiser cancels it from its page
		UserActivityDetailActivity page = detail(uaid);
		tap(page, R.id.btn_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(page::isFinishing);
		// Confirming the cancel finishes the page and marks the stored record canceled.
		assertTrue(created.optBoolean("canceled"));
	}
}
