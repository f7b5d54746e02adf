/*
 * Tests the bounty and petition screens as one account against the test server: finding a bounty
 * by search and taking it, submitting paperwork for a taken bounty, and filing and upvoting a
 * petition. Screens are opened from the intents earlier screens started, using login, tap and open
 * from ChatTest. Each second attempt is replayed by building a fresh screen from the same intent,
 * to see the server refuse it. Results are checked in toasts, list rows and the test server's
 * store.
 */
package com.welritra.quhao.social;

import static com.welritra.quhao.social.ChatTest.login;
import static com.welritra.quhao.social.ChatTest.open;
import static com.welritra.quhao.social.ChatTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CreateQingyuanActivity;
import com.welritra.quhao.activity.MerchantXuanshangBaomingActivity;
import com.welritra.quhao.activity.MerchantXuanshangListActivity;
import com.welritra.quhao.activity.MerchantXuanshangSearchMainActivity;
import com.welritra.quhao.activity.MyJiebangDetailActivity;
import com.welritra.quhao.activity.MyJiebangListActivity;
import com.welritra.quhao.activity.QingyuanDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class XuanshangTest extends ServerTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static int rows(ListView list) {
		// Returns -1 while no adapter is set, so a wait for any count, 0 included, succeeds only
		// after the list has loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		// Builds an unattached row view so its fields can be read.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aBountyFoundBySearchIsTakenAndRefusedTheSecondTime() throws Exception {
		login("100001", "小明");
		// Starts from the taken-bounties list, whose button leads to the bounty board.
		MyJiebangListActivity mine = Robolectric.buildActivity(MyJiebangListActivity.class).setup().get();
		tap(mine, R.id.btn_xuanshang_list);
		MerchantXuanshangListActivity board = open(mine, MerchantXuanshangListActivity.class).get();
		tap(board, R.id.btn_search);
		MerchantXuanshangSearchMainActivity search = open(board, MerchantXuanshangSearchMainActivity.class).get();
		type(search, R.id.edit_search1, "川味");
		tap(search, R.id.search_btn);
		ListView found = search.findViewById(R.id.xuanshang_list_view);
		// Searching 川味 leaves a single bounty, 川味小馆.
		waitFor(() -> rows(found) == 1);
		assertEquals("川味小馆", text(row(found, 0), R.id.merchant_name));
		found.performItemClick(null, 0, 0);

		ActivityController<MerchantXuanshangBaomingActivity> baoming = open(search, MerchantXuanshangBaomingActivity.class);
		// The amount 50元 being shown marks the sign-up screen as loaded before it is submitted.
		waitFor(() -> text(baoming.get().getWindow().getDecorView(), R.id.xuanshangjine).equals("50元"));
		tap(baoming.get(), R.id.submit);
		waitFor(baoming.get()::isFinishing);
		assertEquals("亲，揭榜成功，快去努力吧。", ShadowToast.getTextOfLatestToast());
		// A successful sign-up closes the screen and starts the taken list. That list now has the
		// seeded entry plus this one at row 1, shown as 待签约.
		MyJiebangListActivity list = open(baoming.get(), MyJiebangListActivity.class).get();
		ListView taken = list.findViewById(R.id.jiebang_list_view);
		waitFor(() -> rows(taken) == 2);
		assertEquals("待签约", text(row(taken, 1), R.id.deal_result));

		// the same account again: the server refuses ("yijiebang") and the screen shows the list
		MerchantXuanshangBaomingActivity again = Robolectric
				.buildActivity(MerchantXuanshangBaomingActivity.class, baoming.getIntent()).setup().get();
		// Built from the first screen's intent, this second screen shows the one sign-up now on
		// record.
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.xuanshang_renshu).equals("1人已揭榜"));
		tap(again, R.id.submit);
		waitFor(again::isFinishing);
		assertEquals("亲，您已揭榜，请不要重复揭榜。", ShadowToast.getTextOfLatestToast());
		// Even when refused, the screen ends by starting the taken list, and the store still holds
		// 2 sign-ups.
		open(again, MyJiebangListActivity.class);
		assertEquals(2, server.store.all("jiebangs").size());
	}

	@Test
	public void paperworkSubmittedMovesTheStatusOn() throws Exception {
		login("100001", "小明");
		ActivityController<MyJiebangListActivity> list = Robolectric.buildActivity(MyJiebangListActivity.class).setup();
		ListView taken = list.get().findViewById(R.id.jiebang_list_view);
		waitFor(() -> rows(taken) == 1);
		View approved = row(taken, 0);
		// The seeded sign-up is in the status shown as 发放赏金, and in that status the detail shows
		// step four.
		assertEquals("发放赏金", text(approved, R.id.deal_result));
		approved.findViewById(R.id.root_item_layout).performClick();

		MyJiebangDetailActivity detail = open(list.get(), MyJiebangDetailActivity.class).get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.step_four_layout).getVisibility());
		Button submit = detail.findViewById(R.id.btn_submit);
		// enabled from the start in this status: wait for the check of saved papers to be answered
		waitFor(() -> submit.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
		type(detail, R.id.my_name, "王小明");
		type(detail, R.id.my_phone, "13800000001");
		type(detail, R.id.shenfenzheng, "110101199001011234");
		type(detail, R.id.kaihuhang, "工商银行北京分行");
		type(detail, R.id.kahao, "6222020200112233445");
		tap(detail, R.id.btn_submit);
		waitFor(() -> "上传资料成功。".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful upload the submit button is disabled, the status moves to Yilingqian,
		// and the card number is kept under ziliao.
		assertFalse(submit.isEnabled());
		JSONObject jiebang = server.store.find("jiebangs", "jbid", "840001");
		assertEquals("Yilingqian", jiebang.getString("status"));
		assertEquals("6222020200112233445", jiebang.getJSONObject("ziliao").getString("kahao"));

		// Pausing and resuming reloads the list, which then shows the new status as 完成.
		list.pause().resume();
		waitFor(() -> text(row(taken, 0), R.id.deal_result).equals("完成"));
	}

	@Test
	public void aPetitionFiledIsUpvotedOncePerAccount() throws Exception {
		login("100001", "小明");
		ActivityController<MerchantXuanshangListActivity> board = Robolectric.buildActivity(MerchantXuanshangListActivity.class).setup();
		tap(board.get(), R.id.qingyuan_title_layout);
		ListView petitions = board.get().findViewById(R.id.qingyuan_list_view);
		// One petition is seeded, and switching to the petition tab loads it.
		waitFor(() -> rows(petitions) == 1);
		tap(board.get(), R.id.btn_create_qingyuan);

		CreateQingyuanActivity create = open(board.get(), CreateQingyuanActivity.class).get();
		// The city field comes prefilled with 北京.
		assertEquals("北京", text(create.getWindow().getDecorView(), R.id.city));
		type(create, R.id.faqiren, "小明");
		type(create, R.id.name, "鼎泰丰(国贸店)");
		type(create, R.id.address, "北京市朝阳区建国门外大街1号");
		type(create, R.id.reason, "小笼包排队太久");
		tap(create, R.id.submit);
		waitFor(create::isFinishing);
		assertEquals("亲，提交成功。", ShadowToast.getTextOfLatestToast());

		// back on the list the new petition comes after the one already upvoted
		board.pause().resume();
		waitFor(() -> rows(petitions) == 2);
		assertEquals("鼎泰丰(国贸店)", text(row(petitions, 1), R.id.name));
		// Row 1 is the new petition. Its detail shows 0 upvotes before the tap and 1 after, with
		// the button then disabled.
		petitions.performItemClick(null, 1, 1);
		ActivityController<QingyuanDetailActivity> detail = open(board.get(), QingyuanDetailActivity.class);
		Button up = detail.get().findViewById(R.id.btn_up);
		waitFor(() -> up.getText().toString().equals("顶一个(0)"));
		tap(detail.get(), R.id.btn_up);
		waitFor(() -> up.getText().toString().equals("已顶过(1)"));
		assertFalse(up.isEnabled());

		// a second upvote from the same account is not counted
		QingyuanDetailActivity again = Robolectric.buildActivity(QingyuanDetailActivity.class, detail.getIntent()).setup().get();
		// A fresh detail for the same petition reads the count 1 from the server but offers the
		// button again. The tap is then refused with a toast.
		Button upAgain = again.findViewById(R.id.btn_up);
		waitFor(() -> upAgain.getText().toString().equals("顶一个(1)"));
		tap(again, R.id.btn_up);
		waitFor(() -> "亲，你已经顶过了".equals(ShadowToast.getTextOfLatestToast()));
		// The petition's stored count stays at 1. It is the second of the store's petitions.
		assertEquals(1, server.store.all("qingyuans").get(1).getInt("up"));
	}
}
