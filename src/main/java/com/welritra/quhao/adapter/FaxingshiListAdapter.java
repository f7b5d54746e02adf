/*
 * Fills a GridView with one cell per hair stylist entry, showing the name, the avatar and the
 * number of people waiting. The constructor prepares one DisplayImageOptions set, which every
 * getView reuses through AsynImageLoader. That set shows more_mine_man while loading, for an empty
 * URI and on failure. getView inflates a cell and tags its ViewHolder only when no recycled view
 * exists. On every bind it then sizes the cell to a third of the screen height.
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
 * 商户发型师的适配类
 */
public class FaxingshiListAdapter extends BaseAdapter {

	private Activity activity;
	private GridView listView;
	public List<FaxingshiHaomaVO> vos;
	private DisplayImageOptions options;
	private int h;
	
	public FaxingshiListAdapter(Activity activity, GridView listView,
			List<FaxingshiHaomaVO> vos, int h) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.h = h;		
			if (options == null) {
				// RGB_565 decoding stores two bytes per pixel, half of ARGB_8888, which lowers
				// memory for the avatar bitmaps; EXIF orientation is taken into account.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.more_mine_man)
						.showImageForEmptyUri(R.drawable.more_mine_man)
						.showImageOnFail(R.drawable.more_mine_man)
						.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			}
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final FaxingshiHaomaVO vo = (FaxingshiHaomaVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.faxingshi_list_item, null);
				holder.name = (TextView) view
						.findViewById(R.id.faxingshi_name);
				
				holder.img = (ImageView) view.findViewById(R.id.faxingshi_img);
				
				holder.dengdai = (TextView) view.findViewById(R.id.faxingshi_dengdai);
				
				holder.root = (LinearLayout) view
						.findViewById(R.id.root_item_layout);
				// The holder is tagged right after inflation, so the getTag fallback below runs
				// only for recycled cells.
				view.setTag(holder);
			}

			if (holder == null) {
				holder = (ViewHolder) view.getTag();
			}
			
			ScreenInfo info = new ScreenInfo(activity);
			
			// Cell height is a third of the screen height from ScreenInfo, e.g. a 1920 px screen
			// gives 640 px cells, so about three rows fit on screen.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, info.getHeight()/3);
			holder.root.setLayoutParams(params);
			
			holder.name.setText(vo.name);
			
            AsynImageLoader.showImageAsyn(holder.img, vo.avatar, options, null,R.drawable.more_mine_man);
			
			int dengdaishu = 0;
			
			// The queue size arrives as a string. A value rejected by StringUtils.isNotNull or a
			// negative number leaves the count at 0, e.g. "-1" shows 0个等待 and "3" shows 3个等待. A
			// non-numeric string makes Integer.valueOf throw NumberFormatException.
			if(StringUtils.isNotNull(vo.paiduiShu)){
				int shu = Integer.valueOf(vo.paiduiShu);
				if(shu > 0){
					dengdaishu = shu;
				}
			}
			
			holder.dengdai.setText(dengdaishu+"个等待");
			
		}
		return view;
	}

	class ViewHolder {
		TextView name;
		ImageView img;
		TextView dengdai;
		LinearLayout root;
	}
}
