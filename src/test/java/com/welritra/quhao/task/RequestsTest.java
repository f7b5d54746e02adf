/*
 * Drives each request task from a Robolectric activity against the ServerTest server, seeding or
 * reading the server's store around the call. Each test checks which of the two runnables the task
 * ran and what it left in result or jsonPack. run() blocks until a runnable has set outcome, so
 * every assertion sees a finished task. One test stops the server first to take the no-connection
 * path.
 */
package com.welritra.quhao.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.AppVersionVO;
import com.welritra.quhao.vo.Category;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends ServerTest {

	private Activity activity;
	/**
	 * Null until one of the task's runnables runs. JUnit creates a new instance per test method,
	 * so it starts null in every test, which run() depends on.
	 */
	private String outcome;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The first runnable marks the success path and the second the failure path. The server-down
	 * test proves the second is the failure path. waitFor keeps the test from asserting before the
	 * task has finished.
	 */
	private void run(BaseTask task) {
		task.execute(() -> outcome = "success", () -> outcome = "failure");
		waitFor(() -> outcome != null);
	}

	@Test
	public void versionCheckReadsTheStoredVersion() throws Exception {
		// Seeded before the task runs, so the version answer must carry 7 for the android field.
		server.store.object("version").put("android", 7);
		MoreVersionCheckTask task = new MoreVersionCheckTask(0, activity, "app/appCode");
		run(task);
		assertEquals("success", outcome);
		AppVersionVO avo = ParseJson.convertToAppVersionVO(task.result);
		assertEquals(7, avo.android);
	}

	@Test
	public void categoriesAreThoseOfTheCity() {
		// The assertions expect two categories for city 021, in the server's order: a hairdressing
		// category first and the "zhongcan" type second.
		AllCategoriesTask task = new AllCategoriesTask(0, activity, "allCategories?cityCode=021");
		run(task);
		assertEquals("success", outcome);
		List<Category> categories = ParseJson.getCategorys(task.result);
		assertEquals(2, categories.size());
		assertEquals("美发", categories.get(0).cateName);
		assertEquals("zhongcan", categories.get(1).categoryType);
	}

	@Test
	public void serverDownRunsFailure() {
		// With no server listening, the request cannot connect. The task runs the failure runnable
		// and jsonPack holds no object.
		stopServer();
		AllCategoriesTask task = new AllCategoriesTask(0, activity, "allCategories?cityCode=010");
		run(task);
		assertEquals("failure", outcome);
		assertNull(task.jsonPack.getObj());
	}

	@Test
	public void refusalMessageReachesJsonPack() {
		Map<String, String> params = new HashMap<String, String>();
		// An unknown merchant id. The server refuses it, outcome is "failure", and the refusal
		// text reaches jsonPack.getMsg.
		params.put("mid", "999999");
		// An empty file map sends the edit with form fields only.
		EditMerchantTask task = new EditMerchantTask(0, activity, "useradded/edit", params, new HashMap<String, File>());
		run(task);
		assertEquals("failure", outcome);
		assertEquals("商户不存在", task.jsonPack.getMsg());
	}

	@Test
	public void merchantCorrectionUploadsFieldsAndFile() throws Exception {
		// The byte 0xff is not valid alone in UTF-8. The byte-for-byte check at the end would
		// catch an upload that passed the file through a text encoding.
		File photo = File.createTempFile("merchant", ".jpg");
		byte[] bytes = { 1, 2, 3, (byte) 0xff };
		Files.write(photo.toPath(), bytes);
		// as ModifyMerchantActivitySec sends it (no city picked: cityCode/cityName null)
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", "200003");
		params.put("name", "老北京涮肉");
		params.put("tel", "010-65121234");
		params.put("address", "前门大街12号");
		params.put("starttime", "11:00");
		params.put("endtime", "02:00");
		// Null values stay in the map; the stored correction has cityCode as JSON null, checked
		// below with isNull.
		params.put("cityCode", null);
		params.put("cityName", null);
		// The value "merchantImg" matches the key of the files map below, and that file is what
		// the upload carries.
		params.put("image", "merchantImg");
		Map<String, File> files = new HashMap<String, File>();
		files.put("merchantImg", photo);
		run(new EditMerchantTask(R.string.waitting, activity, "useradded/edit", params, files));
		assertEquals("success", outcome);
		List<JSONObject> corrections = server.store.all("merchantCorrections");
		assertEquals(1, corrections.size());
		JSONObject c = corrections.get(0);
		assertEquals("老北京涮肉", c.getString("name"));
		assertEquals("02:00", c.getString("endtime"));
		assertEquals(true, c.isNull("cityCode"));
		// The stored image is a URL on the test server. Cutting off server.url() leaves the path
		// under which store.file returns the uploaded bytes.
		String path = c.getString("image").substring(server.url().length());
		assertArrayEquals(bytes, server.store.file(path).data);
	}
}
