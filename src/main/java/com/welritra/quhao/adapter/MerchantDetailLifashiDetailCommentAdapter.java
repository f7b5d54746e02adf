/*
 * Binds a list of Comment objects to rows with the view-holder pattern. A row is inflated once,
 * its child views are cached in a ViewHolder stored as the view's tag, and later calls reuse them.
 * Each row shows the item at the same index in comments.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.Comment;

import java.util.ArrayList;

/**
 * 商户的评论行：头像、昵称、评分、日期和内容。
 * 商户详情页只放最新的一条，CommentsMerchantActivity 放全部。
 */
public class MerchantDetailLifashiDetailCommentAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listView;
	/**
	 * Public, and read on every getCount and getItem call, so a change to this list shows up the
	 * next time the list view asks for rows.
	 */
	public ArrayList<Comment> comments;

	public MerchantDetailLifashiDetailCommentAdapter(Activity activity, ListView listView, ArrayList<Comment> comments) {
		this.activity = activity;
		this.listView = listView;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the comment itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = (Comment) getItem(position);
		synchronized (comment) {
			ViewHolder holder = null;
			// A null convertView means there is no recycled row, so one is inflated and its holder
			// is cached. Otherwise the holder is taken back from the tag set here.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.merchant_detail_comment_item, null);
				holder.userImage = (ImageView) convertView.findViewById(R.id.comment_user_image);
				holder.nickName = (TextView) convertView.findViewById(R.id.comment_nickname);
				holder.grade = (RatingBar) convertView.findViewById(R.id.comment_grade);
				holder.date = (TextView) convertView.findViewById(R.id.comment_date);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar is loaded asynchronously, with R.drawable.more_mine_man passed as the
			// default drawable.
			AsynImageLoader.showImageAsyn(holder.userImage, comment.userImage, null, null, R.drawable.more_mine_man);
			// A nickname that StringUtils.isNull rejects is replaced with an anonymous-user label.
			holder.nickName.setText(StringUtils.isNull(comment.nickName) ? "匿名用户" : comment.nickName);
			// 详情页拼出来的评论没有评分，这时不显示星星
			if (comment.grade > 0) {
				holder.grade.setVisibility(View.VISIBLE);
				holder.grade.setRating(comment.grade);
			} else {
				holder.grade.setVisibility(View.GONE);
			}
			// Date and content are shown exactly as stored on the Comment; no formatting is done
			// here.
			holder.date.setText(comment.created);
			holder.content.setText(comment.content);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView userImage;
		TextView nickName;
		RatingBar grade;
		TextView date;
		TextView content;
	}
}
