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

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CircleActivity;
import com.welritra.quhao.activity.MerchantActivityDetailActivity;
import com.welritra.quhao.activity.MerchantActivityListActivity;
import com.welritra.quhao.activity.MerchantActivitySearchMainActivity;
import com.welritra.quhao.activity.MyMerchantActivityDetailActivity;
import com.welritra.quhao.activity.MyMerchantActivityListActivity;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;

@RunWith(RobolectricTestRunner.class)
public class PromotionAndDrawTest extends ServerTest {

	@Test
	public void freeTrialIsJoinedThenCancelled() {
		logIn("100001", "13800000001", "小明");
		MerchantActivityListActivity promotions = Robolectric.buildActivity(MerchantActivityListActivity.class)
				.setup().get();
		// One row on the first list shows that its load has arrived before the trial tab is
		// chosen.
		waitFor(() -> rows(promotions.findViewById(R.id.merchant_activity_list_view)) == 1);
		tap(promotions, R.id.rb_shichi);
		// The trial tab's list is looked up inside the fragment tagged shichi rather than in the
		// activity, since the activity's findViewById could return the other tab's list, which has
		// the same id.
		ListView trials = promotions.getSupportFragmentManager().findFragmentByTag("shichi").getView()
				.findViewById(R.id.merchant_activity_list_view);
		waitFor(() -> rows(trials) == 1);
		tap(row(trials, 0).findViewById(R.id.root_item_layout));
		MerchantActivityDetailActivity trial = open(promotions, MerchantActivityDetailActivity.class);
		waitFor(() -> "免费试听课".equals(text(trial, R.id.zhuti)));
		tap(trial, R.id.btn_baoming);
		waitFor(() -> "已报名".equals(text(trial, R.id.btn_baoming)));
		// The record is held as a reference and read again after the cancel, so the later
		// assertions see the server's changes to this same object.
		JSONObject joined = server.store.find("merchantActivities", "maid", "800002");
		assertEquals(1, joined.optInt("attend"));

		// 小明 finds it among his promotions and cancels his place
		MyMerchantActivityListActivity mine = Robolectric.buildActivity(MyMerchantActivityListActivity.class)
				.setup().get();
		tap(mine, R.id.rb_shichi);
		ListView myTrials = mine.getSupportFragmentManager().findFragmentByTag("shichi").getView()
				.findViewById(R.id.merchant_activity_list_view);
		waitFor(() -> rows(myTrials) == 1);
		assertEquals("我要取消", text(row(myTrials, 0), R.id.btn_handle));
		// performItemClick with a null view goes through the list's item listener, not the row's
		// 我要取消 button, to open the detail screen.
		myTrials.performItemClick(null, 0, 0);
		MyMerchantActivityDetailActivity myTrial = open(mine, MyMerchantActivityDetailActivity.class);
		waitFor(() -> "免费试听课".equals(text(myTrial, R.id.zhuti)));
		assertEquals("取消", text(myTrial, R.id.btn_handle));
		tap(myTrial, R.id.btn_handle);
		waitFor(() -> "已取消".equals(text(myTrial, R.id.btn_handle)));
		assertEquals("亲，取消成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, joined.optInt("attend"));
		assertEquals("canceled", joined.optJSONArray("attenders").optJSONObject(0).optString("status"));
	}

	@Test
	public void promotionsAreFoundByKeyword() {
		MerchantActivityListActivity promotions = Robolectric.buildActivity(MerchantActivityListActivity.class)
				.setup().get();
		tap(promotions, R.id.btn_search);
		MerchantActivitySearchMainActivity search = open(promotions, MerchantActivitySearchMainActivity.class);
		type(search, R.id.edit_search1, "涮肉");
		tap(search, R.id.search_btn);
		ListView found = search.findViewById(R.id.merchantActivityListView);
		waitFor(() -> rows(found) == 1);
		assertEquals("涮肉八折", text(row(found, 0), R.id.title));
	}

	@Test
	public void joiningAPromotionWhosePlacesAreTakenIsRefused() throws Exception {
		logIn("100001", "13800000001", "小明");
		JSONObject endorsement = server.store.find("merchantActivities", "maid", "800003");
		// A second attender is added by hand and attend is raised to 2, so the promotion already
		// holds its places when the page loads and shows 2 under renshu.
		endorsement.optJSONArray("attenders").put(new JSONObject().put("aid", "100002").put("status", "active"));
		endorsement.put("attend", 2);
		MerchantActivityDetailActivity page = Robolectric.buildActivity(MerchantActivityDetailActivity.class,
				new android.content.Intent().putExtra("maid", "800003")).setup().get();
		waitFor(() -> "2".equals(text(page, R.id.renshu)));
		tap(page, R.id.btn_baoming);
		waitFor(() -> "亲，名额已满".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("报名", text(page, R.id.btn_baoming));
		// Still one attender: the refused join added no entry.
		assertEquals(1, endorsement.optJSONArray("attenders").length());
	}

	@Test
	public void secondDrawWithinThePeriodIsRefused() {
		CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
		android.widget.RelativeLayout wheel = circle.findViewById(R.id.Lottery);
		// The start button is tapped only once the wheel layout holds its two children.
		waitFor(() -> wheel.getChildCount() == 2);
		tap(circle, R.id.begin_btn);
		// Five seconds of main-looper time let the spin and its result dialog run; Screens.tap
		// idles for only one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String prize = text(circle, R.id.gift1_tv_showget);
		assertTrue(prize.endsWith("等奖"));
		assertEquals("恭喜您中了" + prize, dialogMessage());
		// The win is saved in shared preferences as a value ending in '|' plus the prize, and the
		// second tap below is answered with that same prize.
		assertTrue(SharedprefUtil.get(circle, QuhaoConstant.LAST_TIME_ZHONGJIANG, "").endsWith("|" + prize));
		// the win dialog, which cannot be cancelled, closes by its 确定
		Dialog won = ShadowDialog.getLatestDialog();
		assertEquals("确定", text(won.getWindow().getDecorView(), R.id.btn_pos));
		// The dialog's own 确定 button is the way it closes, so tapping it must leave the dialog no
		// longer showing.
		tap(won.findViewById(R.id.btn_pos));
		assertFalse(won.isShowing());

		tap(circle, R.id.begin_btn);
		assertEquals("你已经抽过了，你抽的奖品是:" + prize, dialogMessage());
	}
}
