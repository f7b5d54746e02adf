/*
 * Does no work: each start request is stopped at once with its own startId, and START_NOT_STICKY
 * keeps the system from restarting it.
 */
package com.welritra.quhao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 智能推送：主界面每次创建时启动（没有 extra）。除了名字，代码里没有说它要做的事，所以启动后即停止。
 */
public class ZhinengTuisongService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
