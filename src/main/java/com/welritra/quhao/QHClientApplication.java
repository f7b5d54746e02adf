/*
 * Holds process-wide state. On start it opens the local database, restores a saved login, and
 * builds the shared request queue and image loader. Activities then read and assign its public
 * fields (account, default city, location, categories) through the static instance. getInstance
 * returns null until onCreate has run.
 */
package com.welritra.quhao;

import java.util.List;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welritra.quhao.vo.Category;
import com.welritra.quhao.vo.CityVO;

/**
 * 应用：登录账号、默认城市、定位、请求队列、图片加载和本地数据库
 */
public class QHClientApplication extends Application {

	private static QHClientApplication instance;

	/** 登录的账号，未登录时为 null；保存在 AccountInfo 表中 */
	public AccountInfo accountInfo;

	/**
	 * Set here only when the AccountInfo table has a row; the booking form checks both this flag
	 * and accountInfo.
	 */
	public boolean isLogined;

	public CityVO defaultCity = new CityVO("010", "北京");

	public AMapLocation location;

	public List<Category> categorys;

	private DaoSession daoSession;

	private RequestQueue myVolleyQueue;

	public static QHClientApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "quhao-db", null).getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();
		List<AccountInfo> accounts = daoSession.getAccountInfoDao().loadAll();
		if (!accounts.isEmpty()) {
			// Only the first stored row is used; any further rows are ignored.
			accountInfo = accounts.get(0);
			isLogined = true;
		}
		myVolleyQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public CityVO getDefaultCity() {
		return defaultCity;
	}

	public RequestQueue getMyVolleyQueue() {
		return myVolleyQueue;
	}

	/**
	 * 第 index 种桌型的号码前缀：A、B、C ...
	 */
	public String getSeatCode(int index) {
		// Uses char arithmetic from 'A': index 0 gives "A" and 2 gives "C". There is no range
		// check, so 26 gives "[".
		return String.valueOf((char) ('A' + index));
	}

}
