/*
 * Tests of small screens that show or return only what their intent or a picked file gives them.
 * The class does not extend ServerTest, so no test server runs for it.
 */
package com.welritra.quhao.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.ImagePagerActivity;
import com.welritra.quhao.activity.MerchantDescActivity;
import com.welritra.quhao.activity.MerchantLBSActivity;
import com.welritra.quhao.activity.SelectPicActivity;
import com.welritra.quhao.activity.ZhuantiDetailWebActivity;
import com.welritra.quhao.data.MerchantData;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void zhuantiPageLoadsItsUrlUnderItsTitle() {
		Intent intent = new Intent(QHClientApplication.getInstance(), ZhuantiDetailWebActivity.class)
				.putExtra("url", "http://127.0.0.1/zhuanti/1").putExtra("title", "春季美发节");
		ZhuantiDetailWebActivity activity = Robolectric.buildActivity(ZhuantiDetailWebActivity.class, intent).setup().get();

		assertEquals("春季美发节", text(activity, R.id.zhuanti_title));
		WebView webView = (WebView) activity.findViewById(R.id.zhuanti_webview);
		assertEquals("http://127.0.0.1/zhuanti/1", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pictureFromTheGalleryIsReturnedAsPhotoPath() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		// One byte is written so the picked photo is a real file with content.
		Files.write(photo.toPath(), new byte[] { 1 });
		SelectPicActivity activity = Robolectric.buildActivity(SelectPicActivity.class).setup().get();
		activity.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// the gallery (a device) answers with the file it picked
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(photo.getPath(), shadow.getResultIntent().getStringExtra("photo_path"));
	}

	@Test
	public void merchantPlaceDescriptionAndImagesShowWhatTheyAreGiven() {
		QHClientApplication app = QHClientApplication.getInstance();
		MerchantData merchant = new MerchantData();
		merchant.setName("丝艺美发(东单店)");
		merchant.setAddress("北京市东城区东长安街10号");
		merchant.setLat(39.91);
		merchant.setLng(116.4);
		Activity lbs = Robolectric.buildActivity(MerchantLBSActivity.class,
				new Intent(app, MerchantLBSActivity.class).putExtra("merchant", merchant)).setup().get();
		assertEquals("北京市东城区东长安街10号", text(lbs, R.id.merchant_address));
		// The location text puts longitude before latitude.
		assertEquals("经度 116.4，纬度 39.91", text(lbs, R.id.merchant_location));

		Activity desc = Robolectric.buildActivity(MerchantDescActivity.class,
				new Intent(app, MerchantDescActivity.class).putExtra("merchantDesc", "欢迎光临")).setup().get();
		assertEquals("欢迎光临", text(desc, R.id.merchant_desc));

		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, new Intent(app, ImagePagerActivity.class)
				.putExtra("image_urls", new String[] { "http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg" })
				.putExtra("image_index", 1)).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
		// The indicator counts from one, so index 1 of two images reads "2/2".
		assertEquals("2/2", text(pager, R.id.image_indicator));
	}
}
