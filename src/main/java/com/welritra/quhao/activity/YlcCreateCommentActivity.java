/*
 * Activity for rating and reviewing a merchant visit, opened with intent extras that name the
 * visit by one of rId, yid or did, or by only a merchant id mid. When the "isCommented" extra is
 * "true", getComment fetches the saved review and commentHandler copies it into the form. On
 * submit, onClick checks login, cost, grade, content and network, then picks the update endpoint
 * by the first non-empty id in the order rId, yid, did. With none of those it posts a
 * no-reservation comment as form parameters. The inherited isClick flag guards onClick and
 * onRatingChanged, and every branch they take ends by sending what 1000 to unlockHandler, so a new
 * branch must do the same.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateCommentPostTask;
import com.welritra.quhao.task.CreateCommentTask;
import com.welritra.quhao.task.GetCommentByRIdTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.Comment;

import java.util.HashMap;
import java.util.Map;

public class YlcCreateCommentActivity extends QuhaoBaseActivity implements RatingBar.OnRatingBarChangeListener{
	
	private RatingBar gradeRatingbar;
	private ImageView merchantImgView;
	private TextView merchantNameView;
	private TextView merchantAddressView;
	private EditText avgCostEdit;
	private EditText commentEdit;
	private Button submit;
	private Button opinion;
	/**
	 * Built once in onCreate; the no_logo drawable is shown while the merchant image loads, when
	 * its URI is empty and when loading fails.
	 */
	private DisplayImageOptions options;
	private String rId = "";
	private String yid = "";
	private String did = "";
	private String mid = "";
	private String mImg;
	private String mname;
	private String address;
	private String isCommented;
	private String averageCost;
	private String comment;
	private int grade;
	private Comment commentVO;
	/**
	 * Sub-scores sent with every submission, starting at 4; the zero check in onClick rejects a
	 * submission if any of them is 0.
	 */
	private int kouwei = 4;
	private int huanjing = 4;
	private int fuwu = 4;
	private int xingjiabi = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before content is set, so this must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ylc_create_comment_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
        rId = this.getIntent().getStringExtra("rId");
        yid = this.getIntent().getStringExtra("yid");
        did = this.getIntent().getStringExtra("did");
        mid = this.getIntent().getStringExtra("mid");
        isCommented = this.getIntent().getStringExtra("isCommented");
        address = this.getIntent().getStringExtra("address");
        mname = this.getIntent().getStringExtra("mname");
        mImg = this.getIntent().getStringExtra("mImg");
        submit = (Button)this.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        merchantImgView = (ImageView)this.findViewById(R.id.merchant_img);
        merchantNameView = (TextView)this.findViewById(R.id.merchant_name);
        merchantAddressView = (TextView)this.findViewById(R.id.merchant_address);
        if(options == null)
        {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_logo)
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();      
        }
		AsynImageLoader.showImageAsyn(merchantImgView,mImg,options,animateFirstListener, R.drawable.no_logo);


        
        merchantNameView.setText(mname);
        merchantAddressView.setText(address);
        gradeRatingbar = (RatingBar)this.findViewById(R.id.grade_ratingbar);
        gradeRatingbar.setOnRatingBarChangeListener(this);
        avgCostEdit = (EditText)this.findViewById(R.id.avg_cost_edit);
        commentEdit = (EditText)this.findViewById(R.id.comment_edit);
        opinion = (Button)this.findViewById(R.id.opinion_button);
        opinion.setOnClickListener(this);
        // Only the exact string "true" loads the old review; a missing extra leaves the form
        // empty.
        if("true".equals(isCommented))
        {
        	getComment();
        }

	}
    /**
     * Builds the lookup URL from the first non-empty id, checking rId ("paidui"), then yid
     * ("yuding"), then did ("order"). With no id it returns before any request is made.
     */
    private void getComment(){
    	final GetCommentByRIdTask task;
    	String url = "";
    	if(StringUtils.isNotNull(rId))
    	{
    		url = "getCommentById?id=" + rId + "&type=paidui";
    	}else
    	{
    		if(StringUtils.isNotNull(yid))
    		{
    			url = "getCommentById?id=" + yid + "&type=yuding";
    		}else
    		{
    			if(StringUtils.isNotNull(did))
    			{
    				url = "getCommentById?id=" + did + "&type=order";
    			}else
    			{
    				return;
    			}
    		}
    	}
    	
			task = new GetCommentByRIdTask(0, this,
					url);
			// The success runnable parses the response into commentVO. The failure runnable posts
			// whatever commentVO already holds, which is null on a first load, so the handler
			// shows the network toast.
			task.execute(new Runnable() {

				@Override
				public void run() {
					JsonPack jp = task.jsonPack;
					commentVO = ParseJson.getComment(jp.getObj());
					commentHandler.obtainMessage(200, commentVO).sendToTarget();
				}
			}, new Runnable() {

				@Override
				public void run() {

					commentHandler.obtainMessage(200, commentVO)
							.sendToTarget();

				}
			});
    }
    /**
     * Fills the form from commentVO on message 200. clearFocus keeps the filled fields from
     * holding focus and the keyboard.
     */
    private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				super.handleMessage(msg);
				if (commentVO != null) {

					// Setting the rating here fires onRatingChanged with fromUser false, which
					// runs only if isClick is false.
					gradeRatingbar.setRating(commentVO.grade);
					avgCostEdit.setText(commentVO.averageCost);
					avgCostEdit.clearFocus();
					commentEdit.setText(commentVO.content);
					commentEdit.clearFocus();

				} else {

					Toast.makeText(YlcCreateCommentActivity.this, "亲，网络不是很好哦！",
							Toast.LENGTH_SHORT).show();
				}

				// Sent on both the filled and the empty path, one second later.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);

				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		
		// While isClick is true every click is ignored, including repeat taps on submit during a
		// request.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			
			case R.id.submit:
				// Needs both the logged-in flag and a non-null accountInfo; otherwise opens
				// LoginActivity without reading the form.
				if (!(QHClientApplication.getInstance().isLogined && QHClientApplication
						.getInstance().accountInfo != null)) {

					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				averageCost = avgCostEdit.getText().toString().trim();
				comment = commentEdit.getText().toString().trim();
				// The cast truncates, so a rating of 3.5 gives grade 3 and a rating of 0.5 gives
				// 0, which the next check rejects.
				grade = (int)gradeRatingbar.getRating();
				if(StringUtils.isNull(averageCost))
				{
					Toast.makeText(this, "亲，请填写人均消费。", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					return;
				}
				if(kouwei == 0||huanjing == 0||fuwu == 0||xingjiabi == 0||grade == 0)
				{
					Toast.makeText(this, "亲，评分都要选哦。", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					return;
				}
				if(StringUtils.isNull(comment))
				{
					Toast.makeText(this, "亲，要填写评论内容哦。", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					return;
				}

				if (!ActivityUtil.isNetWorkAvailable(this)) {
					
					// 无网络
					Toast.makeText(this, R.string.network_error_info,
							Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					return;
					
				}
				
				String url = "";
			    // The same id order as getComment chooses the endpoint, so a visit with both rId
			    // and yid is always saved through rId.
			    if(StringUtils.isNotNull(rId))
					{
						// Only the comment text passes through Uri.encode; the cost goes into the
						// query string as typed.
						url  = "updateComment?rid=" + rId + "&kouwei=" + kouwei + "&huanjing=" + huanjing + "&fuwu=" + fuwu
								+ "&xingjiabi=" + xingjiabi + "&grade=" + grade + "&cost=" + averageCost 
								+ "&content=" + Uri.encode(comment);
						final CreateCommentTask ct = new CreateCommentTask(
								R.string.waitting, this, url);
						// On success the activity finishes; on failure it stays open with the form
						// intact so the user can resubmit.
						ct.execute(new Runnable() {

							@Override
							public void run() {
								unlockHandler.sendEmptyMessage(1000);
								Toast.makeText(YlcCreateCommentActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
								finish();
							}
						}, new Runnable() {

							@Override
							public void run() {
								unlockHandler.sendEmptyMessage(1000);
								Toast.makeText(YlcCreateCommentActivity.this,"亲，评论失败，请重新提交。",Toast.LENGTH_SHORT).show();
							}
						});
						
					}else
					{
						if(StringUtils.isNotNull(yid))
						{
							url  = "updateYuDingComment?yid=" + yid + "&kouwei=" + kouwei + "&huanjing=" + huanjing + "&fuwu=" + fuwu
									+ "&xingjiabi=" + xingjiabi + "&grade=" + grade + "&cost=" + averageCost 
									+ "&content=" + Uri.encode(comment);
							final CreateCommentTask ct = new CreateCommentTask(
									R.string.waitting, this, url);
							ct.execute(new Runnable() {

								@Override
								public void run() {
									unlockHandler.sendEmptyMessage(1000);
									Toast.makeText(YlcCreateCommentActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
									finish();
								}
							}, new Runnable() {

								@Override
								public void run() {
									unlockHandler.sendEmptyMessage(1000);
									Toast.makeText(YlcCreateCommentActivity.this,"亲，评论失败，请重新提交。",Toast.LENGTH_SHORT).show();
								}
							});
						}else
						{
							if(StringUtils.isNotNull(did))
							{
								url  = "updateCommentForDingdan?did=" + did + "&kouwei=" + kouwei + "&huanjing=" + huanjing + "&fuwu=" + fuwu
										+ "&xingjiabi=" + xingjiabi + "&grade=" + grade + "&cost=" + averageCost 
										+ "&content=" + Uri.encode(comment);
								final CreateCommentTask ct = new CreateCommentTask(
										R.string.waitting, this, url);
								ct.execute(new Runnable() {

									@Override
									public void run() {
										unlockHandler.sendEmptyMessage(1000);
										Toast.makeText(YlcCreateCommentActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
										finish();
									}
								}, new Runnable() {

									@Override
									public void run() {
										unlockHandler.sendEmptyMessage(1000);
										Toast.makeText(YlcCreateCommentActivity.this,"亲，评论失败，请重新提交。",Toast.LENGTH_SHORT).show();
									}
								});
							}else
							{
								//未预定评论
								if (QHClientApplication.getInstance().getAccountInfo() == null
										|| StringUtils.isNull(QHClientApplication
												.getInstance().getAccountInfo()
												.getAccountId())
										|| !QHClientApplication
												.getInstance().isLogined) {

									unlockHandler.sendEmptyMessageDelayed(1000, 0);
									Intent intent = new Intent(this,
											LoginActivity.class);
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									// Exits the switch, which here has the same effect as
									// returning.
									break;
								}
								String aid  = QHClientApplication
								.getInstance().getAccountInfo()
								.getAccountId();
								
								// Unlike the update endpoints, this one sends its fields as a
								// parameter map, so the content goes in unencoded.
								url = "noReservationComment";
								Map<String,String> params = new HashMap<String,String>();
								params.put("mid", mid);
								params.put("aid", aid);
								params.put("kouwei", String.valueOf(kouwei));
								params.put("huanjing", String.valueOf(huanjing));	
								params.put("fuwu", String.valueOf(fuwu));
								params.put("xingjiabi", String.valueOf(xingjiabi));
								params.put("grade", String.valueOf(grade));
								params.put("cost", averageCost);
								params.put("content", comment);
								final CreateCommentPostTask ct = new CreateCommentPostTask(
										R.string.waitting,this,url, params);
								
								ct.execute(new Runnable(){

									@Override
									public void run() {
										unlockHandler.sendEmptyMessage(1000);
										Toast.makeText(YlcCreateCommentActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
										finish();
									}}, new Runnable() {
		
									@Override
									public void run() {
										unlockHandler.sendEmptyMessage(1000);
										Toast.makeText(YlcCreateCommentActivity.this,"亲，评论失败，请重新提交。",Toast.LENGTH_SHORT).show();
									
									}
								});
							}
						}
					}
				
				break;
			case R.id.opinion_button:

				// The delayed unlock keeps a quick second tap from opening OpinionActivity twice.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				Intent intent = new Intent();
				intent
						.setClass(YlcCreateCommentActivity.this,
								OpinionActivity.class);
				startActivity(intent);

				break;

			default:

				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			}

		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Runs only when isClick is false; it then sets it and sends the unlock message straight away.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		
		if(!isClick)
		{
			isClick = true;
			switch(ratingBar.getId()){
			case R.id.grade_ratingbar:
				// The bar already holds this value, so setting it again changes nothing on screen.
				gradeRatingbar.setRating(rating);
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		}
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so the keyboard hides when a tap starts and not again on
		// each move.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				hideSoftInput(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds in window coordinates. For example, a field at left 20, top 300, 400 wide and 80 high
	 * spans x 20 to 420 and y 300 to 380. A tap at (100, 500) returns true and hides the keyboard.
	 * The comparisons are strict, so a tap exactly on an edge also counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// A null focus or a focused view that is not an EditText never hides the keyboard.
		return false;
	}
	/**
	 * 隐藏输入法面板
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
