/*
 * Exercises the home feed. In the first test, a fragment hosted in a bare activity loads its
 * merchant list and its brand, hot and banner sections; its brand row and city button start the
 * matching screens, and a city choice reloads the list. Two more tests run the whole app through
 * Phone: they tap each banner page by number and check which activity ends up in front and the
 * extra it carries, first logged out and then logged in.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CircleActivity;
import com.welritra.quhao.activity.CitySelectActivity;
import com.welritra.quhao.activity.HomeFragmentFour;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.activity.MerchantActivityDetailActivity;
import com.welritra.quhao.activity.MerchantActivityListActivity;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.PinpaiCategoryMerchantListActivity;
import com.welritra.quhao.activity.UserActivityDetailActivity;
import com.welritra.quhao.activity.UserActivityListActivity;
import com.welritra.quhao.activity.YoulechangMainActivity;
import com.welritra.quhao.activity.ZhuantiDetailWebActivity;
import com.welritra.quhao.host.Phone;
import com.welritra.quhao.host.Start;
import com.welritra.quhao.server.Store;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends ServerTest {

	@Test
	public void homeFeedShowsItsSectionsAndReloadsForANewCity() {
		// A plain FragmentActivity hosts the fragment, so only the feed's own views are on screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragmentFour())
				.commit();
		// Runs the add now, so the fragment's views exist before findViewById looks for them.
		host.getSupportFragmentManager().executePendingTransactions();
		// The pull-to-refresh wrapper holds the ListView whose adapter Lists reads.
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
		View brands = host.findViewById(R.id.pinpaiguan_layout);
		waitFor(() -> Lists.ids(list).size() == 20 && brands.getVisibility() == View.VISIBLE
				&& host.findViewById(R.id.dangxiazuire_layout).getVisibility() == View.VISIBLE
				&& host.findViewById(R.id.indicator_banner).getVisibility() == View.VISIBLE);
		// page 1 of Beijing, nearest first
		assertEquals("200001", Lists.ids(list).get(0));

		// a brand of two shops opens its merchant list
		HorizontalListView row = (HorizontalListView) host.findViewById(R.id.pinpaiguan_horizontal_listview);
		// Clicks the first brand with a null view and id 0, so the listener must work from the
		// position alone.
		row.performItemClick(null, 0, 0);
		Intent brand = shadowOf(host).getNextStartedActivity();
		assertEquals(PinpaiCategoryMerchantListActivity.class.getName(), brand.getComponent().getClassName());
		// The ppid extra carries the brand's id to the merchant list screen.
		assertEquals("880001", brand.getStringExtra("ppid"));

		// the city button opens the city picker; choosing 上海 reloads the feed with its merchants only
		// (the tap waits out the click lock)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		host.findViewById(R.id.city).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		// The picker is built from the intent the feed started, as the system would launch it.
		CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.city_list);
		// Waits until the picker's city list has loaded all three cities.
		waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 3);
		// Clicks position 1 with the row view the adapter itself draws for it.
		cityList.performItemClick(cityList.getAdapter().getView(1, null, cityList), 1, 1);
		// Runs the main-looper work the click queued before waiting on the feed.
		shadowOf(Looper.getMainLooper()).idle();
		// Compared as sets, so only which merchants show counts, not their order.
		waitFor(() -> new HashSet<String>(Lists.ids(list)).equals(new HashSet<String>(Arrays.asList("200006", "200007"))));
		assertEquals("上海", ((TextView) host.findViewById(R.id.city)).getText().toString());
	}

	@Test
	@Config(qualifiers = Start.SCREEN)
	public void eachBannerOpensTheScreenItsKeyNames() throws Exception {
		// The phone's screen printouts go to a buffer nobody reads; the test checks the front
		// activity through top().
		Phone phone = new Phone(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
		phone.launch();
		// Taps the view whose text is 暂不更新 before any banner is tapped.
		phone.command("tap 暂不更新");
		// key, the screen it opens and the extra that names what it shows; choujiang asks a logged-out user to log in
		Object[][] banners = { { "shanghu", LiFaShiMerchantDetailActivity.class, "merchantId", "200001" },
				{ "yonghuhuodongxiangqing", UserActivityDetailActivity.class, "uaid", "700001" },
				{ "choujiang", LoginActivity.class, null, null },
				{ "youhuihuodong", MerchantActivityListActivity.class, null, null },
				{ "youhuixiangqing", MerchantActivityDetailActivity.class, "maid", "800001" },
				{ "zhongyi", YoulechangMainActivity.class, null, null },
				{ "yonghuhuodong", UserActivityListActivity.class, null, null },
				{ "zhuanti", ZhuantiDetailWebActivity.class, "url", server.url() + "zhuanti/860008.html" },
				{ "weixinwenzhang", ZhuantiDetailWebActivity.class, "url", server.url() + "zhuanti/860009.html" },
				{ "tuijianshanghu", MerchantDetailActivity.class, "merchantId", "200003" } };
		for (int i = 0; i < banners.length; i++) {
			// A trailing number makes Phone click that page of the banner pager: "indicator_banner
			// 1" turns to the first page and clicks it.
			phone.command("tap indicator_banner " + (i + 1));
			// The banner key is the failure message, so a failing row names itself.
			assertEquals((String) banners[i][0], ((Class<?>) banners[i][1]).getName(), phone.top().getClass().getName());
			if (banners[i][2] != null) {
				assertEquals(banners[i][3], phone.top().getIntent().getStringExtra((String) banners[i][2]));
			}
			// Back returns to the home screen, so the next page number is tapped on the feed
			// again.
			phone.command("back");
		}
		// A logged-in account makes the third banner, choujiang, open CircleActivity instead of
		// the login screen.
		QHClientApplication.getInstance().accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", "");
		QHClientApplication.getInstance().isLogined = true;
		phone.command("tap indicator_banner 3");
		assertTrue(phone.top() instanceof CircleActivity);
	}

	@Test
	@Config(qualifiers = Start.SCREEN)
	public void theActivityListBannerOpensOnlyTheList() throws Exception {
		// a banner for the activity list that also names a merchant opens the list and nothing on top of it
		Store.put(server.store.find("homeTopZhuanti", "id", "860007"), "mid", "200003");
		Phone phone = new Phone(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
		phone.launch();
		phone.command("tap 暂不更新");
		// The seventh page is the yonghuhuodong banner from the table above.
		phone.command("tap indicator_banner 7");
		assertEquals(UserActivityListActivity.class.getName(), phone.top().getClass().getName());
	}
}
