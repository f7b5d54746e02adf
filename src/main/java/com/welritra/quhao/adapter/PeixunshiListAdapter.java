/*
 * Fills a GridView with FaxingshiHaomaVO cells, each showing a name, an avatar loaded
 * asynchronously, and a count of people waiting. On each bind, a cell's root layout gets the full
 * width and a third of the height that ScreenInfo reports. Cells are recycled through a ViewHolder
 * stored in the view tag at inflation.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.R;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.FaxingshiHaomaVO;

import java.util.List;

/**
 * 培训师列表
 *
 */
public class PeixunshiListAdapter extends BaseAdapter {

	private GridView listView;
	private Activity activity;
	public List<FaxingshiHaomaVO> vos;
	private DisplayImageOptions options;
	private int h;
	
	public PeixunshiListAdapter(Activity activity, GridView listView, List<FaxingshiHaomaVO> vos, int h) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.h = h;
		// options is always null at this point, so the builder always runs; one fallback drawable
		// covers loading, an empty URI and failure, and RGB_565 uses two bytes per pixel against
		// four for ARGB_8888.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.more_mine_man)
			.showImageForEmptyUri(R.drawable.more_mine_man)
			.showImageOnFail(R.drawable.more_mine_man)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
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
		FaxingshiHaomaVO vo = (FaxingshiHaomaVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.peixunshi_list_item, null);
				holder.name = (TextView) convertView .findViewById(R.id.faxingshi_name);
				holder.img = (ImageView) convertView.findViewById(R.id.faxingshi_img);
				holder.dengdai = (TextView) convertView.findViewById(R.id.faxingshi_dengdai);
				holder.root = (LinearLayout) convertView.findViewById(R.id.root_item_layout);
				// The tag is set only on inflation; recycled cells reach the holder through getTag
				// below.
				convertView.setTag(holder);
			}
			// item 宽占满父布局，高定为屏幕高度的三分之一
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The layout params are rebuilt on every bind, so a recycled cell always gets the
			// current size.
			ScreenInfo info = new ScreenInfo(activity);
			AbsListView.LayoutParams params_re_item = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, info.getHeight() / 3);
			holder.root.setLayoutParams(params_re_item);
			holder.name.setText(vo.name);
			
			AsynImageLoader.showImageAsyn(holder.img, vo.avatar,options, null,R.drawable.more_mine_man);
			
			// A missing, zero or negative count displays as 0; otherwise paiduiShu must parse as
			// an integer, e.g. "4" gives 4 waiting and "-1" gives 0 waiting.
			int dengdaishu = 0;
			if(StringUtils.isNotNull(vo.paiduiShu)){
				int shu = Integer.valueOf(vo.paiduiShu);
				if(shu>0){
					dengdaishu = shu;
				}
			}
			holder.dengdai.setText(dengdaishu+"个等待");
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView img;
		TextView dengdai;
		LinearLayout root;
	}
}
