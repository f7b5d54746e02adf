/*
 * Lists the merchant activities the signed-in account joined, for one type fixed by each subclass
 * constructor. Every onResume fetches merchantactivity/myList through
 * GetMerchantActivityDetailTask. Both callbacks replace merchantActivities with a new list and
 * send message 200. updateHandler then points the adapter at that list and switches the loading,
 * data and no-result views. A row click reads the same list by position and opens
 * MyMerchantActivityDetailActivity.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyMerchantActivityAdapter;
import com.welritra.quhao.task.GetMerchantActivityDetailTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.vo.MerchantActivityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * MyMerchantActivityListActivity 的三个标签页（优惠券 youhui、免费试吃 shichi、代言 daiyan）共用的列表：
 * 我参加的这一类商户活动（merchantactivity/myList），status 是我参加的状态（active、finished、canceled）。
 * 每次显示时重新加载，点一行打开我参加的活动详情（可取消）。
 */
public abstract class MyMerchantActivityTypeListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Activity type sent to the server; the shown subclasses pass youhui, shichi or daiyan.
	 */
	private final String type;

	private View contentView;

	private LinearLayout noResultLayout;

	private MyMerchantActivityAdapter merchantActivityAdapter;

	/**
	 * Each load replaces this list rather than changing it, and the adapter and onItemClick both
	 * read whichever list is current.
	 */
	private List<MerchantActivityVO> merchantActivities = new ArrayList<MerchantActivityVO>();

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips the update while no view exists, since the adapter and noResultLayout are set
			// only in onCreateView.
			if (msg.what == 200 && contentView != null) {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				merchantActivityAdapter.merchantActivities = merchantActivities;
				merchantActivityAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(merchantActivities.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	protected MyMerchantActivityTypeListFragment(String type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations. It is first removed from any old
		// parent, because a View may have only one parent and adding it again would throw.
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
		// Every image state (loading, empty URI, failure) falls back to no_logo. RGB_565 uses half
		// the memory per pixel of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		merchantActivityAdapter = new MyMerchantActivityAdapter(getActivity(), listView, merchantActivities, options,
				null);
		listView.setAdapter(merchantActivityAdapter);
		listView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从详情取消回来后状态会变，所以每次显示都重新加载
		getMerchantActivities();
	}

	private void getMerchantActivities() {
		AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
		// Without an account or network, an empty list is posted, so the no-result layout appears
		// instead of the loading bar.
		if (account == null || !ActivityUtil.isNetWorkAvailable(getActivity())) {
			merchantActivities = new ArrayList<MerchantActivityVO>();
			updateHandler.sendEmptyMessage(200);
			return;
		}
		// For type youhui and account id 42 this gives merchantactivity/myList?type=youhui&aid=42.
		String url = "merchantactivity/myList?type=" + type + "&aid=" + account.getAccountId();
		final GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(0, getActivity(), url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// Reuses the JSON parser of MerchantActivityTypeListFragment for the response
				// body.
				merchantActivities = MerchantActivityTypeListFragment.parse(task.jsonPack.getObj());
				updateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// On failure the list is cleared rather than kept, so an earlier result does not
				// stay on screen after a failed reload.
				merchantActivities = new ArrayList<MerchantActivityVO>();
				updateHandler.sendEmptyMessage(200);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the list last handed to the adapter; its maid and status go to the
		// detail screen as extras.
		MerchantActivityVO vo = merchantActivities.get(position);
		Intent intent = new Intent(getActivity(), MyMerchantActivityDetailActivity.class);
		intent.putExtra("maid", vo.maid);
		intent.putExtra("status", vo.status);
		startActivity(intent);
	}
}
