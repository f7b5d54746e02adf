/*
 * Keeps a keyword given by setSearchContent and runs a merchantactivity/search request for it,
 * using the city code of the app's default city. The view is inflated once and reused. A search
 * starts on first creation only if a keyword was already set, and after that on each
 * setSearchContent call with reload true. Success and failure both replace merchantActivities with
 * a new list and send message 200, whose handler gives the list to the adapter and shows the
 * no-result layout when the list is empty.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantActivityAdapter;
import com.welritra.quhao.task.GetMerchantActivityDetailTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.MerchantActivityVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchMainActivity的商户活动（卡券、试吃、代言）搜索：按关键字搜索当前城市进行中的商户活动，
 * 没有结果时显示提示；点一行打开活动详情。
 */
public class MerchantActivitySearchFragment extends Fragment {

	private View contentView;

	private LinearLayout noResultLayout;

	private MerchantActivityAdapter merchantActivityAdapter;

	private List<MerchantActivityVO> merchantActivities = new ArrayList<MerchantActivityVO>();

	private String keyword;

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200 && contentView != null) {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// Each load replaces merchantActivities instead of filling it, so the adapter,
				// which was given the first list, must be pointed at the new one here.
				merchantActivityAdapter.merchantActivities = merchantActivities;
				merchantActivityAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(merchantActivities.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A later call, for example when the fragment is shown again, returns the existing view
		// detached from its old parent so it can be added again.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.merchant_activity_search_fragment_layout, container, false);
		noResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_layout);
		ListView listView = (ListView) contentView.findViewById(R.id.merchantActivityListView);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		merchantActivityAdapter = new MerchantActivityAdapter(getActivity(), listView, merchantActivities, options,
				null);
		listView.setAdapter(merchantActivityAdapter);
		// Starts with neither the loading bar nor the no-result text showing; setSearchContent
		// turns the loading bar on when it starts a request.
		contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
		// A keyword set before the view existed is searched here, because setSearchContent skipped
		// the request at that time.
		if (StringUtils.isNotNull(keyword)) {
			getMerchantActivities();
		}
		return contentView;
	}

	/**
	 * 设置关键字；reload为true时重新搜索
	 */
	public void setSearchContent(String keyword, boolean reload) {
		this.keyword = keyword;
		// An empty keyword still searches, sending keyword= with no value.
		if (reload && contentView != null) {
			contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
			getMerchantActivities();
		}
	}

	private void getMerchantActivities() {
		// Offline gives an empty result at once, so the no-result layout shows instead of an
		// error.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			merchantActivities = new ArrayList<MerchantActivityVO>();
			updateHandler.sendEmptyMessage(200);
			return;
		}
		// Uri.encode percent-encodes spaces and non-ASCII text, so a keyword in Chinese stays a
		// single query value.
		String url = "merchantactivity/search?keyword=" + Uri.encode(keyword == null ? "" : keyword) + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode;
		final GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(0, getActivity(), url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// 结果是活动数组，每一项和活动详情的字段相同
				List<MerchantActivityVO> found = new ArrayList<MerchantActivityVO>();
				// If the array or an element fails to parse, the entries added before the failure
				// are kept; for example, a bad third element leaves two results.
				try {
					JSONArray array = new JSONArray(task.jsonPack.getObj());
					for (int i = 0; i < array.length(); i++) {
						found.add(ParseJson.getMerchantActivityDetail(array.getJSONObject(i).toString()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				merchantActivities = found;
				updateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				merchantActivities = new ArrayList<MerchantActivityVO>();
				updateHandler.sendEmptyMessage(200);
			}
		});
	}

}
