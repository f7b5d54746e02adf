/*
 * Lists TopicVO entries in rows of my_topic_list_item with a circular image, name, description and
 * people count, reusing rows through a view holder saved in each row's tag. A row's delete area
 * opens a confirmation dialog. Confirming calls delete, which sends topic/delete through
 * DeleteSingleTopicTask only when the topic id is present and the application reports a logged-in
 * account. The first task callback removes the topic from the shared topics list by id and
 * refreshes the adapter; the second shows a toast and leaves the list unchanged.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.DeleteSingleTopicTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.vo.TopicVO;

import java.util.List;

public class MyTopicAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
	public List<TopicVO> topics;
	

	public MyTopicAdapter(Activity activity, ListView listView, List<TopicVO> topics, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.topics = topics;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return topics.size();
	}

	public Object getItem(int position) {
		return topics.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final TopicVO topic = (TopicVO) getItem(position);
		synchronized (topic) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.my_topic_list_item, null);
				holder.img = (CircularImage) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
			}

			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = topic.image;
			AsynImageLoader.showImageAsyn(holder.img, imageUrl, options, animateFirstListener,
					R.drawable.ic_default_topic_img);
			holder.name.setTag("name_" + position);
			holder.name.setText(topic.name);
			holder.description.setTag("description_" + position);
			holder.description.setText(topic.description);
			holder.renshu.setTag("renshu_" + position);
			holder.renshu.setText(topic.peopleCount + "");
			// The id and position are captured at bind time. delete uses the id to find the entry,
			// so the position it also receives does not decide which entry is removed.
			final String id = topic.id;
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(activity).setTitle("确认删除？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									delete(id,position);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								};
							}).show();
				}
			});

			convertView.setTag(holder);
		}
		return convertView;

	}
	
	/**
	 * When the guard fails nothing happens: no request and no message. The URL joins the account
	 * id from the application singleton and the topic id as aid and tid.
	 */
	private void delete(final String id, final int position){
		if (!StringUtils.isNull(id) && QHClientApplication.getInstance().isLogined
				&& QHClientApplication.getInstance().accountInfo != null) {
			String url = "topic/delete?aid=" + QHClientApplication.getInstance().getAccountInfo().getAccountId()
					+ "&tid=" + id;
			DeleteSingleTopicTask task = new DeleteSingleTopicTask(0, activity,
					url);
			task.execute(new Runnable() {

				@Override
				public void run() {
					// Removes the entry with the deleted topic's id, then
					// notifies the list so the row disappears.
					for (int i = 0; i < topics.size(); i++) {
						if (id.equals(topics.get(i).id)) {
							topics.remove(i);
							break;
						}
					}
					// The ListView redraws from the shortened list only after this call.
					MyTopicAdapter.this.notifyDataSetChanged();
				}
			}, new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "亲，还有人在聊，不能删除。", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	class ViewHolder {
		CircularImage img;
		TextView name;
		LinearLayout deleteLayout;
		TextView description;
		TextView renshu;
	}
}
