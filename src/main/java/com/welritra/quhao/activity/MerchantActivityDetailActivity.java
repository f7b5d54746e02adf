/*
 * Shows one merchant activity, fetched by its id, and lets a logged-in user join it or share it.
 * onResume resets the join button and calls getData. Each background task stores its parsed result
 * in a field (merchantActivityVO for details, errorVO for a join reply) and then posts message 200
 * to merchantActivityDetailHandler, whose string payload "false" or "true" tells the handler which
 * field to read. onClick drops taps while the shared isClick flag is set, and sending message 1000
 * to unlockHandler clears the flag. A touch outside a focused EditText closes the soft keyboard.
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
import com.welritra.quhao.task.GetMerchantActivityDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.MerchantActivityVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 商户活动的详情页面。
 */
public class MerchantActivityDetailActivity extends QuhaoBaseActivity{
	private TextView zhuti;
	private TextView kaishishijian;
	private TextView jiesushijian;
	private TextView didian;
	private TextView merchantName;
	private TextView renshu;
	private TextView content;
	private TextView huodongguize;
	private Button btnBaoming;
	private Button btnShare;
	private LinearLayout merchantNameLayout;
	private String maid;
	private MerchantActivityVO merchantActivityVO;
	private ErrorVO errorVO;
	private ImageView img;
	private TextView huodongjieshaoLabel;
    private DisplayImageOptions options;
    
    private String shareImagePath;
    
    /**
     * This handler is created without a Looper argument, so it runs on the thread that builds the
     * activity, and all view updates from the task callbacks happen there. Only what 200 is
     * handled.
     */
    private Handler merchantActivityDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==200){
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// "true" marks a join reply held in errorVO. "false" marks a detail load held in
				// merchantActivityVO, which is null when the load failed.
				String join = (String)msg.obj;
				if("true".equals(join)){
					if(errorVO!=null){
						// The join counts as a success only when the key is exactly "TRUE". Any
						// other key shows the server's cause text.
						if("TRUE".equals(errorVO.key)){
							Toast.makeText(MerchantActivityDetailActivity.this, "亲，报名成功！", Toast.LENGTH_SHORT).show();
							
							// Disabling the button blocks repeat joins until onResume enables it
							// again.
							btnBaoming.setText("已报名");
							btnBaoming.setEnabled(false);
						}else{
							Toast.makeText(MerchantActivityDetailActivity.this, errorVO.cause, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MerchantActivityDetailActivity.this, "亲，报名参加失败！", Toast.LENGTH_SHORT).show();
					}
				}else{
					if(merchantActivityVO!=null){
				    	//图片本地缓存器
				        AsynImageLoader.showImageAsyn(img,
					    		merchantActivityVO.image, options,animateFirstListener,R.drawable.no_logo);	
						
						zhuti.setText(merchantActivityVO.title);
						// With both times present, both are shown. With only a start time, the end
						// label reads "没有限制". With no start time, the start label reads "没有限制".
						if(StringUtils.isNull(merchantActivityVO.starttime)){
							kaishishijian.setText("没有限制");						
						}else{
							if(StringUtils.isNull(merchantActivityVO.endtime)){
								kaishishijian.setText(merchantActivityVO.starttime);
								jiesushijian.setText("没有限制");
							}else{
								kaishishijian.setText(merchantActivityVO.starttime);
								jiesushijian.setText(merchantActivityVO.endtime);
							}
						}						
						didian.setText(merchantActivityVO.address);
						merchantName.setText(merchantActivityVO.merchantName);
						renshu.setText(merchantActivityVO.renshulimit);
						// A limit of "0" means no cap, so the raw number is replaced with "不限".
						if("0".equals(merchantActivityVO.renshulimit)){
							renshu.setText("不限");
						}
						content.setText(merchantActivityVO.content);
						huodongguize.setText(merchantActivityVO.rule);
					}else{
						Toast.makeText(MerchantActivityDetailActivity.this, "亲，该活动已不存在！", Toast.LENGTH_SHORT).show();
						// The page closes because there is nothing to show. This also happens when
						// the request itself failed, because the failure callback sets the field
						// to null.
						finish();
					}
				}
				// Frees the tap lock one second after any result is shown.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_activity_detail_layout);
		super.onCreate(savedInstanceState);
		// Path of a saved copy of the logo, which showShare attaches when the activity has no
		// image URL.
		shareImagePath = FileUtil.saveLogo(this);
	     //设置选项
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.no_logo)
        .showImageForEmptyUri(R.drawable.no_logo)
        .showImageOnFail(R.drawable.no_logo)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

		btnBack.setOnClickListener(goBack(this));
	
		ShareSDK.initSDK(this);

		
		// The id from the launching intent, used in both the detail request and the join request.
		maid = getIntent().getStringExtra("maid");
		
		img = (ImageView)findViewById(R.id.merchant_activity_img);
		
		huodongjieshaoLabel = (TextView)findViewById(R.id.huodongjieshao_label);
		TextPaint tp = huodongjieshaoLabel.getPaint();
		tp.setFakeBoldText(true);
		
		zhuti = (TextView)findViewById(R.id.zhuti);
		kaishishijian = (TextView)findViewById(R.id.kaishishijian);
		jiesushijian = (TextView)findViewById(R.id.jiesushijian);
		didian = (TextView)findViewById(R.id.didian);
		merchantNameLayout = (LinearLayout)findViewById(R.id.merchant_name_layout);
		merchantNameLayout.setOnClickListener(this);
		merchantName = (TextView)findViewById(R.id.merchant_name);
		renshu = (TextView)findViewById(R.id.renshu);
		content = (TextView)findViewById(R.id.content);
		huodongguize = (TextView)findViewById(R.id.huodongguize);
		btnBaoming = (Button)findViewById(R.id.btn_baoming);
		btnBaoming.setOnClickListener(this);
		btnShare = (Button)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		// The loading bar stays up until the handler receives its first result.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
	}
	
	private void getData(){
		String url = "merchantactivity/merchantActivityDetails?maid="+maid;
	
		final GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(0,this,url);
		task.execute(
				new Runnable(){
					@Override
					public void run() {
						// Parses the reply into merchantActivityVO before posting "false", so the
						// handler reads the new value.
						JsonPack jsonPack = task.jsonPack;
						merchantActivityVO = ParseJson.getMerchantActivityDetail(jsonPack.getObj());
						merchantActivityDetailHandler.obtainMessage(200,"false").sendToTarget();
					}
				},
				new Runnable(){
					@Override
					public void run() {
						// The failure callback clears old data, so the handler shows the "activity
						// gone" toast and closes the page.
						merchantActivityVO = null;
						merchantActivityDetailHandler.obtainMessage(200,"false").sendToTarget();
					}
				}
		);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from login or phone binding refreshes the details
		// and re-enables joining.
		btnBaoming.setText("报名");
		btnBaoming.setEnabled(true);
		getData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// While isClick is set, every tap is ignored. Each path below must send message 1000 to
		// unlockHandler, or the page stops reacting to taps.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_share:
				ShareSDK.initSDK(this);
				showShare(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.btn_baoming:
				// Joining needs both an account record and the logged-in flag. Otherwise
				// LoginActivity opens.
				if(null!=QHClientApplication.getInstance().accountInfo&&QHClientApplication.getInstance().isLogined){
					// Taps made before the details arrive, or on an activity with no id, are
					// dropped.
					if(merchantActivityVO==null||StringUtils.isNull(merchantActivityVO.maid)){
						unlockHandler.sendEmptyMessage(1000);
						break;
					}
					// An account with no phone number is sent to bind one first, and no join
					// request is made.
					if(StringUtils.isNull(QHClientApplication.getInstance().getAccountInfo().getPhone())){
						unlockHandler.sendEmptyMessage(1000);
						//跳转到手机绑定界面。
						Intent intent =new Intent();
						intent.setClass(this, UpdatePhoneActivity.class);
						startActivity(intent);
						break;
					}
					if(merchantActivityVO!=null&&StringUtils.isNotNull(merchantActivityVO.endtime)){
						// The end time is read as "yyyy-MM-dd HH:mm". For an end time of 18:00
						// today, a tap at 18:01 puts nowtime after endtime, and the join is
						// refused. If the text cannot be parsed, the exception is only logged and
						// the join request still goes out.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date d;
						try {
							d = sdf.parse(merchantActivityVO.endtime);
							Calendar endtime = Calendar.getInstance();
							endtime.setTime(d);
							Calendar nowtime = Calendar.getInstance();
							if (nowtime.after(endtime)) {
								Toast.makeText(this, "亲， 该活动已经过期， 无法报名。", Toast.LENGTH_SHORT).show();
								unlockHandler.sendEmptyMessage(1000);
								break;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// The join uses maid from the intent and the account id from the app-wide
					// account.
					String url = "merchantactivity/join?maid="+maid+"&aid="+QHClientApplication.getInstance().getAccountInfo().getAccountId();
					final GetMerchantActivityDetailTask task = new GetMerchantActivityDetailTask(R.string.waitting,this,url);
					task.execute(
							new Runnable(){
								@Override
								public void run() {
									JsonPack jsonPack = task.jsonPack;
									// The parsed reply goes into errorVO. A failed request sets it
									// to null, which the handler reports as a failed join.
									errorVO = ParseJson.getErrorVO(jsonPack.getObj());
									merchantActivityDetailHandler.obtainMessage(200,"true").sendToTarget();
								}
							},
							new Runnable(){
								@Override
								public void run() {
									errorVO = null;
									merchantActivityDetailHandler.obtainMessage(200,"true").sendToTarget();
								}
							}
					);
				}else{
					//没登录，提示登录
					Intent intent =new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				// Reached after a join request starts or after the login screen opens. The lock is
				// freed at once, not when the join reply arrives.
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.merchant_name_layout:
				unlockHandler.sendEmptyMessage(1000);
				// Opens the merchant's own page only when the activity carries a merchant id.
				if(merchantActivityVO!=null&&!StringUtils.isNull(merchantActivityVO.mid)){
					//跳转到商户详情界面。
					Intent intent =new Intent();
					intent.setClass(this, MerchantDetailActivity.class);
					intent.putExtra("merchantId", merchantActivityVO.mid);
					startActivity(intent);
				}
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


    @Override
    protected void onDestroy() {
       ShareSDK.stopSDK(this);
       super.onDestroy();
    }

    // 快捷分享项目
    private void showShare(boolean silent, String platform, boolean captureView) {
       final OnekeyShare oks = new OnekeyShare();
       oks.setAddress("");
        // This title is always replaced by one of the titles below. Only the title URL from this
        // pair stays as set.
        oks.setTitle("取号啦--不止于排队！");
        oks.setTitleUrl("http://www.app-download.example/autodowndown");
     if(merchantActivityVO!=null){
        oks.setTitle("下载取号啦，一起参加活动："+merchantActivityVO.title);
    	   oks.setText("我在  取号啦  参加了一个活动\""+merchantActivityVO.title+"\"大家快下载\"取号啦\"一起来参加吧 :)");
     }else{
        oks.setTitle("下载取号啦，一起参加活动!");
    	   oks.setText("我在  取号啦  参加了一个活动\"\"大家快下载\"取号啦\"一起来参加吧 :)");
     }
       // 没有活动图片时使用本地保存的logo
     if(merchantActivityVO!=null&&StringUtils.isNotNull(merchantActivityVO.image)){
    	   oks.setImageUrl(merchantActivityVO.image);
     }else if(StringUtils.isNotNull(shareImagePath)){
        oks.setFilePath(shareImagePath);
        oks.setImagePath(shareImagePath);
     }
        oks.setUrl("http://www.app-download.example/autodowndown");
       oks.setComment(getString(R.string.share));
       oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.app-download.example/autodowndown");
       
       // When the app holds a location fix, its coordinates are attached, narrowed from double to
       // float.
       AMapLocation location = QHClientApplication.getInstance().location;
        if(location!=null){
    	   oks.setLatitude((float)location.getLatitude());
    	   oks.setLongitude((float)location.getLongitude());
       }
       
       oks.setSilent(silent);
       if (platform != null) {
          oks.setPlatform(platform);
       }
       // 令编辑页面显示为Dialog模式
       oks.setDialogMode();
       // Text-message sharing is hidden from the platform list.
       oks.addHiddenPlatform(ShortMessage.NAME);
       oks.show(this);
    }
    
  //点击外面，收起键盘
  	@Override
  	public boolean dispatchTouchEvent(MotionEvent ev) {
  		// Only a finger-down can close the keyboard; moves and lifts are not checked. Every event
  		// still reaches super, so normal dispatch is unchanged.
  		if(ev.getAction() == MotionEvent.ACTION_DOWN){
  			View v = getCurrentFocus();
  			if(isShouldHideInput(v , ev)){
  				hideSoftInput(v.getWindowToken());
  			}
  		}
  		return super.dispatchTouchEvent(ev);
  	}

  	/**
  	 * Returns true only when an EditText has focus and the touch lies outside its rectangle in
  	 * window coordinates. Example: a box at left 20, top 100, width 200, height 50 spans 20–220 by
  	 * 100–150. A tap at (30,120) keeps the keyboard open, while a tap at (30,200), or exactly on
  	 * an edge, returns true.
  	 */
  	private boolean isShouldHideInput(View v, MotionEvent event){
  		if(v!=null&&(v instanceof EditText)){
  			int[] l = {0,0};
  			v.getLocationInWindow(l);
  			int left = l[0] , top = l[1] , bottom = top + v.getHeight() , right = left + v.getWidth();
  			if(event.getX()>left && event.getX() <right && event.getY()>top&&event.getY()<bottom){
  				return false;
  			}else{
  				return true;
  			}
  		}
  		return false;
  	}

  	private void hideSoftInput(IBinder token){
  		// A view that is not attached to a window has a null token, and then the keyboard is left
  		// alone.
  		if(token!=null){
  			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
  			mInputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
  		}
  	}
}
