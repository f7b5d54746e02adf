/*
 * Binds MerchantActivityVO items to rows of my_merchant_activity_list_item, with getItemId
 * returning the position itself. getView uses a view holder: a fresh row has its child views
 * looked up once into a ViewHolder saved as the row's tag, so recycled rows skip the lookups. Each
 * bind loads the item image through AsynImageLoader with the constructor's options and listener,
 * then fills in the title, content, a status label and a popularity count.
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
import com.welritra.quhao.vo.MerchantActivityVO;

import java.math.BigDecimal;
import java.util.List;

public class MyMerchantActivityAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
	public List<MerchantActivityVO> merchantActivities;

	public MyMerchantActivityAdapter(Activity activity, ListView listView, List<MerchantActivityVO> merchantActivities,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.merchantActivities = merchantActivities;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return merchantActivities.size();
	}

	public Object getItem(int position) {
		return merchantActivities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final MerchantActivityVO mav = (MerchantActivityVO) getItem(position);
		synchronized (mav) {
			ViewHolder holder = null;
			// A null convertView means there is nothing to recycle, so a new row is inflated and
			// its children resolved; otherwise the holder comes from the tag stored at the end of
			// an earlier call.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.my_merchant_activity_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.redu = (TextView) convertView.findViewById(R.id.redu);
				holder.handle=(TextView) convertView.findViewById(R.id.btn_handle);
			}

			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = mav.image;
			AsynImageLoader.showImageAsyn(holder.img, imageUrl, options, animateFirstListener, R.drawable.no_logo);
			holder.title.setTag("title_" + position);
			holder.title.setText(mav.title);
			holder.content.setTag("content_" + position);
			holder.content.setText(mav.content);
			// Only these three statuses set the button text; any other status leaves it unchanged,
			// so a recycled row keeps the previous item's label.
			if("active".equals(mav.status)){
				holder.handle.setText("我要取消");
			}else if("finished".equals(mav.status)){
				holder.handle.setText("已结束");
			}else if("canceled".equals(mav.status)){
				holder.handle.setText("已取消");
			}
			holder.redu.setTag("redu_" + position);
			// Counts of 10000 and up are shown in ten-thousands with two decimals, rounded half
			// up: 12345 becomes 1.2345, rounded to 1.23 and shown as 1.23万; 10000 becomes 1.00,
			// whose doubleValue prints as 1.0.
			if(mav.click>9999){
				BigDecimal bd=new BigDecimal(mav.click);
				bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				bd=bd.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);
				holder.redu.setText("人气:"+bd.doubleValue()+"万");
			}else{
				holder.redu.setText("人气:"+mav.click);
			}

			// Saving the holder here on each bind is what lets the branch above read it back when
			// this row is recycled.
			convertView.setTag(holder);
		}
		return convertView;

	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
		TextView redu;
		TextView handle;
	}
}
