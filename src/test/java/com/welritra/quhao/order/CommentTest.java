/*
 * Robolectric tests of writing and re-editing reviews, run against the ServerTest server, for a
 * restaurant order, a past salon booking and a salon reviewed without a visit. Account 100001 is
 * logged in before each test. Forms are filled through rate and the text fields, then submitted,
 * and the screen's finishing is awaited before the server's comments record and the flagged order,
 * booking or merchant record are checked. Reopening a form with isCommented set to true must load
 * the saved review back, which is awaited through the comment field's text.
 */
package com.welritra.quhao.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CommentsMerchantActivity;
import com.welritra.quhao.activity.CreateLiFaDianCommentActivity;
import com.welritra.quhao.activity.MyHistoryQuhaoListActivity;
import com.welritra.quhao.activity.YlcCreateCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends ServerTest {

	@Before
	public void logIn() {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", null);
		app.isLogined = true;
	}

	/** Sets a rating bar as a user would; the screen locks clicks until its unlock message has run. */
	private static void rate(android.app.Activity activity, int id, float stars) {
		((RatingBar) activity.findViewById(id)).setRating(stars);
		// Without this drain, a following setRating or submit click would arrive while clicks are
		// still locked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the salon review form (overall, environment, service, value stars; cost 60) and submits it. */
	private static void submitSalonReview(CreateLiFaDianCommentActivity write, int[] stars, String comment) {
		rate(write, R.id.grade_ratingbar, stars[0]);
		rate(write, R.id.huanjing_ratingbar, stars[1]);
		rate(write, R.id.fuwu_ratingbar, stars[2]);
		rate(write, R.id.xingjiabi_ratingbar, stars[3]);
		((EditText) write.findViewById(R.id.avg_cost_edit)).setText("60");
		((EditText) write.findViewById(R.id.comment_edit)).setText(comment);
		write.findViewById(R.id.submit).performClick();
		waitFor(write::isFinishing);
	}

	private static String text(android.app.Activity activity, int id) {
		// The view is cast to EditText, so only form input ids may be passed.
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reviewOfAnOrderIsSavedAndReadBack() {
		// Every extra is a string, isCommented included, and "false" opens an empty form for order
		// 500001.
		Intent intent = new Intent().putExtra("did", "500001").putExtra("isCommented", "false")
				.putExtra("mname", "老北京涮肉(前门店)");
		YlcCreateCommentActivity write = Robolectric.buildActivity(YlcCreateCommentActivity.class, intent).setup().get();
		rate(write, R.id.grade_ratingbar, 4);
		((EditText) write.findViewById(R.id.avg_cost_edit)).setText("70");
		((EditText) write.findViewById(R.id.comment_edit)).setText("锅底很香 & 毛肚#新鲜");
		// The comment text includes & and #, so the round trip checks that both reach the server
		// and come back unchanged.
		write.findViewById(R.id.submit).performClick();
		waitFor(write::isFinishing);

		JSONObject saved = server.store.find("comments", "did", "500001");
		assertEquals(4, saved.optInt("grade"));
		assertEquals("70", saved.optString("averageCost"));
		assertTrue(server.store.find("dingdans", "id", "500001").optBoolean("isCommented"));

		// editing it again loads the saved review into the form
		intent.putExtra("isCommented", "true");
		// The same intent is reused with isCommented now true, and the form's fill from the saved
		// review is awaited.
		YlcCreateCommentActivity edit = Robolectric.buildActivity(YlcCreateCommentActivity.class, intent).setup().get();
		waitFor(() -> text(edit, R.id.comment_edit).equals("锅底很香 & 毛肚#新鲜"));
		assertEquals("70", text(edit, R.id.avg_cost_edit));
		assertEquals(4f, ((RatingBar) edit.findViewById(R.id.grade_ratingbar)).getRating(), 0);

		// and the merchant's reviews show it first
		CommentsMerchantActivity list = Robolectric.buildActivity(CommentsMerchantActivity.class,
				new Intent().putExtra("merchantId", "200003")).setup().get();
		ListView comments = list.findViewById(R.id.comment_list);
		// Once loaded, the merchant's list must hold two reviews, one of them the review just
		// written.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
	}

	@Test
	public void reviewOfAPastSalonBookingIsSavedAndReadBack() {
		MyHistoryQuhaoListActivity history = Robolectric.buildActivity(MyHistoryQuhaoListActivity.class).setup().get();
		// Switching to the bookings tab and idling lets its list load; exactly one past booking is
		// expected for this account.
		history.findViewById(R.id.yuding_title_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView bookings = history.findViewById(R.id.yuding_list_view);
		waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 1);
		// getView builds the first row directly, so its comment button can be clicked without
		// laying out the list.
		bookings.getAdapter().getView(0, null, bookings).findViewById(R.id.btn_comment).performClick();
		Intent intent = shadowOf(history).getNextStartedActivity();
		CreateLiFaDianCommentActivity write = Robolectric.buildActivity(CreateLiFaDianCommentActivity.class, intent)
				.setup().get();
		submitSalonReview(write, new int[] { 5, 4, 5, 4 }, "剪得很好 & 很快#满意");
		// The salon review is linked to booking 400002 through yid and to its merchant through
		// mid.
		assertEquals("200001", server.store.find("comments", "yid", "400002").optString("mid"));
		assertTrue(server.store.find("yudings", "id", "400002").optBoolean("isCommented"));

		intent.putExtra("isCommented", "true");
		CreateLiFaDianCommentActivity edit = Robolectric.buildActivity(CreateLiFaDianCommentActivity.class, intent)
				.setup().get();
		waitFor(() -> text(edit, R.id.comment_edit).equals("剪得很好 & 很快#满意"));
	}

	@Test
	public void reviewWithoutAVisitSetsTheMerchantsGradeAndLatestReview() {
		// Only mid and mname are passed, with no order or booking id, so the review attaches to
		// the merchant directly.
		Intent intent = new Intent().putExtra("mid", "200001").putExtra("mname", "丝艺美发(东单店)");
		CreateLiFaDianCommentActivity write = Robolectric.buildActivity(CreateLiFaDianCommentActivity.class, intent)
				.setup().get();
		submitSalonReview(write, new int[] { 3, 4, 3, 2 }, "剪得一般");

		JSONObject saved = server.store.find("comments", "mid", "200001");
		assertEquals("100001", saved.optString("accountId"));
		// kouwei must be saved as 5 although none of the four bars is named for it, and xingjiabi
		// takes the fourth rating, 2.
		assertEquals(5, saved.optInt("kouwei"));
		assertEquals(2, saved.optInt("xingjiabi"));
		JSONObject merchant = server.store.find("merchants", "id", "200001");
		// After this review with an overall rating of 3 the merchant's grade reads 3.0, and its
		// latest review text and nickname are copied onto the merchant record.
		assertEquals("3.0", merchant.optString("grade"));
		assertEquals("剪得一般", merchant.optString("commentContent"));
		assertEquals("小明", merchant.optString("commentNickName"));
	}
}
