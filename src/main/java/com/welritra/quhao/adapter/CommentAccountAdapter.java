/*
 * Binds a list of Comment records to rows of the comment_account_list_item layout in a ListView,
 * one row per entry in list order. getView inflates a row and its ViewHolder only when no recycled
 * view is offered. It then fills the date, merchant name, rating, collapsible text, average cost
 * and a consumed or unconsumed badge. It also wires a row click that opens a merchant detail
 * screen chosen by merchant type. getCount and getItem read the public comments list directly, so
 * changes to it show after the owner notifies the adapter.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.util.DateUtils;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.view.expandtextview.ExpandableTextViewSec;
import com.welritra.quhao.vo.Comment;

import java.util.List;

public class CommentAccountAdapter extends BaseAdapter {
	
	private Activity activity;
	private ListView listView;
	/**
	 * Held by reference as passed in; the position given to getView indexes straight into it.
	 */
	public List<Comment> comments;
	public CommentAccountAdapter(Activity activity, ListView listView, List<Comment> comments) {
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Comment comment = (Comment) getItem(position);
		// Holds the item's monitor for the whole binding, so other code synchronizing on the same
		// Comment waits until this row is filled.
		synchronized (comment) {
			ViewHolder holder = null;
			// A null view means no recycled row is available; the holder built here is attached by
			// setTag at the end of the method, and later binds read it back from there.
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.comment_account_list_item, null);
				holder.modified = (TextView) view.findViewById(R.id.modified);
				holder.merchantName = (TextView) view.findViewById(R.id.merchantName);
				holder.star = (RatingBar) view.findViewById(R.id.star);
				holder.content = (ExpandableTextViewSec) view.findViewById(R.id.content);
				holder.expandImg = (ImageView) view.findViewById(R.id.expand_img);
				holder.root = (LinearLayout) view.findViewById(R.id.root_item_layout);
				holder.status = (TextView) view.findViewById(R.id.status);
				holder.renjun = (TextView) view.findViewById(R.id.renjun);
			}

			if(holder == null){
				holder = (ViewHolder) view.getTag();
			}
			// Setting all values in listview
			
			holder.modified.setTag("modified_"+position);
			// Reduces the stored timestamp to its date part through DateUtils before display.
			String modified = DateUtils.yyyyMMddHHmmss2yyyyMMdd(comment.modified);
			
			holder.modified.setText(modified);
			
			holder.merchantName.setTag("merchantName_"+position);
			holder.merchantName.setText(comment.merchantName);
			
			holder.content.setTag("content_"+position);
			// Collapses the comment text to three lines and hands the row's expand image to the
			// text view.
			holder.content.setMaximumLines(3);
			holder.content.setImgReference(holder.expandImg);
			holder.content.setText(comment.content);
			
			int ratingInt = (int)((comment.grade)*2f);
			holder.star.setTag("star_"+position);
			// The bar takes the float grade unchanged.
			holder.star.setRating(comment.grade);
			
			holder.renjun.setTag("renjun_"+position);
			// Html.fromHtml renders only the amount in red between the fixed labels, e.g. an
			// averageCost of 35 displays as 人均:35元 with 35 in red.
			holder.renjun.setText(Html.fromHtml("人均:"+"<font color='red'>"+comment.averageCost+"</font>元"));
			
			holder.status.setTag("status_"+position);
			// Only the exact value YISHIYONG counts as consumed; null or any other status falls
			// through to the unconsumed text and blue background.
			if("YISHIYONG".equals(comment.xiaofeiStatus)){
				holder.status.setText("已消费");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_green);
			}else{
				holder.status.setText("未消费");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_blue);
			}
			// The listener is replaced on every bind so it captures this position's comment; a
			// recycled row keeping its older listener would open the previous item's merchant.
			holder.root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Merchants of type meifa open LiFaShiMerchantDetailActivity, and every other
					// type, including null, opens MerchantDetailActivity; both receive comment.mid
					// under the merchantId extra.
					if(StringUtils.isNotNull(comment.merchantType) && "meifa".equals(comment.merchantType)){
						Intent intent = new Intent();
						intent.putExtra("merchantId", comment.mid);
			        	intent.setClass(activity, LiFaShiMerchantDetailActivity.class);
			        	activity.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("merchantId", comment.mid);
			        	intent.setClass(activity, MerchantDetailActivity.class);
			        	activity.startActivity(intent);	
					}
					
				}
			});
			// Stored on every bind, so a freshly inflated row carries its holder into its next
			// reuse.
			view.setTag(holder);
		}
		return view;
	}
	

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView modified;
		TextView merchantName;
		RatingBar star;
		ExpandableTextViewSec content;
		ImageView expandImg;
		LinearLayout root;
		TextView status;
		TextView renjun;
	}

}
