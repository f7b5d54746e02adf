/*
 * Started service that downloads the app package on a background AsyncTask and reports the outcome
 * with toasts. onStartCommand picks the target file and shows a start message. download streams
 * the HTTP body into that file, and onPostExecute reports the result and stops the service for
 * this startId. START_NOT_STICKY means the system does not restart it after killing it.
 */
package com.welritra.quhao.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.welritra.quhao.util.http.CommonHTTPRequest;

/**
 * 下载新版本：更新提示里选"更新"时启动（extra "app_name" 为应用名）。
 * 从服务器的 app/download 取新版本的安装包，存到应用的存储里，文件名为 应用名.apk；完成或失败后提示并停止。
 */
public class UpdateVersionService extends Service {

	private static final String TAG = UpdateVersionService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String appName = intent.getStringExtra("app_name");
		// Prefers the app's external downloads directory; getExternalFilesDir returns null when
		// external storage is unavailable, and then internal storage is used.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		final File updateFile = new File(dir, appName + ".apk");
		Toast.makeText(this, "正在下载" + appName + "新版本", Toast.LENGTH_SHORT).show();

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return download(updateFile);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok) {
					Toast.makeText(UpdateVersionService.this, "新版本已下载：" + updateFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UpdateVersionService.this, "新版本下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				// stopSelf with this startId leaves the service running if a newer start request
				// has arrived since.
				stopSelf(startId);
			}
		}.execute();
		return START_NOT_STICKY;
	}

	/**
	 * 把服务器上的安装包写进 file，HTTP 200 且写完时返回 true。
	 */
	private boolean download(File file) {
		HttpURLConnection conn = null;
		try {
			conn = CommonHTTPRequest.open("app/download", null, null);
			// Any status other than 200 returns false before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read reports no more bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a write fails; the IOException then reaches
				// the catch below.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
			// Removes any partly written file before reporting failure.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
