/*
 * Shows a horizontal list of images, one per string in the list, each string passed as the image
 * source to AsynImageLoader. The display options and loading listener come from the caller and are
 * shared by all rows. getView inflates a row only when none is recycled and keeps the single image
 * view in a holder tagged onto the row.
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

public class ZaoxingshiZuopinAdapter extends BaseAdapter {
	public  Activity activity;

	public  HorizontalListView listView;

	public List<String> vos;

	private DisplayImageOptions options = null;
	
	private ImageLoadingListener animateFirstListener ;
	public int number ;
	
	/**
	 * The list, options and listener are stored as given, with no copy.
	 */
	public ZaoxingshiZuopinAdapter(Activity activity, HorizontalListView listView, List<String> vos,
			DisplayImageOptions options, ImageLoadingListener animateFirstListener){
		this.activity = activity ;
		this.listView = listView ;
		this.vos = vos ;
		this.options = options ;
		this.animateFirstListener = animateFirstListener ;
	}
	 @Override
	 public int getCount() {
	 return vos.size();
	 }
	
	 @Override
	 public Object getItem(int position) {
	 return vos.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
	 return position;
	 }

	/**
	 * get display view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String vo = (String) getItem(position);

		synchronized (vo) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.zaoxingshi_showwork_item_layout, null);
				viewHolder.merchantImg = (ImageView)convertView.findViewById(R.id.zaoxingshi_merchant_img);
				
				convertView.setTag(viewHolder);
			}
			// A recycled row reuses the holder tagged onto it at creation.
			if (viewHolder == null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Loads asynchronously into the row's image view with the caller's options and
			// listener; no_logo is passed as the fallback image resource.
			AsynImageLoader.showImageAsyn(viewHolder.merchantImg, vo,
					options, animateFirstListener,
					R.drawable.no_logo);
		}

		return convertView;
	}


	class ViewHolder {
	        
		public ImageView merchantImg ;
	    
	    }
}
