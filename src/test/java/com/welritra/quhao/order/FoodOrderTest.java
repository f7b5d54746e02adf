/*
 * Drives the dish menu, order submission and order detail screens under Robolectric against the
 * test server the base class runs. It checks both what the screens show and what the server store
 * holds afterwards. The login state is set directly on the application singleton before each
 * screen is built, because the screens read it from there. The first test follows an order from
 * the cart through submission to the unpaid result screen. The second feeds the detail screen an
 * order parsed from the server's own order list.
 */
package com.welritra.quhao.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.FoodInfoDao;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.DingdanDetailActivity;
import com.welritra.quhao.activity.FoodsDingDanResultActivity;
import com.welritra.quhao.activity.MerchantFoodsActivity;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.ParseJson;

@RunWith(RobolectricTestRunner.class)
public class FoodOrderTest extends ServerTest {

	/**
	 * Builds a fresh, unattached row view from the adapter and clicks its plus button, which is
	 * enough for the adapter's click handling to add one portion of that row's dish.
	 */
	private static void tapPlus(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		view.findViewById(R.id.btn_plus).performClick();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void twoDishesOrderedAddUpAndTheUnpaidOrderIsShown() {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", null);
		app.isLogined = true;
		Intent intent = new Intent().putExtra("merchantId", "200003").putExtra("mname", "老北京涮肉(前门店)");
		MerchantFoodsActivity menu = Robolectric.buildActivity(MerchantFoodsActivity.class, intent).setup().get();
		ListView types = menu.findViewById(R.id.food_type_listview);
		ListView foods = menu.findViewById(R.id.food_listview);
		waitFor(() -> foods.getAdapter() != null);

		tapPlus(foods, 0); // 清汤锅底 18
		tapPlus(foods, 0);
		// Selecting the second category refills the dish list, so row 0 afterwards is a dish of
		// that category: 2 × 18 + 48 = 84, in three portions.
		types.performItemClick(null, 1, 1); // 涮肉
		tapPlus(foods, 0); // 手切鲜羊肉 48
		waitFor(() -> text(menu, R.id.foods_count_view).equals("共3份"));
		assertEquals("￥84.0", text(menu, R.id.foods_price_view));
		FoodInfoDao cart = app.getDaoSession().getFoodInfoDao();
		// Two entries, not three: the cart holds one entry for each distinct dish, whatever its
		// portion count.
		assertEquals(2, cart.count());

		menu.findViewById(R.id.btn_submit_dingdan).performClick();
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

		Intent toResult = shadowOf(menu).getNextStartedActivity();
		assertEquals("fail", toResult.getStringExtra("payResult"));
		List<JSONObject> orders = server.store.findAll("dingdans", "uid", "100001");
		// The newest order of this account is the one just submitted, so the last match in the
		// store is taken.
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals(order.optString("id"), toResult.getStringExtra("dingdanId"));
		assertEquals("84.0", order.optString("totalPrice"));
		assertEquals("WAIT_BUYER_PAY", order.optString("zhifuzhuangtai"));
		assertEquals(2, order.optJSONArray("list").length());
		// Submitting empties the cart and closes the menu, so a later visit starts with no dishes.
		assertEquals(0, cart.count());
		assertTrue(menu.isFinishing());

		FoodsDingDanResultActivity result = Robolectric.buildActivity(FoodsDingDanResultActivity.class, toResult)
				.setup().get();
		assertEquals("未支付：订单已提交，但还没有付款", text(result, R.id.total));
		assertEquals(order.optString("id"), text(result, R.id.order_no));
	}

	@Test
	public void anOrdersDishesAreListed() throws Exception {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", null);
		app.isLogined = true;
		// the order as the order list (MyDingdanAdapter) hands it over
		Intent intent = new Intent().putExtra("dingdan",
				ParseJson.getDingdanVOs(CommonHTTPRequest.get("merchantapp/customerDingdan?uid=100001&page=1")).get(0));
		DingdanDetailActivity detail = Robolectric.buildActivity(DingdanDetailActivity.class, intent).setup().get();
		ListView dishes = detail.findViewById(R.id.dingdan_foods_listview);
		waitFor(() -> dishes.getAdapter() != null);

		assertEquals(2, dishes.getAdapter().getCount());
		// Row 1 is the second dish of the order. Its label joins the portion count and the price.
		View row = dishes.getAdapter().getView(1, null, dishes);
		assertEquals("手切鲜羊肉", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("1份/48.0元", ((TextView) row.findViewById(R.id.fenshu_qian)).getText().toString());
		// The total is read from the store rather than written out, so the check follows whatever
		// the seed data holds.
		assertEquals("总计:" + server.store.find("dingdans", "id", "500001").optString("totalPrice") + "元",
				text(detail, R.id.tv_zongji));
	}
}
