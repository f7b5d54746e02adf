/*
 * Supplies the rows of a horizontally scrolling list of brand entries. Each row shows a brand logo
 * loaded asynchronously, the brand name and a description, and is forced to one third of the
 * screen width. The constructor prepares the inflater, the screen metrics and one set of image
 * display options, and every getView call reuses them.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.R;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.PingpaiMerchantRelVO;

import java.util.List;

public class PinpaiguanHorizontalListAdapter extends ArrayAdapter<PingpaiMerchantRelVO> {

	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	private ScreenInfo screen;
	
	class ViewHolder {
		private TextView name;// 名称
		private TextView desc;//描述
		private ImageView img;// 品牌LOGO

		private LinearLayout rootItemLayout;// 根item
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param pinpaiguans
	 */
	public PinpaiguanHorizontalListAdapter(Activity context,
			List<PingpaiMerchantRelVO> pinpaiguans) {
		super(context, R.layout.pinpaiguan_horizontal_list_item, pinpaiguans);
		this.screen = new ScreenInfo(context);
		
		this.mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// The no_logo drawable is shown while loading, for an empty URI and on failure. RGB_565
		// uses two bytes per pixel instead of four, and images are cached on disk but not in
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PingpaiMerchantRelVO pinpaiguan = this.getItem(position);
		
		synchronized (pinpaiguan) {
			
			ViewHolder holder = null;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its children are looked up once. Otherwise the holder stored as the tag by an
			// earlier call is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pinpaiguan_horizontal_list_item, null);
				
				holder.name = (TextView) convertView.findViewById(R.id.pinpaiguan_name);
				holder.desc = (TextView) convertView.findViewById(R.id.pinpaiguan_desc);
				holder.img = (ImageView) convertView.findViewById(R.id.pinpaiguan_img);
				holder.rootItemLayout = (LinearLayout) convertView.findViewById(R.id.root_item_layout);
			}
			
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With integer division a 1080-pixel-wide screen gives 360-pixel rows, so three rows
			// fill the width. Any remainder pixels are dropped.
			int ww = this.screen.getWidth() / 3;
			AbsListView.LayoutParams  params=new AbsListView.LayoutParams(ww,AbsListView.LayoutParams.WRAP_CONTENT);
			holder.rootItemLayout.setLayoutParams(params);

			AsynImageLoader.showImageAsyn(holder.img, pinpaiguan.pingpaiImage, options, null, R.drawable.no_logo);
			
			holder.name.setText(pinpaiguan.pingpaiName);
			holder.desc.setText(pinpaiguan.description);
			
			// Saving the holder lets a recycled row skip the findViewById lookups next time.
			convertView.setTag(holder);
		}
		
		return convertView;

	}
}
