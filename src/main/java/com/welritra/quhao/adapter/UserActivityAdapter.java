/*
 * Binds a user's activities to list rows, each showing a type-specific picture, title, address,
 * start time and a status badge. getView inflates a row and caches its views in a ViewHolder on
 * first use. On every call it then gets the holder and rebinds all fields from the item at that
 * position.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.List;

public class UserActivityAdapter extends BaseAdapter{
	private ListView listView;
	private Activity activity;
	/**
	 * Kept by reference; getCount and getItem read it directly, so it must be non-null.
	 */
	public List<UserActivityVO> userActivities;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	public UserActivityAdapter(Activity activity,ListView listView,
			List<UserActivityVO> userActivities,DisplayImageOptions options,ImageLoadingListener mAnimateFirstListener) {
		this.listView = listView;
		this.userActivities = userActivities;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = mAnimateFirstListener;
	}

	@Override
	public int getCount() {
		return userActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return userActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserActivityVO ua = (UserActivityVO) getItem(position);
		synchronized (ua) {
			ViewHolder holder = null;
			// Only a fresh row gets a holder built here; for a recycled row holder stays null and
			// is read from the tag just below.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(
						R.layout.user_activity_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.status = (TextView) convertView.findViewById(R.id.status);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The type picks the placeholder drawable shown while loading; any other type value
			// starts no load and leaves the image view as it stands.
			if("jucan".equals(ua.type)){
				AsynImageLoader.showImageAsyn(holder.img, ua.picture, options, animateFirstListener,  R.drawable.img_jucan_little);
			}else if("huodong".equals(ua.type)){
				AsynImageLoader.showImageAsyn(holder.img, ua.picture, options, animateFirstListener,  R.drawable.img_zuzhi_little);
			}else if("ktv".equals(ua.type)){
				AsynImageLoader.showImageAsyn(holder.img, ua.picture, options, animateFirstListener,  R.drawable.img_kge_little);
			}else if("yundong".equals(ua.type)){
				AsynImageLoader.showImageAsyn(holder.img, ua.picture, options, animateFirstListener,  R.drawable.img_yundong_little);
			}
			holder.title.setTag("title_"+position);
			holder.title.setText(ua.title);
			holder.address.setTag("address_"+position);
			holder.address.setText(ua.address);
			holder.time.setTag("time_"+position);
			holder.time.setText(ua.starttime);
			// The status checks run in order, so an item that is both finished and canceled ends
			// up labelled canceled; gray marks ended items and green marks an ongoing one.
			if(ua.finished){
				holder.status.setText("已完成");
				holder.status.setBackgroundResource(R.drawable.bg_right_title_gray);
			}
			if(ua.canceled){
				holder.status.setText("已取消");
				holder.status.setBackgroundResource(R.drawable.bg_right_title_gray);
			}
			// Only when neither flag is set does the row read as in progress.
			if(!ua.finished && !ua.canceled){
				holder.status.setText("正在进行");
				holder.status.setBackgroundResource(R.drawable.bg_right_title_green);
			}
			// Setting the tag again is harmless for recycled rows and needed for fresh ones.
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView address;
		TextView time;
		TextView status;
	}
}
