/*
 * Abstract base for the activity-type tabs. Each subclass passes its type string to the
 * constructor, and that value becomes the type parameter of a merchantactivity/list request for
 * the default city. The view is inflated and the request sent only on the first onCreateView;
 * later calls return the same view without reloading. Both request outcomes replace
 * merchantActivities with a new list and post message 200, whose handler gives the list to the
 * adapter and toggles the no-result layout. parse turns the response array into MerchantActivityVO
 * items.
 */
package com.welritra.quhao.activity;

import android.graphics.Bitmap;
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
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.MerchantActivityVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * MerchantActivityListActivity 的三个标签页（优惠券 youhui、免费试吃 shichi、代言 daiyan）共用的列表：
 * 当前城市进行中的这一类商户活动（merchantactivity/list），点一行打开活动详情。
 */
public abstract class MerchantActivityTypeListFragment extends Fragment {

	/**
	 * Fixed per subclass; for example, youhui gives merchantactivity/list?type=youhui&cityCode=...
	 * for the default city.
	 */
	private final String type;

	private View contentView;

	private LinearLayout noResultLayout;

	private MerchantActivityAdapter merchantActivityAdapter;

	private List<MerchantActivityVO> merchantActivities = new ArrayList<MerchantActivityVO>();

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200 && contentView != null) {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// A new list is built for each load, so the adapter is pointed at it here before
				// it redraws.
				merchantActivityAdapter.merchantActivities = merchantActivities;
				merchantActivityAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(merchantActivities.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	protected MerchantActivityTypeListFragment(String type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 切换标签时界面只建一次，再次显示时从原来的父布局上取下来
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.merchant_activity_list_fragment_layout, container, false);
		noResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_layout);
		ListView listView = (ListView) contentView.findViewById(R.id.merchant_activity_list_view);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		merchantActivityAdapter = new MerchantActivityAdapter(getActivity(), listView, merchantActivities, options,
				null);
		listView.setAdapter(merchantActivityAdapter);
		// Runs once per fragment instance, since later onCreateView calls return early above.
		getMerchantActivities();
		return contentView;
	}

	private void getMerchantActivities() {
		// Offline counts as no results: an empty list goes straight to the handler and the
		// no-result layout shows.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			merchantActivities = new ArrayList<MerchantActivityVO>();
			updateHandler.sendEmptyMessage(200);
			return;
		}
		String url = "merchantactivity/list?type=" + type + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode;
		final GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(0, getActivity(), url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				merchantActivities = parse(task.jsonPack.getObj());
				updateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A failed request also shows the no-result layout rather than an error message.
				merchantActivities = new ArrayList<MerchantActivityVO>();
				updateHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 活动数组，每一项和活动详情的字段相同
	 */
	static List<MerchantActivityVO> parse(String buf) {
		// Items are added one by one, so on a JSONException the list keeps those parsed before it,
		// and an unparseable body yields an empty list. It is static and uses no fragment state.
		List<MerchantActivityVO> found = new ArrayList<MerchantActivityVO>();
		try {
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				found.add(ParseJson.getMerchantActivityDetail(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return found;
	}
}
