/*
 * Binds user-created activities into list rows showing an image, title, start time, fee
 * description and address, and opens the activity's detail screen on tap. getView inflates the row
 * layout only when no view is recycled, caches its children in a ViewHolder, and saves that holder
 * as the view's tag at the end so later calls can reuse it. The click handler reads the
 * application's current account at tap time. It uses that account to decide whether to tell the
 * detail screen that the activity belongs to the viewer.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.UserActivityDetailActivity;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.List;

public class HuodongItemAdapter extends BaseAdapter {

	private ImageLoadingListener animateFirstListener;
	private ListView listView;

	public List<UserActivityVO> vos;
	private Activity activity;
	private DisplayImageOptions options;

	public HuodongItemAdapter(ListView listView, List<UserActivityVO> vos,
			Activity activity, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return vos.size();
	}

	public Object getItem(int position) {
		return vos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final UserActivityVO userVO = (UserActivityVO) getItem(position);
		// Binding runs while holding the item's monitor, so it waits on any other code
		// synchronized on the same item.
		synchronized (userVO) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.huodong_listview_item, null);
				holder.rootLayout = (LinearLayout) convertView
						.findViewById(R.id.huodong_item_layout);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_huodong);
				holder.tvZhuti = (TextView) convertView
						.findViewById(R.id.tv_zhuti);
				holder.tvShijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder.tvFeiyong = (TextView) convertView
						.findViewById(R.id.tv_feiyong);
				holder.tvDidian = (TextView) convertView
						.findViewById(R.id.tv_didian);
			}
			// A recycled view skips inflation and takes the holder that an earlier call stored as
			// its tag.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, UserActivityDetailActivity.class);
					AccountInfo account = QHClientApplication.getInstance()
							.getAccountInfo();
					// Defaults to false. It becomes true only when an account exists, the
					// application reports a login, and the account id equals the item's aid. The
					// detail screen always receives the item's uaid.
					intent.putExtra("isFromMyJoin", false);
					if (account != null
							&& QHClientApplication.getInstance().isLogined
							&& account.getAccountId().equals(userVO.aid)) {
						intent.putExtra("isFromMyJoin", true);
					}
					intent.putExtra("uaid", userVO.uaid);
					activity.startActivity(intent);
				}
			});

			// 显示活动图片
			String imageUrl = userVO.picture;
			// The image is first requested with no_logo as the drawable argument. For the four
			// type strings below it is requested again for the same view with a type-specific
			// drawable. Any other type, including null, keeps only this first request.
			AsynImageLoader.showImageAsyn(holder.img, imageUrl, options,
					animateFirstListener, R.drawable.no_logo);

			if ("jucan".equals(userVO.type)) {
				// These repeat requests pass a null listener, so only the first request reports to
				// animateFirstListener.
				AsynImageLoader.showImageAsyn(holder.img, userVO.picture,
						options, null, R.drawable.img_jucan_little);
			} else if ("huodong".equals(userVO.type)) {
				AsynImageLoader.showImageAsyn(holder.img, userVO.picture,
						options, null, R.drawable.img_zuzhi_little);
			} else if ("ktv".equals(userVO.type)) {
				AsynImageLoader.showImageAsyn(holder.img, userVO.picture,
						options, null, R.drawable.img_kge_little);
			} else if ("yundong".equals(userVO.type)) {
				AsynImageLoader.showImageAsyn(holder.img, userVO.picture,
						options, null, R.drawable.img_yundong_little);
			}
			holder.tvZhuti.setText(userVO.title);
			holder.tvShijian.setText(userVO.starttime);
			holder.tvFeiyong.setText(userVO.feiyongshuoming);
			holder.tvDidian.setText(userVO.address);
			// Saving the holder here lets the next call that recycles this row skip the
			// findViewById lookups.
			convertView.setTag(holder);

		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tvZhuti;
		TextView tvShijian;
		TextView tvFeiyong;
		TextView tvDidian;
		LinearLayout rootLayout;
	}
}
