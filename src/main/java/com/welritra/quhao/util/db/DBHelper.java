/*
 * Keeps search history rows grouped by searchKey through a singleton that holds the
 * SearchHistoryDao from the application's DaoSession. getInstance rebuilds the singleton whenever
 * the application's current DAO is a different object, so later calls use the live session. Saving
 * deletes rows with the same key and content, then inserts the entry under a new id; reads sort by
 * descending id.
 */
package com.welritra.quhao.util.db;

import java.util.List;

import android.content.Context;

import com.welritra.quhao.DaoSession;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.SearchHistoryDao;

/**
 * 本地搜索历史
 */
public class DBHelper {

	private static DBHelper instance;

	private SearchHistoryDao searchHistoryDao;

	private DBHelper(Context context) {
		// The application object must be a QHClientApplication, or this cast throws
		// ClassCastException.
		DaoSession daoSession = ((QHClientApplication) context.getApplicationContext()).getDaoSession();
		searchHistoryDao = daoSession.getSearchHistoryDao();
	}

	public static synchronized DBHelper getInstance(Context context) {
		// Identity comparison (!=) detects a replaced DaoSession; the check reads it through
		// QHClientApplication.getInstance(), not through the passed context.
		if (instance == null || instance.searchHistoryDao != QHClientApplication.getInstance().getDaoSession().getSearchHistoryDao()) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	/**
	 * 某类搜索的历史，最近的在前
	 */
	public List<SearchHistory> getSearchHistorysBySearchKey(String searchKey) {
		return searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.SearchKey.eq(searchKey))
				.orderDesc(SearchHistoryDao.Properties.Id).list();
	}

	/**
	 * 保存一条搜索，同样的内容只留最近一条
	 */
	public void updateSearchHistory(SearchHistory searchHistory) {
		// executeDeleteWithoutDetachingEntities deletes the rows in SQL without clearing
		// already-loaded entities from the DAO's identity scope.
		searchHistoryDao.queryBuilder()
				.where(SearchHistoryDao.Properties.SearchKey.eq(searchHistory.getSearchKey()),
						SearchHistoryDao.Properties.SearchContent.eq(searchHistory.getSearchContent()))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		// Clearing the id makes insert add a new row with a database-assigned id, even if the
		// object came from an earlier query.
		searchHistory.setId(null);
		searchHistoryDao.insert(searchHistory);
	}

	public void deleteSearchHistorysBySearchKey(String searchKey) {
		// Deletes every row for this searchKey; other keys' history is untouched.
		searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.SearchKey.eq(searchKey))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

}
