/*
 * Binds a list of image address strings to a HorizontalListView, one ImageView per item, loading
 * each image through AsynImageLoader with the display options and loading listener supplied by the
 * caller. Rows are recycled through a ViewHolder that is set as the view tag on inflation and read
 * back from it on reuse.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;

import java.util.List;

public class PeixunshiZuopinAdapter extends BaseAdapter {

	public HorizontalListView listView;
	public Activity activity;
	/**
	 * Each entry is passed straight to the image loader as the address; a null entry throws
	 * NullPointerException at the synchronized block in getView.
	 */
	public List<String> vos;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	public int number;

	public PeixunshiZuopinAdapter(Activity activity, HorizontalListView listView, List<String> vos,DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String vo = (String) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			// Only a newly inflated row looks up its ImageView and stores the holder; a recycled
			// row takes its holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.peixunshi_showwork_item_layout,null);
				holder.merchantImg = (ImageView) convertView.findViewById(R.id.zaoxingshi_merchant_img);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every load receives the caller's options and animateFirstListener, and no_logo is
			// passed as the fallback drawable.
			AsynImageLoader.showImageAsyn(holder.merchantImg, vo,options, animateFirstListener,R.drawable.no_logo);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView merchantImg;
	}
}
