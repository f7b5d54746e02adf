/*
 * Shows every review of one merchant. The header comes straight from intent extras. The list is
 * filled by one request to merchantComments. Every outcome, successful or not, ends in
 * commentsHandler, which swaps the loading bar for the content.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantDetailLifashiDetailCommentAdapter;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.Comment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 商户的全部评论（merchantComments?mid=），上面是商户的名称、地址、总评分和人均。
 */
public class CommentsMerchantActivity extends QuhaoBaseActivity {

	private String merchantId;
	private ListView commentListView;
	private TextView commentListEmpty;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private MerchantDetailLifashiDetailCommentAdapter commentAdapter;

	/**
	 * what 200 means the list was refilled; any other code, here 300, means no network or a failed
	 * request. Both cases hide the loading bar.
	 */
	private Handler commentsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			if (msg.what == 200) {
				commentAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(CommentsMerchantActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_merchant_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		merchantId = intent.getStringExtra("merchantId");
		((TextView) findViewById(R.id.merchantName)).setText(intent.getStringExtra("mname"));
		((TextView) findViewById(R.id.merchantAddress)).setText(intent.getStringExtra("address"));
		AsynImageLoader.showImageAsyn((ImageView) findViewById(R.id.merchantImg), intent.getStringExtra("mImg"),
				null, animateFirstListener, R.drawable.no_logo);
		// grade、renjun 是数字串，没有时不显示
		String grade = intent.getStringExtra("grade");
		RatingBar gradeBar = (RatingBar) findViewById(R.id.zongtipingjia);
		// A missing grade shows 0 stars; "4.5" shows four and a half. A non-numeric grade makes
		// parseFloat throw.
		gradeBar.setRating(StringUtils.isNull(grade) ? 0 : Float.parseFloat(grade));
		String renjun = intent.getStringExtra("renjun");
		((TextView) findViewById(R.id.merchant_details_AverageCost))
				.setText(StringUtils.isNull(renjun) ? "暂无人均" : "￥" + renjun + "元/人");

		commentListView = (ListView) findViewById(R.id.comment_list);
		commentListEmpty = (TextView) findViewById(R.id.comment_list_empty);
		// The empty view appears whenever the adapter reports no rows, including after a failed
		// load.
		commentListView.setEmptyView(commentListEmpty);
		commentAdapter = new MerchantDetailLifashiDetailCommentAdapter(this, commentListView, comments);
		commentListView.setAdapter(commentAdapter);

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getComments();
	}

	private void getComments() {
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			// Goes through the handler so the loading bar is still replaced.
			commentsHandler.sendEmptyMessage(300);
			return;
		}
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, "merchantComments?mid=" + merchantId);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps a reload from duplicating earlier rows.
				comments.clear();
				try {
					JSONArray array = new JSONArray(task.jsonPack.getObj());
					for (int i = 0; i < array.length(); i++) {
						Comment comment = ParseJson.getComment(array.getJSONObject(i).toString());
						// Entries that ParseJson cannot turn into a Comment are skipped rather
						// than shown.
						if (comment != null) {
							comments.add(comment);
						}
					}
				} catch (JSONException e) {
					// 不是列表就当没有评论
				}
				// 200 is sent even after a parse error, so a partial or empty list is displayed
				// instead of an error toast.
				commentsHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				commentsHandler.sendEmptyMessage(300);
			}
		});
	}
}
