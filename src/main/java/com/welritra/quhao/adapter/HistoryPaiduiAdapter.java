/*
 * Binds each ReservationVO in a list held by the caller to a history row. A row shows the merchant
 * image, the merchant name and the creation date, plus a comment button and a delete button.
 * getView casts its parent to SwipeListView, so this adapter only works inside one. The comment
 * button opens YlcCreateCommentActivity with the reservation's rId and an "isCommented" flag.
 * Delete first asks for confirmation, then runs a CancelReservationTask. On a "true" reply it
 * passes the row position to the OnListDeleteItemListener, and that listener, not this adapter,
 * changes the list.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.YlcCreateCommentActivity;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.CancelReservationTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ProgressDialogUtil;
import com.welritra.quhao.view.swipelistview.SwipSecAdapter;
import com.welritra.quhao.view.swipelistview.SwipeListView;
import com.welritra.quhao.vo.ReservationVO;

import java.util.List;

public class HistoryPaiduiAdapter extends SwipSecAdapter{
	private Activity activity;
	private ListView listView;
	/**
	 * Held by reference and never copied or changed here; getCount and getItem read it directly,
	 * so the caller's changes show up the next time the list asks for rows.
	 */
	public List<ReservationVO> rvos;
	// imageLoader
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Replaced on each comment-button click; each click creates, shows and closes its own dialog
	 * within that one click.
	 */
	private ProgressDialogUtil progress;

    /**
     * May be null; the delete callback checks for null before calling it.
     */
    private OnListDeleteItemListener deleteListener;
    
	public HistoryPaiduiAdapter(Activity activity, ListView listView,
			List<ReservationVO> rvos, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener, OnListDeleteItemListener deleteListener) {
		super(activity);
		this.activity = activity;
		this.listView = listView;
		this.rvos = rvos;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.deleteListener = deleteListener;
	}
	
	@Override
	public int getCount() {
		return rvos.size();
	}

	@Override
	public Object getItem(int position) {
		return rvos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id shifts when entries before it are removed.
		return position;
	}
	/**
	 * Caches a row's child views so a recycled row skips findViewById; getView stores it as the
	 * row's tag at the end of each bind.
	 */
	class ViewHolder {
		public ImageView merchantImg;
		public TextView merchantName;
		public Button commentBtn;
		public TextView isComment;
		public TextView date;
		public Button delete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The whole bind (inflating, filling the holder and tagging) runs while holding the
		// monitor of this row's item.
		final ReservationVO rvo = (ReservationVO) getItem(position);
		 synchronized (rvo) { 
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
					 Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(
					R.layout.my_paidui_history_list_item, parent, false);
			// build holder items
			holder.merchantImg = (ImageView) convertView
					.findViewById(R.id.merchantImg);
			holder.merchantName = (TextView) convertView
					.findViewById(R.id.merchantName);
			holder.commentBtn = (Button) convertView.findViewById(R.id.btn_comment);
			holder.isComment = (TextView) convertView.findViewById(R.id.is_comment);
			holder.date = (TextView) convertView
					.findViewById(R.id.date);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
		}

		// holder is still null only for a recycled convertView, whose tag was written by the
		// earlier getView call that bound it.
		if (holder == null) {
			holder = (ViewHolder) convertView.getTag();
		}

		((SwipeListView) parent).recycle(convertView, position);
		
		String merchantId = rvo.merchantId;

		String merchantImg = null;
		
		// The no_logo placeholder is set only when merchantImage is empty, but the loader below is
		// called for every row with merchantImageBig and no_logo.
		if(StringUtils.isNull(rvo.merchantImage)){
			holder.merchantImg.setImageResource(R.drawable.no_logo);
		}
		merchantImg = rvo.merchantImageBig;
		
		AsynImageLoader.showImageAsyn(holder.merchantImg, merchantImg,
				options, animateFirstListener, R.drawable.no_logo);
		       
		holder.merchantName.setTag("merchantNamer_" + position);
		holder.merchantName.setText(rvo.merchantName);
		
		holder.date.setTag("date_"+position);
		holder.date.setText(rvo.created);
		
		// Both branches show the comment button. They differ only in its background drawable and
		// in the "isCommented" extra, "true" or "false", sent with rId.
		if(rvo.isCommented){
			holder.isComment.setVisibility(View.GONE);
			holder.commentBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setBackgroundResource(R.drawable.btn_commented);
			final String s = rvo.rId;
			holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// closeProgress sits in finally, so the dialog closes whether startActivity
					// returns or throws; exceptions are only printed.
					progress = new ProgressDialogUtil(activity, R.string.empty,
							R.string.waitting, false);
					progress.showProgress();
					try {						
						Intent intent = new Intent();
						intent.putExtra("rId", s);
						intent.putExtra("isCommented", "true");
						intent.setClass(activity, YlcCreateCommentActivity.class);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progress.closeProgress();
					}
				}
			});		
		}else{
			holder.isComment.setVisibility(View.GONE);
			holder.commentBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setEnabled(true);
			holder.commentBtn.setBackgroundResource(R.drawable.btn_comment);
			final String reservationId = rvo.rId;
			holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progress = new ProgressDialogUtil(activity, R.string.empty,
							R.string.waitting, false);
					progress.showProgress();
					try {						
						Intent intent = new Intent();
						intent.putExtra("rId", reservationId);
						intent.putExtra("isCommented", "false");
						intent.setClass(activity, YlcCreateCommentActivity.class);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progress.closeProgress();
					}
				}
			});		
		}
		
		// The delete listener captures rId and the position at bind time; the position, not the
		// id, is what reaches deleteListener.
		final String s = rvo.rId;
		final int pos = position;
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("温馨提示")
					.setMessage("您确定要删除吗？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
									// Relative request path built from the id; for example, rId
									// "R42" gives "cancel?reservationId=R42".
									String url = "cancel?reservationId=" +s;
									final CancelReservationTask task = new CancelReservationTask(
											R.string.waitting, activity, url);
									// execute gets two callbacks. The first reads task.jsonPack
									// and decides the outcome, and the second only shows the
									// failure toast.
									task.execute(new Runnable() {
										public void run() {
											
											JsonPack json = task.jsonPack;
											// Only the exact string "true" counts as a deletion. A
											// null object or any other value shows the failure
											// toast and leaves the list unchanged.
											if (json.getObj() != null) {
												if ("true".equals(json.getObj())) { // 删除成功
													if(deleteListener != null){
														deleteListener.deleteItem(pos);
													}
													
												} else { // 删除失败
													Toast.makeText(
															activity,"亲，网络异常，删除失败哦。",Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(activity,"亲，网络异常，删除失败哦。",Toast.LENGTH_SHORT).show();
											}
										}
									}, new Runnable() {
										public void run() {
											Toast.makeText(activity,"亲，网络异常，删除失败哦。",Toast.LENGTH_SHORT).show();
										}
									});
						}
					}).setNegativeButton("否",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// nothing
							}
					}).create();
						dialog.show();
			}
		});
		
		convertView.setTag(holder);
		 }
		return convertView;
	}

	@Override
	protected View generateLeftView(int position) {
		// Returns null for every position, so this adapter hands SwipSecAdapter no left-side view;
		// generateRightView below does the same for the right side.
		return null;
	}

	@Override
	protected View generateRightView(int position) {
		return null;
	}
}
