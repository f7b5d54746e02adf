/*
 * Lists messages left on an activity. Each row shows the author's nickname and round avatar, an
 * optional reply-to nickname, a relative age and the text. getView builds or reuses a row through
 * a ViewHolder in its tag and rebinds every field from the item at that position.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.R;
import com.welritra.quhao.util.DateUtils;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.vo.LiuyanVO;

import java.util.Date;
import java.util.List;

public class UserActivityLiuYanAdapter extends BaseAdapter {
	private ListView listView;
	private Activity activity;
	public List<LiuyanVO> vos;
	private String externalId;	
	private DisplayImageOptions options;
	
	public UserActivityLiuYanAdapter(Activity activity,ListView listView,List<LiuyanVO> vos,String externalId) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.externalId = externalId;
		// The same default figure covers loading, an empty URI and failure; RGB_565 keeps each
		// decoded avatar at two bytes per pixel.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LiuyanVO vo = (LiuyanVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.user_activity_liuyan_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.liuyan_tv_name);
				holder.huifu = (TextView) convertView.findViewById(R.id.liuyan_tv_huifu);
				holder.huifuobject = (TextView) convertView.findViewById(R.id.liuyan_tv_huifunickname);
				holder.img = (CircularImage) convertView.findViewById(R.id.liuyan_image);
				holder.time = (TextView) convertView.findViewById(R.id.liuyan_tv_time);
				holder.content = (TextView) convertView.findViewById(R.id.liuyan_tv_content);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(vo.aNickname);
			// The reply marker and target nickname appear only when huifuId is non-empty and not
			// "1"; otherwise both are hidden, so a recycled row drops them.
			if(StringUtils.isNotNull(vo.huifuId) && !"1".equals(vo.huifuId)){
				holder.huifu.setVisibility(View.VISIBLE);
				holder.huifuobject.setVisibility(View.VISIBLE);
				holder.huifuobject.setText(vo.huifuNickname);
			}else{
				holder.huifu.setVisibility(View.GONE);
				holder.huifuobject.setVisibility(View.GONE);
			}
			// If created cannot be parsed the date is null and the time text stays empty.
			Date date = DateUtils.yyyyMMddHHmmss2Date(vo.created);
			String Times = "";
			if(date!= null){
				long time = date.getTime();
				long curTime = System.currentTimeMillis();
				// Integer division truncates each step: 150 s gives minue 2 and "2 minutes ago",
				// 59 s gives minue 0 and "59 seconds ago", 119 minutes gives "1 hour ago", and
				// 2880 minutes gives "2 days ago".
				long betweenSec = (curTime - time)/1000;
				long minue = betweenSec/60;
				if(minue == 0){
					Times = betweenSec+"秒前";
				}else if(minue > 0 && minue <60){
					Times = minue+"分钟前";
				}else if(minue >=60 && minue < 24*60){
					Times = minue/60+"小时前";
				}else{
					Times = minue/(24*60)+"天前";
				}
			}
			holder.time.setText(Times);
			holder.content.setText(vo.content);
			// No loading listener is given, so only the options' default figure covers loading,
			// empty and failed avatars.
			AsynImageLoader.showImageAsyn(holder.img, vo.aImg, options, null,  R.drawable.more_mine_man);
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage img;
		TextView name;
		TextView huifu;
		TextView huifuobject;
		TextView time;
		TextView content;
	}
}
