/*
 * Shows the details of one merchant activity, named by the "maid" intent extra, and lets the user
 * cancel it or share it. Each onResume shows the loading bar and calls getData, which runs
 * GetMerchantActivityDetailTask. Both of that task's callbacks set merchantActivityVO and post
 * message 200 with "false" to merchantActivityDetailHandler. A click on the handle button runs
 * CancelMerchantActivityDetailTask, whose callbacks set errorVO and post 200 with "true". The
 * handler runs on the main thread, uses that string to pick which reply to render, and reads the
 * status field to label the handle button.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CancelMerchantActivityDetailTask;
import com.welritra.quhao.task.GetMerchantActivityDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.MerchantActivityVO;

public class MyMerchantActivityDetailActivity extends QuhaoBaseActivity {
	/**
	 * Used in both the detail URL and the cancel URL.
	 */
	private String maid;//活动id
	/**
	 * Taken from the "status" extra. The handler maps "active", "finished" and "canceled" to a
	 * button label, and a successful cancel sets it to "canceled"; any other value leaves the
	 * button as it is.
	 */
	private String status;
	private ImageView img;
	private TextView huodongjieshaoLabel;
	private TextView zhuti;
	private TextView shijian;
	private TextView didian;
	private LinearLayout merchantNameLayout;
	private TextView merchantName;
	private TextView renshu;
	private TextView content;
	private TextView huodongguize;
	private Button btnHandle;
	private Button btnShare;
	private DisplayImageOptions options;
	/**
	 * Written by the task callbacks and read by the handler and by the click and share code; null
	 * means the load failed or returned nothing.
	 */
	private MerchantActivityVO merchantActivityVO;
	private ErrorVO errorVO;
	private Handler merchantActivityDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 200 is handled; every other what value is ignored.
			if (msg.what == 200) {
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// "true" marks a cancel reply and "false" a detail reply.
				String flag = (String) msg.obj;
				if ("true".equals(flag)) {//取消活动返回
					if (errorVO != null) {
						// Only the key "SUCCESS" counts as cancelled; any other key shows the
						// server's cause and re-enables the button.
						if ("SUCCESS".equals(errorVO.key)) {
							Toast.makeText(MyMerchantActivityDetailActivity.this, "亲，取消成功！", Toast.LENGTH_SHORT).show();
							btnHandle.setText("已取消");
							btnHandle.setEnabled(false);
							status = "canceled";
						} else {
							Toast.makeText(MyMerchantActivityDetailActivity.this, errorVO.cause, Toast.LENGTH_SHORT).show();
							btnHandle.setText("取消");
							btnHandle.setEnabled(true);
						}
					} else {
						Toast.makeText(MyMerchantActivityDetailActivity.this, "亲，取消失败！", Toast.LENGTH_SHORT).show();
						btnHandle.setText("取消");
						btnHandle.setEnabled(true);
					}
				}else {//活动详情返回
					if (merchantActivityVO != null) {
						AsynImageLoader.showImageAsyn(img,merchantActivityVO.image,
								options, animateFirstListener, R.drawable.no_logo);
						zhuti.setText(merchantActivityVO.title);
						// Example: starttime "10:00" with endtime "12:00" shows "10:00~12:00";
						// with an empty endtime it shows "10:00"; an empty starttime shows "没有限制"
						// whatever the endtime.
						if (StringUtils.isNull(merchantActivityVO.starttime)) {
							shijian.setText("没有限制");
						} else {
							if (StringUtils.isNull(merchantActivityVO.endtime)) {
								shijian.setText(merchantActivityVO.starttime);
							} else {
								shijian.setText(merchantActivityVO.starttime + "~" + merchantActivityVO.endtime);
							}
						}
						didian.setText(merchantActivityVO.address);
						merchantName.setText(merchantActivityVO.merchantName);
						renshu.setText(merchantActivityVO.renshulimit);
						// A limit of "0" means no limit, so the raw value set just above is
						// replaced with "不限".
						if ("0".equals(merchantActivityVO.renshulimit)) {
							renshu.setText("不限");
						}
						content.setText(merchantActivityVO.content);
						huodongguize.setText(merchantActivityVO.rule);
						if ("active".equals(status)) {
							btnHandle.setText("取消");
							btnHandle.setEnabled(true);
						} else if ("finished".equals(status)) {
							btnHandle.setText("已结束");
							btnHandle.setEnabled(false);
						} else if ("canceled".equals(status)) {
							btnHandle.setText("已取消");
							btnHandle.setEnabled(false);
						}
					} else {
						// A null VO means the activity is treated as gone, so the screen closes.
						Toast.makeText(MyMerchantActivityDetailActivity.this, "亲，该活动已不存在！", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				// Releases the click lock one second after either kind of reply is rendered.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_merchant_activity_detail_layout);
		super.onCreate(savedInstanceState);
		// no_logo is the placeholder while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		btnBack.setOnClickListener(goBack(this));
		ShareSDK.initSDK(this);
		Intent intent = getIntent();
		maid = intent.getStringExtra("maid");
		status = intent.getStringExtra("status");
		img = (ImageView) findViewById(R.id.merchant_activity_img);
		huodongjieshaoLabel = (TextView) findViewById(R.id.huodongjieshao_label);
		TextPaint paint = huodongjieshaoLabel.getPaint();
		paint.setFakeBoldText(true);
		zhuti = (TextView) findViewById(R.id.zhuti);
		shijian = (TextView) findViewById(R.id.shijian);
		didian = (TextView) findViewById(R.id.didian);
		merchantNameLayout = (LinearLayout) findViewById(R.id.merchant_name_layout);
		merchantNameLayout.setOnClickListener(this);
		merchantName = (TextView) findViewById(R.id.merchant_name);
		renshu = (TextView) findViewById(R.id.renshu);
		content = (TextView) findViewById(R.id.content);
		huodongguize = (TextView) findViewById(R.id.huodongguize);
		btnHandle = (Button) findViewById(R.id.btn_handle);
		btnHandle.setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
	}

	private void getData() {
		// The server path is relative, and the activity id is its only parameter.
		String url = "merchantactivity/merchantActivityDetails?maid=" + maid;
		GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(0, this, url);
		// The first runnable parses task.jsonPack into the VO, and the second clears it. Either
		// way the handler gets a "false" message, so the loading bar is always hidden.
		task.execute(new Runnable() {
			public void run() {
				JsonPack json = task.jsonPack;
				merchantActivityVO = ParseJson.getMerchantActivityDetail(json.getObj());
				merchantActivityDetailHandler.obtainMessage(200, "false").sendToTarget();
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				merchantActivityVO = null;
				merchantActivityDetailHandler.obtainMessage(200, "false").sendToTarget();
			}
		});
	}

	/**
	 * Details are fetched again every time the screen resumes, for example after returning from
	 * the merchant page, and the button is re-enabled until the reply sets its real state.
	 */
	protected void onResume() {
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		btnHandle.setEnabled(true);
		getData();
		super.onResume();
	}

	public void onClick(View v) {
		// isClick drops further clicks until the unlock message arrives.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_share:
				ShareSDK.initSDK(this);
				showShare(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			case R.id.merchant_name_layout:
				// Unlocks at once and opens the merchant page only when the loaded details carry a
				// merchant id.
				unlockHandler.sendEmptyMessage(1000);
				if (merchantActivityVO != null && !StringUtils.isNull(merchantActivityVO.mid)) {
					Intent intent = new Intent();
					intent.setClass(this, MerchantDetailActivity.class);
					intent.putExtra("merchantId", merchantActivityVO.mid);
					startActivity(intent);
				}
				break;
			case R.id.btn_handle:
				// A user who is not logged in is sent to LoginActivity and nothing is cancelled.
				if (QHClientApplication.getInstance().accountInfo != null) {
					if (merchantActivityVO != null && !StringUtils.isNull(merchantActivityVO.maid)) {
						// Requires the loaded details to carry a maid, but sends the maid field
						// taken from the intent, together with the account id.
						String url = "merchantactivity/cancel?maid=" + maid + "&aid=" + QHClientApplication.getInstance().getAccountInfo().getAccountId();
						CancelMerchantActivityDetailTask task = new CancelMerchantActivityDetailTask(R.string.waitting, this, url);
						task.execute(new Runnable() {
							public void run() {
								JsonPack json = task.jsonPack;
								errorVO = ParseJson.getErrorVO(json.getObj());
								merchantActivityDetailHandler.obtainMessage(200, "true").sendToTarget();
							}
						}, new Runnable() {
							
							@Override
							public void run() {
								errorVO = null;
								merchantActivityDetailHandler.obtainMessage(200, "true").sendToTarget();
							}
						});
					} else {
						// Nothing is loaded to cancel, so it unlocks and returns before the shared
						// unlock below.
						unlockHandler.sendEmptyMessage(1000);
						return;
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				// Unlocks as soon as the task is started, not when the reply arrives; the handler
				// unlocks again later.
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:unlockHandler.sendEmptyMessageDelayed(1000, 1000);break;
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		// Pairs with the initSDK calls in onCreate and in the share click.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 执行图文分享的方法<br>
	 * 编辑图文分享内容，启动分享<br>
	 * 
	 * @param silent
	 *            是否直接分享，true不使用UI，false使用
	 * @param platform
	 *            要分享的平台名字，传null则弹出分享列表，否则直接分享到该平台
	 * @param captureView
	 *            未使用
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// The only caller passes (false, null, false), so the share list UI is always shown and no
		// platform is preselected.
		OnekeyShare oks = new OnekeyShare();

		oks.setAddress("");
		// title标题
		oks.setTitle("取号啦--不止于排队！");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app-download.example/autodowndown?type=android");
		// text是分享文本
		if (merchantActivityVO != null) {
			// The activity title is quoted in the text; without details the quotes stay empty.
			oks.setText("我在  取号啦  参加了一个活动\"" + merchantActivityVO.title + "\"大家快下载\"取号啦\"一起来参加吧 :)");
		} else {
			oks.setText("我在  取号啦  参加了一个活动\"\"大家快下载\"取号啦\"一起来参加吧 :)");
		}
		if (merchantActivityVO != null) {
			oks.setImageUrl(merchantActivityVO.image);
		}
		oks.setUrl("http://www.app-download.example/autodowndown?type=android");
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app-download.example/autodowndown?type=android");

		// 构造定位参数
		AMapLocation location = QHClientApplication.getInstance().location;
		// Coordinates are attached only when the application holds a location, narrowed from
		// double to float.
		if (location != null) {
			oks.setLatitude((float) location.getLatitude());
			oks.setLongitude((float) location.getLongitude());
		}
		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 隐藏九宫格中的短信
		oks.addHiddenPlatform(ShortMessage.NAME);
		// Shows the editor as a dialog, with the SMS platform left out of the grid.
		oks.show(this);
	}

	// 点击输入框外时隐藏软键盘
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so hiding the keyboard
		// never swallows a touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lands outside its
	 * window bounds. Example: a box at (20,100) sized 200x40 spans x 20..220 and y 100..140. A
	 * touch at (250,120) is outside and returns true, while (100,120) returns false. The
	 * comparisons are strict, so a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view with no window token leaves the keyboard alone.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
