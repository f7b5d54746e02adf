/*
 * Binds merchant promotions into list rows with an image, title, content and a popularity line,
 * and opens the promotion's detail screen when a row is tapped. getView inflates the row layout
 * only when no view is recycled and caches its children in a ViewHolder. It saves that holder as
 * the tag at the end of the call and rebinds every field from the item at that position. The
 * popularity figure is shown as a plain number up to 9999 and in units of ten thousand above that.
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
import com.welritra.quhao.R;
import com.welritra.quhao.activity.MerchantActivityDetailActivity;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.MerchantActivityVO;

import java.math.BigDecimal;
import java.util.List;

public class MerchantActivityAdapter extends BaseAdapter {

	private ImageLoadingListener animateFirstListener;
	private ListView listView;

	public List<MerchantActivityVO> merchantActivities;
	private Activity activity;
	private DisplayImageOptions options;

	public MerchantActivityAdapter(Activity activity, ListView listView,
			List<MerchantActivityVO> merchantActivities,
			DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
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
		// Binding holds the promotion object's monitor, so it waits on any other code synchronized
		// on the same item.
		synchronized (mav) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.merchant_activity_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.root = (LinearLayout) convertView
						.findViewById(R.id.root_item_layout);
				holder.redu = (TextView) convertView.findViewById(R.id.redu);
			}
			// A recycled row skips inflation and reuses the holder stored as its tag by an earlier
			// call.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置图片
			String imageUrl = mav.image;
			AsynImageLoader.showImageAsyn(holder.img, imageUrl, options,
					animateFirstListener, R.drawable.no_logo);
			// Each text view gets a tag of its field name and current position, such as "title_5".
			// These tags sit on the child views, separate from the holder tag on the row.
			holder.title.setTag("title_" + position);
			holder.title.setText(mav.title);
			holder.content.setTag("content_" + position);
			holder.content.setText(mav.content);
			holder.redu.setTag("redu_" + position);

			// For a click of 12345, dividing by 10000 at scale 2 with half-up rounding gives 1.23,
			// shown as "人气:1.23万". A click of 20000 gives 2.00, which doubleValue prints as 2.0. A
			// click of 9999 or less is printed unchanged.
			if (mav.click > 9999) {
				BigDecimal data = new BigDecimal(mav.click);
				data.setScale(2, BigDecimal.ROUND_HALF_UP);
				BigDecimal newData = data.divide(new BigDecimal(10000), 2,
						BigDecimal.ROUND_HALF_UP);
				holder.redu.setText("人气:" + newData.doubleValue() + "万");
			} else {
				holder.redu.setText("人气:" + mav.click);
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activity, MerchantActivityDetailActivity.class);
					// Only the promotion's maid is passed, so the detail screen must load
					// everything else from that id.
					intent.putExtra("maid", mav.maid);
					activity.startActivity(intent);
				}
			});
			
			// Saving the holder here is what lets the getTag branch above find it when this row is
			// recycled.
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
		TextView redu;
		LinearLayout root;
	}
}
