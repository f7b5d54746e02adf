/*
 * Searches merchants in the current city by keyword and pages through the results in a
 * pull-to-refresh list. setSearchContent stores the keyword; on reload it resets the paging state
 * and starts getMerchants, and a pull down does the same. A pull up advances page and appends the
 * next page's results. page, needToLoad and isRefreshing are shared between these paths and the
 * task callbacks. The handler's message 200 pushes merchants to the adapter, toggles the no-result
 * view, and allows pulling up only while more pages may exist.
 */
package com.welritra.quhao.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.task.MerchantNextPageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchMainActivity的商户搜索：按关键字搜索当前城市的商户（search，每页10家），上拉加载下一页，
 * 没有结果时显示提示；点一行打开商户详情。
 */
public class MerchantsSearchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private View contentView;

	private PullToRefreshListView mPullToRefreshView;

	private LinearLayout noResultLayout;

	private MerchantAdapter merchantAdapter;

	private List<Merchant> merchants = new ArrayList<Merchant>();

	/** 当前搜索的关键字 */
	private String keyword;

	/**
	 * 1-based page number sent to the server; reset to 1 on every reload.
	 */
	private int page = 1;

	/**
	 * Becomes false once a page returns fewer than 10 merchants, a load fails, or there is no
	 * network; the handler then restricts pulling to PULL_FROM_START.
	 */
	private boolean needToLoad = true;

	/**
	 * Set while a request is in flight so that getMerchants returns early; cleared by the
	 * callbacks or by a reload.
	 */
	private boolean isRefreshing = false;

	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200 && contentView != null) {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				merchantAdapter.merchants = merchants;
				merchantAdapter.notifyDataSetChanged();
				// An empty merchants list, whether from no matches or a failed first page, shows
				// the no-result layout.
				noResultLayout.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
				mPullToRefreshView.onRefreshComplete();
				mPullToRefreshView.setMode(needToLoad ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.merchants_search_fragment_layout, container, false);
		noResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_layout);
		mPullToRefreshView = (PullToRefreshListView) contentView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshView.setOnRefreshListener(this);
		ListView merchantsListView = mPullToRefreshView.getRefreshableView();
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		merchantAdapter = new MerchantAdapter(getActivity(), merchantsListView, merchants, options, null);
		merchantsListView.setAdapter(merchantAdapter);
		// Until a search runs, the data area is shown empty, with no loading bar and no no-result
		// text.
		contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
		contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.GONE);
		// 界面建好之前就给了关键字时，现在开始搜索
		if (StringUtils.isNotNull(keyword)) {
			getMerchants();
		}
		return contentView;
	}

	/**
	 * 设置关键字；reload为true时从第一页重新搜索
	 */
	public void setSearchContent(String keyword, boolean reload) {
		this.keyword = keyword;
		if (reload) {
			page = 1;
			needToLoad = true;
			isRefreshing = false;
			// A new list object lets callbacks from an older request see that they are stale and
			// drop their results.
			merchants = new ArrayList<Merchant>();
			// Without a view, only the keyword and the reset state are kept; onCreateView starts
			// the search once the view exists.
			if (contentView != null) {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
				getMerchants();
			}
		}
	}

	private void getMerchants() {
		if (isRefreshing) {
			return;
		}
		// Even without network the handler runs, so the refresh spinner stops and pulling up is
		// turned off.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			needToLoad = false;
			merchantsUpdateHandler.sendEmptyMessage(200);
			return;
		}
		isRefreshing = true;
		// A null keyword is sent as an empty string.
		String url = "search?keyword=" + Uri.encode(keyword == null ? "" : keyword) + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode + "&page=" + page;
		AMapLocation location = QHClientApplication.getInstance().location;
		if (location != null) {
			url += "&userX=" + location.getLongitude() + "&userY=" + location.getLatitude();
		} else {
			// Without a location fix the request still carries zero coordinates.
			url += "&userX=0.000000&userY=0.000000";
		}
		final MerchantNextPageTask task = new MerchantNextPageTask(0, getActivity(), url);
		final List<Merchant> target = merchants;
		task.execute(new Runnable() {
			@Override
			public void run() {
				// A reload replaced merchants after this request started, so this result belongs
				// to an old search and is dropped; that reload already cleared isRefreshing.
				if (target != merchants) {
					return;
				}
				isRefreshing = false;
				List<Merchant> mers = ParseJson.getMerchants(task.jsonPack.getObj());
				// 每页10家，不足一页说明没有下一页了
				needToLoad = mers.size() >= 10;
				merchants.addAll(mers);
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (target != merchants) {
					return;
				}
				isRefreshing = false;
				needToLoad = false;
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setSearchContent(keyword, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the following page; its merchants are appended to the existing list.
		page = page + 1;
		getMerchants();
	}

}
