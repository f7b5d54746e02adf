/*
 * Binds a list of hot-activity items into grid cells that show a circular image, a title and
 * content text, and opens another screen when a cell is tapped. getView inflates the cell layout
 * only when no view is recycled, caches its children in a ViewHolder, and stores that holder as
 * the view's tag at the end of each call. Every call then refills the cell from the item at that
 * position. The first four positions get their own background and title colour. A tap opens either
 * one activity's detail screen or a list screen for the whole hot item, depending on how many ids
 * the item carries.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.HotHuodongListActivity;
import com.welritra.quhao.activity.UserActivityDetailActivity;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.vo.HomeHotActivityVO;

import java.util.List;

public class HuodongHotAdapter extends BaseAdapter {

	private ImageLoadingListener animateFirstListener;
	private GridView listView;

	/**
	 * Backing list read directly by getCount and getItem, so its size sets the number of cells.
	 */
	public List<HomeHotActivityVO> vos;
	private Activity activity;
	private DisplayImageOptions options;

	public HuodongHotAdapter(GridView listView, List<HomeHotActivityVO> vos,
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeHotActivityVO vo = (HomeHotActivityVO) getItem(position);
		// Binding runs while holding the item's monitor, so it waits on any other code
		// synchronized on the same item object.
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.user_activity_hot_item, null);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.home_hot_layout);
				holder.img = (CircularImage) convertView
						.findViewById(R.id.huodong_hot_image);
				holder.tvZhuti = (TextView) convertView
						.findViewById(R.id.huodong_hot_zhuti);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.huodong_hot_content);
			}
			// A recycled convertView skips inflation, so its holder comes from the tag written at
			// the end of an earlier call.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvZhuti.setText(vo.title);
			// Only positions 0 to 3 are styled. For example, position 1 gets bg_quezuobian_xml and
			// a blue title. Higher positions make no background or colour call.
			switch (position) {
			case 0:
				holder.rootLayout.setBackgroundResource(R.drawable.bg_sibian_xml);
				holder.tvZhuti.setTextColor(activity.getResources().getColor(R.color.yellow));
				break;
			case 1:
				holder.rootLayout.setBackgroundResource(R.drawable.bg_quezuobian_xml);
				holder.tvZhuti.setTextColor(activity.getResources().getColor(R.color.blue));
				break;
			case 2:
				holder.rootLayout.setBackgroundResource(R.drawable.bg_queshangbian_xml);
				holder.tvZhuti.setTextColor(activity.getResources().getColor(R.color.orange));
				break;
			case 3:
				holder.rootLayout.setBackgroundResource(R.drawable.bg_quezuoshangbian_xml);
				holder.tvZhuti.setTextColor(activity.getResources().getColor(R.color.red));
				break;
			}
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exactly one id opens that activity's detail screen directly. A null list, an
					// empty list, or two or more ids fall through to the list screen, which
					// receives the hot item's id and title.
					if (vo.uaidList != null
							&& vo.uaidList.size() == 1) {
						Intent intent = new Intent();
						intent.setClass(activity,
								UserActivityDetailActivity.class);
						intent.putExtra("isFromMyJoin", false);
						intent.putExtra("uaid", vo.uaidList
								.get(0));
						activity.startActivity(intent);
					} else {
						// 打开列表列表的界面
						Intent intent = new Intent(activity,
								HotHuodongListActivity.class);
						intent.putExtra("hhid", vo.id);
						intent.putExtra("title", vo.title);
						activity.startActivity(intent);
					}
					
				}
			});
			holder.tvContent.setText(vo.content);
			String imageUrl = vo.image;
			AsynImageLoader.showImageAsyn(holder.img, imageUrl, options,
					animateFirstListener, R.drawable.no_logo);
			// Saves the holder so a later call that gets this view as convertView can reuse its
			// cached children.
			convertView.setTag(holder);

		}
		return convertView;
	}

	class ViewHolder {
		CircularImage img;
		TextView tvZhuti;
		LinearLayout rootLayout;
		TextView tvContent;
	}
}
