/*
 * Feeds a horizontal list with one cell per stylist entry, showing an avatar, a name and how many
 * people are waiting. getView inflates a cell only when none is recycled and stores its ViewHolder
 * as the tag right after inflation. On every call it rebinds the three views from the item at that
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.vo.FaxingshiHaomaVO;

import java.util.List;

public class MeiFaAdapter extends BaseAdapter  {
	private DisplayImageOptions options = null;
	
	private ImageLoadingListener animateFirstListener;
	
	public Activity activity;
	public HorizontalListView listView;
	public List<FaxingshiHaomaVO> vos;

	public MeiFaAdapter(Activity activity, HorizontalListView listView,
			List<FaxingshiHaomaVO> vos,DisplayImageOptions options,ImageLoadingListener animateFirstListener) {
		this.activity = activity;
		this.listView = listView;
		this.vos = vos;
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final FaxingshiHaomaVO vo = (FaxingshiHaomaVO) getItem(position);
		// Binding holds the item's monitor, so it waits on any other code synchronized on the same
		// entry.
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.merchant_detail_lifashi_list_item_layout, null);
				holder.merchantImg = (ImageView) convertView.findViewById(R.id.lifashi_merchant_img);
				holder.merchantName = (TextView) convertView.findViewById(R.id.lifashi_merchant_tv_name);
				holder.yuYueNum  = (TextView) convertView.findViewById(R.id.lifashi_merchant_tv_yudingnum);
				// The tag is set at inflation rather than after binding. A recycled view already
				// carries its holder from this line.
				convertView.setTag(holder);
			}
			if(holder == null) {
				holder = (ViewHolder)convertView.getTag();
			}
			AsynImageLoader.showImageAsyn(holder.merchantImg, vo.avatar, 
					options, animateFirstListener,R.drawable.no_logo);
			holder.merchantName.setText(vo.name);
			// The waiting count is joined to a fixed text suffix, so a paiduiShu of 3 shows as
			// "3个等待".
			holder.yuYueNum.setText(vo.paiduiShu + "个等待");
			
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView merchantImg;
		public TextView merchantName;
		public TextView yuYueNum;
	}
	public int number;

}
