/*
 * Lists XiaoxiVO messages in rows of myxiaoxi_list_jpush_item, treating each as a JpushRecordVO
 * and showing an image, audience_tag as title, content and newCreated as date. Rows are reused
 * through a ViewHolderJpush kept in the row's tag, set once when the row is inflated. Tapping a
 * row opens ZhuantiDetailWebActivity with the record's extras_url, a fixed title and the content
 * as share text, but only when the record has a URL.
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
import com.welritra.quhao.activity.ZhuantiDetailWebActivity;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.JpushRecordVO;
import com.welritra.quhao.vo.XiaoxiVO;

import java.util.List;

public class MyXiaoxiAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	public List<XiaoxiVO> vos;

	public MyXiaoxiAdapter(Activity activity, ListView listView, List<XiaoxiVO> vos, DisplayImageOptions options,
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

	public View getView(int pos, View convertView, ViewGroup parent) {

		final XiaoxiVO vo = (XiaoxiVO) getItem(pos);
		ViewHolderJpush jpushHolder=null;

		synchronized (vo) {

			// The inflater is looked up on every call, though it is used only when a new row must
			// be inflated.
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			
			{
				// Every row uses this one layout, so any recycled view carries a ViewHolderJpush
				// tag and the cast below holds.
				if (convertView == null) {
					convertView = (View) inflator.inflate(R.layout.myxiaoxi_list_jpush_item, null);
					jpushHolder = new ViewHolderJpush();
					jpushHolder.img = (ImageView) convertView.findViewById(R.id.img);
					jpushHolder.title = (TextView) convertView.findViewById(R.id.title);
					jpushHolder.desc = (TextView) convertView.findViewById(R.id.desc);
					jpushHolder.date = (TextView) convertView.findViewById(R.id.date);
					jpushHolder.root=(LinearLayout) convertView.findViewById(R.id.root_item_layout);
					convertView.setTag(jpushHolder);
				}

				if (jpushHolder == null) {
					jpushHolder = (ViewHolderJpush) convertView.getTag();
				}
				// The cast throws ClassCastException for any element that is a XiaoxiVO but not a
				// JpushRecordVO, so the list must hold only push records.
				final JpushRecordVO jpushVO = (JpushRecordVO) vo;
				String imageUrl = "";
				AsynImageLoader.showImageAsyn(jpushHolder.img, imageUrl, options, animateFirstListener,
						R.drawable.ic_youhui_eighty);
				jpushHolder.title.setTag("title_" + pos);
				jpushHolder.title.setText(jpushVO.audience_tag);
				jpushHolder.desc.setTag("desc_" + pos);
				jpushHolder.desc.setText(jpushVO.content);
				jpushHolder.date.setTag("date_" + pos);
				jpushHolder.date.setText(jpushVO.newCreated);
				// The listener is replaced on each bind and captures the final jpushVO, so a tap
				// acts on the record currently shown.
				jpushHolder.root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Records whose extras_url fails StringUtils.isNotNull ignore the tap.
						if(StringUtils.isNotNull(jpushVO.extras_url)){
							Intent zhuantiIntent =new Intent();
							zhuantiIntent.putExtra("url", jpushVO.extras_url);
							zhuantiIntent.putExtra("title", "取号啦专题");
							zhuantiIntent.putExtra("shareContent", jpushVO.content);
							zhuantiIntent.setClass(activity, ZhuantiDetailWebActivity.class);
							activity.startActivity(zhuantiIntent);
						}
					
					}
				});
			}

		}

		return convertView;
	}

	class ViewHolderRight {
		ImageView image;
	}

	class ViewHolderJpush {
		ImageView img;
		TextView title;
		TextView desc;
		TextView date;
		LinearLayout root;
	}

	
}
