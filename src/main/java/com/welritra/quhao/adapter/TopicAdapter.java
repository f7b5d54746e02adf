/*
 * Supplies rows for a topic list, each showing an image, a name, a description and a people count
 * from one TopicVO. getView inflates a row and caches its child views in a ViewHolder on first
 * use, and on reuse takes the holder back from the row's tag. The image is loaded asynchronously
 * with the display options and loading listener given to the constructor, falling back to a
 * default topic drawable.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.vo.TopicVO;

import java.util.List;

/**
 * 话题列表
 * 
 * 
 */
public class TopicAdapter extends BaseAdapter  {
	public List<TopicVO> topics;
	private Activity activity;
	private ListView listView;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public TopicAdapter(Activity activity, ListView listView,
			List<TopicVO> topics, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.topics = topics;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicVO topic = (TopicVO) getItem(position);
		synchronized (topic) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.topic_list_item, null);
				holder.img = (CircularImage) convertView
						.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);
				holder.renshu = (TextView) convertView.findViewById(R.id.renshu);

			}
			// A recycled row carries the holder set by an earlier call, so findViewById runs only
			// when a row is first inflated.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = topic.image;
			AsynImageLoader.showImageAsyn(holder.img, imageUrl,options,animateFirstListener,
					R.drawable.ic_default_topic_img);
			// Each text view is tagged with its field and position, e.g. "name_3" for the fourth
			// row, and a reused row gets its tags overwritten with the new position.
			holder.name.setTag("name_" + position);
			holder.name.setText(topic.name);
			holder.description.setTag("description_" + position);
			holder.description.setText(topic.description);
			holder.renshu.setTag("renshu_" + position);
			// Appending an empty string makes the count a String, because passing an int to
			// setText would be read as a string resource id.
			holder.renshu.setText(topic.peopleCount+"");
			convertView.setTag(holder);

		}
		return convertView;
	}
	
	class ViewHolder {

		/**
		 * 图片
		 */
		CircularImage img;
		/**
		 * 名称
		 */
		TextView name;
		/**
		 * 描述
		 */
		TextView description;
		/**
		 * 人数
		 */
		TextView renshu;
	}
	
}
