/*
 * Exercises the person tab and the record screens it opens: current numbers, bookings, history,
 * orders and withdrawal. Each test clicks an entry, catches the intent that click starts, and
 * builds the next screen from that intent. The tab fragment is hosted in a bare FragmentActivity,
 * and the logged-in account is set on the application singleton first, because the tab reads it
 * from there. Server-side effects are checked in the test server's store. Some tests change the
 * store directly to set up a state the screens did not produce. Timing rests on idling the main
 * looper and on the base class's waitFor.
 */
package com.welritra.quhao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.DingdanDetailActivity;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.activity.MyCurrentQuhaoListActivity;
import com.welritra.quhao.activity.MyDingdanListActivity;
import com.welritra.quhao.activity.MyFoodsOrderListActivity;
import com.welritra.quhao.activity.MyHistoryQuhaoListActivity;
import com.welritra.quhao.activity.MyActivityActivity;
import com.welritra.quhao.activity.MyHistoryReservationDetailActivity;
import com.welritra.quhao.activity.MyJiebangListActivity;
import com.welritra.quhao.activity.MyReservationActivity;
import com.welritra.quhao.activity.MyYudingDetailActivity;
import com.welritra.quhao.activity.PersonCenterFragmentFour;
import com.welritra.quhao.activity.TixianActivity;
import com.welritra.quhao.server.Store;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.ParseJson;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest extends ServerTest {

	/** The person tab of 小明 (100001), as the main screen hosts it. */
	private static ActivityController<FragmentActivity> personTab() {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", "");
		app.isLogined = true;
		// setup() runs the host through create, start and resume before the fragment is added.
		// executePendingTransactions then attaches the fragment at once, so its views can be found
		// as soon as this returns.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new PersonCenterFragmentFour(), "person").commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Taps a view, then lets the screen's click lock run out. */
	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The screen `from` started last, which must be a `type`, shown. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Peeks first so the intent is kept; next() then takes it off the queue, so a later call
		// sees the following start instead of this one again.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), next(from));
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static int rows(ListView list) {
		// Counts only data rows: headers and footers are subtracted, and a list with no adapter
		// yet reads as 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Clicks the positive button of the dialog shown last, which is how each cancel or delete
		// is confirmed here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aNumberTakenEarlierIsShownAndCancelledLeavingTheQueue() throws Exception {
		// 小刚 waits at the hot-pot shop behind 小明's A5 (numbers 3 served, 4, A5, 6 before his 7)
		CommonHTTPRequest.get("nahao?accountId=100003&mid=200003&seatNumber=2");
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_current);
		ActivityController<MyCurrentQuhaoListActivity> current = open(tab, MyCurrentQuhaoListActivity.class);
		ListView list = current.get().findViewById(R.id.paidui_list_view);
		waitFor(() -> rows(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老北京涮肉(前门店)", text(row, R.id.merchantName));
		assertEquals("A5", text(row, R.id.myNumber));

		// The row's root layout carries the click that opens the number's detail screen.
		row.findViewById(R.id.root_paidui_item_layout).performClick();
		MyReservationActivity number = open(current.get(), MyReservationActivity.class).get();
		assertEquals("1", text(number.getWindow().getDecorView(), R.id.rvo_before_you));
		number.findViewById(R.id.btn_cancel).performClick();
		confirm();
		waitFor(number::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

		// 小刚 moved up, and the list shows no number when 小明 comes back to it
		String detail = CommonHTTPRequest.get("querytMerchantDetail?merchantId=200003&accountId=100003&isLogined=true");
		// This detail is read with 小刚's account id. With A5 gone, the count ahead of him reads 2.
		assertEquals("2", ParseJson.getMerchantDetail(detail).rvos.get(0).beforeYou);
		// Pausing and resuming the list screen reloads it. An empty result leaves no data rows and
		// one footer view.
		current.pause().resume();
		waitFor(() -> rows(list) == 0 && list.getFooterViewsCount() == 1);
	}

	@Test
	public void leavingMyNumbersBeforeTheirReloadIsAnsweredIsQuiet() {
		// The seeded current number is marked canceled first, so the numbers list loads empty and
		// shows its footer.
		Store.put(server.store.find("reservations", "rId", "300001"), "status", "canceled");
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_current);
		ActivityController<MyCurrentQuhaoListActivity> current = open(tab, MyCurrentQuhaoListActivity.class);
		ListView numbers = current.get().findViewById(R.id.paidui_list_view);
		waitFor(() -> numbers.getFooterViewsCount() == 1);
		tap(current.get(), R.id.yuding_title_layout);
		ListView bookings = current.get().findViewById(R.id.yuding_list_view);
		waitFor(() -> rows(bookings) == 1);

		// back shows 排队 again, whose reload is answered only after the screen has gone
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// AsyncTask work now runs inline on the caller. The reload started by the back press
		// therefore has its result waiting on the main looper, which is idled only after pause,
		// stop and destroy. The test passes if handling that late answer on a destroyed screen
		// throws nothing.
		current.get().onBackPressed();
		current.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current.get().isDestroyed());
	}

	@Test
	public void aBookingIsShownAndCancelled() {
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_yuding);
		MyFoodsOrderListActivity bookings = open(tab, MyFoodsOrderListActivity.class).get();
		ListView all = bookings.findViewById(R.id.yuding_list_view);
		waitFor(() -> rows(all) == 1);
		assertEquals("预约时间:2030-06-01 18:30", text(all.getAdapter().getView(0, null, all), R.id.shijian));

		// The same tab is reused: each tap adds one started intent, which open then consumes.
		tap(tab, R.id.entry_current);
		MyCurrentQuhaoListActivity current = open(tab, MyCurrentQuhaoListActivity.class).get();
		tap(current, R.id.yuding_title_layout);
		ListView list = current.findViewById(R.id.yuding_list_view);
		waitFor(() -> rows(list) == 1);
		// performItemClick, with the built row as the view, fires the list's item click, and that
		// opens the booking detail.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyYudingDetailActivity detail = open(current, MyYudingDetailActivity.class).get();
		// The cancel button becoming visible is taken as the sign that the booking detail has
		// loaded.
		waitFor(() -> detail.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		assertEquals("老北京涮肉(前门店)", text(detail.getWindow().getDecorView(), R.id.merchant_name));

		detail.findViewById(R.id.btn_cancel).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals("canceled", server.store.find("yudings", "id", "400001").optString("status"));
	}

	@Test
	public void historyEntriesAreDeleted() {
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_history);
		MyHistoryQuhaoListActivity history = open(tab, MyHistoryQuhaoListActivity.class).get();
		ListView numbers = history.findViewById(R.id.paidui_list_view);
		waitFor(() -> rows(numbers) == 1);
		View row = numbers.getAdapter().getView(0, null, numbers);
		assertEquals("欢乐迪KTV(西单店)", text(row, R.id.merchantName));
		numbers.performItemClick(row, 0, 0);
		MyHistoryReservationDetailActivity past = open(history, MyHistoryReservationDetailActivity.class).get();
		assertEquals("B1", text(past.getWindow().getDecorView(), R.id.rvo_my_number));

		// a past number: its swiped-open 删除
		row.findViewById(R.id.delete).performClick();
		// The delete view was clicked on the unattached row built above, without swiping.
		// Confirming removes the row from the list.
		confirm();
		waitFor(() -> rows(numbers) == 0);
		// Deleting from history flags the entry as deleted in the store rather than removing it.
		assertTrue(server.store.find("reservations", "rId", "300002").optBoolean("deleted"));

		// a past booking: 删除, 全选, 删除 again
		tap(history, R.id.yuding_title_layout);
		ListView bookings = history.findViewById(R.id.yuding_list_view);
		waitFor(() -> rows(bookings) == 1);
		tap(history, R.id.btn_delete);
		tap(history, R.id.bt_selectall);
		history.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> rows(bookings) == 0);
		assertTrue(server.store.find("yudings", "id", "400002").optBoolean("deleted"));
	}

	@Test
	public void anOrderIsListedWithItsDishes() {
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_dingdan);
		MyDingdanListActivity orders = open(tab, MyDingdanListActivity.class).get();
		ListView list = orders.findViewById(R.id.dingdan_list_view);
		waitFor(() -> rows(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老北京涮肉(前门店)", text(row, R.id.merchantName));

		// The order row's root layout opens the order detail. Its dish list holds the two seeded
		// dishes, with 清汤锅底 first.
		row.findViewById(R.id.root_layout).performClick();
		DingdanDetailActivity detail = open(orders, DingdanDetailActivity.class).get();
		ListView dishes = detail.findViewById(R.id.dingdan_foods_listview);
		waitFor(() -> dishes.getAdapter() != null);
		assertEquals(2, dishes.getAdapter().getCount());
		assertEquals("清汤锅底", text(dishes.getAdapter().getView(0, null, dishes), R.id.name));
	}

	@Test
	public void aWithdrawalIsRefusedByTheAmountRulesAndOneAccepted() throws Exception {
		ActivityController<FragmentActivity> host = personTab();
		TextView hongbao = host.get().findViewById(R.id.hongbao_text);
		// The tab shows the account's balance of 50 once its load returns, and the amount rules
		// below are checked against that figure.
		waitFor(() -> "50元".equals(hongbao.getText().toString()));
		tap(host.get(), R.id.btn_tixian);
		TixianActivity tixian = open(host.get(), TixianActivity.class).get();
		EditText amount = tixian.findViewById(R.id.et_tixian);
		((EditText) tixian.findViewById(R.id.et_zhifubao)).setText("xiaoming@example.com");

		// 25 is refused as not a multiple of 10, and 60 as above the 50 shown. Both are refused on
		// the phone, so the store stays without withdrawals.
		amount.setText("25");
		tap(tixian, R.id.btn_queren);
		assertEquals("体现金额必须是10的倍数", ShadowToast.getTextOfLatestToast());
		amount.setText("60");
		tap(tixian, R.id.btn_queren);
		assertEquals("红包不足,无法提现", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store.all("tixians").size());

		amount.setText("30");
		// A plain click, since waitFor below covers the request. 30 passes both rules and leaves
		// 50 − 30 = 20, which the tab shows once it reloads on resume.
		tixian.findViewById(R.id.btn_queren).performClick();
		waitFor(() -> server.store.all("tixians").size() == 1 && ShadowDialog.getLatestDialog() != null);
		assertEquals("提现申请已提交，30元将在3个工作日内转入支付宝账号xiaoming@example.com",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
		host.pause().resume();
		waitFor(() -> "20元".equals(hongbao.getText().toString()));
	}

	@Test
	public void theServerRefusesMoreThanWhatIsLeftOfTheBalance() {
		FragmentActivity tab = personTab().get();
		waitFor(() -> "50元".equals(text(tab.getWindow().getDecorView(), R.id.hongbao_text)));
		// spent elsewhere after the tab showed 50
		Store.put(server.store.find("accounts", "accountId", "100001"), "hongbao", 20);
		// The store balance was dropped to 20 after the tab showed 50. The screen's own check
		// against 50 therefore lets 30 through, and only the server refuses it.
		tap(tab, R.id.btn_tixian);
		TixianActivity tixian = open(tab, TixianActivity.class).get();
		((EditText) tixian.findViewById(R.id.et_tixian)).setText("30");
		((EditText) tixian.findViewById(R.id.et_zhifubao)).setText("xiaoming@example.com");
		tixian.findViewById(R.id.btn_queren).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The server's refusal is shown in a dialog. The withdrawal screen stays open and no
		// withdrawal is stored.
		assertEquals("红包余额只有20元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
		assertFalse(tixian.isFinishing());
		assertEquals(0, server.store.all("tixians").size());
	}

	@Test
	public void anAmountTooLongForANumberIsRefused() {
		// eleven digits typed as the amount get a message, not a crash, and nothing is withdrawn
		FragmentActivity tab = personTab().get();
		waitFor(() -> "50元".equals(text(tab.getWindow().getDecorView(), R.id.hongbao_text)));
		tap(tab, R.id.btn_tixian);
		TixianActivity tixian = open(tab, TixianActivity.class).get();
		((EditText) tixian.findViewById(R.id.et_tixian)).setText("99999999999");
		((EditText) tixian.findViewById(R.id.et_zhifubao)).setText("xiaoming@example.com");
		// Eleven nines lie beyond Integer.MAX_VALUE (2147483647, ten digits), so the amount cannot
		// be held in an int. The screen answers with a toast and stays open.
		tap(tixian, R.id.btn_queren);
		assertEquals("亲，金额必须是整数值。", ShadowToast.getTextOfLatestToast());
		assertFalse(tixian.isFinishing());
		assertEquals(0, server.store.all("tixians").size());
	}

	@Test
	public void anOrderIsListedOnceWhenTheListComesBackBeforeItLoaded() {
		// leaving the order list and coming straight back while it still loads shows the order once
		AtomicInteger answered = new AtomicInteger();
		// Counts finished order-list requests on the shared Volley queue, matched by URL.
		QHClientApplication.getInstance().getMyVolleyQueue().addRequestFinishedListener(request -> {
			if (request.getUrl().contains("customerDingdan")) {
				answered.incrementAndGet();
			}
		});
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_dingdan);
		// left and come back to before the first answer is taken
		MyDingdanListActivity orders = Robolectric
				.buildActivity(MyDingdanListActivity.class, shadowOf(tab).getNextStartedActivity()).create().start()
				.resume().pause().resume().visible().get();
		waitFor(() -> answered.get() == 2); // both requests answered or cancelled
		// One row, although two loads were issued, so the order is not added twice.
		assertEquals(1, rows(orders.findViewById(R.id.dingdan_list_view)));
	}

	@Test
	public void loggedInTheEntriesOpenTheRecordsAndLoggedOutTheyAskForALogin() {
		FragmentActivity tab = personTab().get();
		tap(tab, R.id.entry_activity);
		// next() consumes each started intent, so each entry's check sees only its own start.
		assertEquals(MyActivityActivity.class.getName(), next(tab));
		tap(tab, R.id.entry_jiebang);
		assertEquals(MyJiebangListActivity.class.getName(), next(tab));

		QHClientApplication.getInstance().accountInfo = null;
		QHClientApplication.getInstance().isLogined = false;
		// After logging out, onResume is called on the fragment directly to refresh its header,
		// which then invites a login.
		tab.getSupportFragmentManager().findFragmentByTag("person").onResume();
		assertEquals("点击登录", text(tab.getWindow().getDecorView(), R.id.nickname_text));

		tap(tab, R.id.entry_history);
		// When logged out, the history entry starts the login screen instead of the records.
		assertEquals(LoginActivity.class.getName(), next(tab));
	}
}
