// Part of the backend stand-in (see QuhaoServer): the launcher's endpoints besides app/appCode: the
// new version's package (app/download, the file the version record names, kept in files/ beside the
// data file) and the count of new discovery items since a time (useractivity/findCount).
package com.welritra.quhao.server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

final class MainTabEndpoints {

	private MainTabEndpoints() {
	}

	static void register(final QuhaoServer server) {
		final Store store = server.store;
		final File files = new File(new File(System.getProperty("quhao.server.data", "stubs/server/data.json"))
				.getAbsoluteFile().getParentFile(), "files");

		// The package of the newest version: the file named by the version record's apkName.
		server.on("app/download", req -> {
			String apkName = store.object("version").optString("apkName");
			File apk = new File(files, apkName);
			if (apkName.isEmpty() || !apk.isFile()) {
				throw new Fail(404, "没有新版本的安装包");
			}
			return new Upload(apkName, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
		});

		// A number: the public, not cancelled user activities that other accounts than aid created
		// after recordTimeOfRefresh (epoch ms).
		server.on("useractivity/findCount", req -> {
			String aid = req.require("aid");
			long since = Long.parseLong(req.require("recordTimeOfRefresh"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int count = 0;
			for (JSONObject ua : store.all("userActivities")) {
				if (!aid.equals(ua.optString("aid")) && ua.optBoolean("gongkai") && !ua.optBoolean("canceled")
						&& format.parse(ua.optString("created")).getTime() > since) {
					count++;
				}
			}
			return String.valueOf(count);
		});
	}
}
