/*
 * Shows the bounty for one merchant and lets a logged-in user accept it or share it. Each onResume
 * shows the loading bar and runs GetXuanshangjineTask; both the success and the failure callback
 * post message 200 to xuanshangDetailHandler, which hides the loading bar and fills the amount,
 * the taker count and the submit button state from jiebangDetail. Submit either opens
 * LoginActivity or runs XuanshangJiebangTask, and share opens an OnekeyShare dialog whose title
 * depends on whether jiebangDetail loaded. Clicks are gated by the inherited isClick flag, which
 * is released by posting 1000 to unlockHandler. Touch dispatch hides the soft keyboard when a tap
 * lands outside the focused EditText.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.GetXuanshangjineTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.task.XuanshangJiebangTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.JieBangDetailVO;
import com.welritra.quhao.vo.JieBangVO;

/** 接受悬赏
 *
 */
public class MerchantXuanshangBaomingActivity extends QuhaoBaseActivity {
	private String mid;
	private String merchantName;
	private TextView renshu;
	private Button btnSubmit;
	private Button btnShare;
	private JieBangDetailVO jiebangDetail;
	private TextView xuanshangjine;
	private LinearLayout merchantNameLayout;
	private TextView merchantNameView;
	private TextView xuanshangshuoming;
	private JieBangVO jiebang;
	private String shareImagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before any content is set, so the order of these
		// two calls matters; btnBack is only used after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_xuanshang_baoming_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		
		// Saved once per creation; showShare attaches it only when StringUtils.isNotNull accepts
		// it.
		shareImagePath=FileUtil.saveLogo(this);
		Intent intent= getIntent();
		// mid is used in both request URLs and decides whether the merchant-name row can open the
		// merchant detail screen.
		mid= intent.getStringExtra("mid"); // 商家ID
		merchantName= intent.getStringExtra("merchantName");
		xuanshangjine= (TextView)findViewById(R.id.xuanshangjine);
		btnSubmit= (Button)findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);
		renshu =(TextView)findViewById(R.id.xuanshang_renshu);
		
		btnShare= (Button)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		merchantNameLayout =(LinearLayout) findViewById(R.id.merchant_name_layout);   //商家名字栏
		merchantNameLayout.setOnClickListener(this);
		merchantNameView= (TextView) findViewById(R.id.merchant_name);
		merchantNameView.setText(merchantName);
		
		xuanshangshuoming =(TextView) findViewById(R.id.xuanshangshuoming);
		// merchantName is inserted into the HTML unescaped and rendered red.
		xuanshangshuoming.setText(Html.fromHtml("即日起取号啦重金悬赏各位小伙伴，为我们与<font color='red'>"+ merchantName+"</font>牵线搭桥，完成入驻。如果你有资源，或者你有技巧，实在不行只要脸皮厚，四个步骤即可轻松搞定。为了自（shang）由（jin），先揭榜看看呗。"));
	}
	/**
	 * The URL is relative, and the task resolves it. On success jiebangDetail is parsed from the
	 * response object; on failure it is set to null and a toast is shown. Both paths post 200, so
	 * the loading bar is always replaced by the content area.
	 */
	private void getData() {
		String url="xuanshang/xuanshangjine?mid="+mid;
		GetXuanshangjineTask task = new GetXuanshangjineTask(R.string.waitting,this,url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				JsonPack jp=task.jsonPack;
				jiebangDetail =ParseJson.getJiebangDetail(jp.getObj());
				xuanshangDetailHandler.sendEmptyMessage(200);
			}
		},new Runnable() {
			@Override
			public void run() {
				jiebangDetail = null;
				Toast.makeText(MerchantXuanshangBaomingActivity.this, "亲，获取悬赏金额失败。", Toast.LENGTH_SHORT).show();
				xuanshangDetailHandler.sendEmptyMessage(200);
			}
		});
	}
	/**
	 * Runs on every resume, including the return from LoginActivity, so the amount and button
	 * state are reloaded each time the screen becomes visible.
	 */
	@Override
	protected void onResume() {
		//加载进度条--显示
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getData();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// One tap is handled at a time. Each branch posts 1000 to unlockHandler to accept taps
		// again: immediately for submit, and after one second for the other branches.
		if(!isClick){
			isClick=true;
			switch (v.getId()) {
			case R.id.submit:
				unlockHandler.sendEmptyMessage(1000);
				//检查是否登陆
				if(QHClientApplication.getInstance().accountInfo == null || !QHClientApplication.getInstance().isLogined){
					//转到登录页面
					Intent intent= new Intent();
					intent.setClass(this , LoginActivity.class);
					startActivity(intent);
				}else{
				// Reached only when accountInfo is non-null and isLogined is true, so
				// getAccountInfo supplies the aid.
				String url="xuanshang/jiebang?mid="+mid+"&aid="+QHClientApplication.getInstance().getAccountInfo().getAccountId();
				XuanshangJiebangTask task = new XuanshangJiebangTask(R.string.waitting,this,url);
				task.execute(new Runnable() {
					@Override
					public void run() {
						JsonPack jp=task.jsonPack;
						jiebang =ParseJson.getJiebang(jp.getObj());
						Toast.makeText(MerchantXuanshangBaomingActivity.this, "亲，揭榜成功，快去努力吧。", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.setClass(MerchantXuanshangBaomingActivity.this, MyJiebangListActivity.class);
						startActivity(intent);
						finish();
					}
				},new Runnable() {
					@Override
					public void run() {
						JsonPack jp=task.jsonPack;
						// The server message "yijiebang" is treated like success and leads to
						// MyJiebangListActivity. Any other failure only shows a toast and keeps
						// this screen, so the user can submit again.
						if("yijiebang".equals(jp.getMsg())){
							Toast.makeText(MerchantXuanshangBaomingActivity.this, "亲，您已揭榜，请不要重复揭榜。", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.setClass(MerchantXuanshangBaomingActivity.this, MyJiebangListActivity.class);
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(MerchantXuanshangBaomingActivity.this, "亲，揭榜失败，请再努力点下提交按钮。", Toast.LENGTH_SHORT).show();
						}
					}
				});
				}
				break;
			case R.id.btn_share:
				// The SDK is initialised on every share tap, right before the dialog is built.
				ShareSDK.initSDK(this);
				showShare(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.merchant_name_layout:   //跳转到商家详情页
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				if(StringUtils.isNotNull(mid) ) {
					Intent intent = new Intent();
					intent.setClass(this, MerchantDetailActivity.class);
					intent.putExtra("merchantId",mid);
					startActivity(intent);
				}
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}		
		}
	}
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, which
	 * lets it touch views. Only message 200 is handled.
	 */
	private Handler xuanshangDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				if (jiebangDetail != null) {
					xuanshangjine.setText(jiebangDetail.shumu);
					String msg_0="<font color='red'>"+jiebangDetail.renshu+"</font>人已揭榜";
					renshu.setText(Html.fromHtml(msg_0));
					//可以揭榜
					if(jiebangDetail.shang){
						btnSubmit.setEnabled(true);
						btnSubmit.setText("我要揭榜");
					}else{
						btnSubmit.setEnabled(false);
						btnSubmit.setText("已被其他人签约");
					}
				} else {
					Toast.makeText(MerchantXuanshangBaomingActivity.this, "亲，该悬赏不存在了哦", Toast.LENGTH_SHORT).show();
				}
				// Releases the click lock one second after the data is shown, whether or not the
				// load succeeded.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}
		};
	};
	/** 分享 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// With detail loaded, the title embeds renshu and shumu; otherwise it falls back to
		// merchantName. The location is added only when the application holds one. With platform
		// null, the dialog lets the user choose a platform.
		final OnekeyShare oks = new OnekeyShare();
		// address是接收短信的手机号码
		oks.setAddress("");
		oks.setTitleUrl("http://www.share-site.example/xuanshang");
		if(jiebangDetail != null ){
			oks.setTitle("我正在与"+jiebangDetail.renshu+"人竞争 " + jiebangDetail.shumu + "赏金，求助攻，求挑战。");
			oks.setText("重金悬赏小伙伴们帮忙拉商家，是时候展现你特殊的牵（gou）线（yin）技巧了。");
		}else{
			oks.setTitle("我正在与人竞争 " + merchantName + "的悬赏，求助攻，求挑战。");
			oks.setText("重金悬赏小伙伴们帮忙拉商家，是时候展现你特殊的牵（gou）线（yin）技巧了。");
		}
		if (StringUtils.isNotNull(shareImagePath)) {
			oks.setImagePath(shareImagePath);
		}
		oks.setUrl("http://www.share-site.example/xuanshang");
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-site.example/xuanshang");
		// 将当前位置作为分享位置
		AMapLocation aMapLocation = QHClientApplication.getInstance().location;
		if( aMapLocation != null){
			oks.setLatitude((float)aMapLocation.getLatitude());
			oks.setLongitude((float)aMapLocation.getLongitude());
		}
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();

		oks.show(this);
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
		super.onDestroy();
	}

	 @Override        
	 public boolean dispatchTouchEvent(MotionEvent ev) {       
	    // Only ACTION_DOWN is checked. The event is always passed on to super, so views still
	    // receive it.
	    if(ev.getAction() == MotionEvent.ACTION_DOWN) {           
	      //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）             
		    View v = getCurrentFocus();            
		    if (isShouldHideInput(v, ev)) {               
		        hideSoftInput(v.getWindowToken());            
		    }        
		}       
		return super.dispatchTouchEvent(ev);    
	 }           
	 /**    
	  * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏 
	 * @param v 
	 * @param event 
	 * @return     
	 * */    
	private boolean isShouldHideInput(View v, MotionEvent event) {        
		// getLocationInWindow and the activity-level event coordinates are both window-relative.
		// For example, an EditText at (10,100) sized 200x50 keeps the keyboard for a tap at
		// (50,120) but hides it for (50,160). The comparisons are strict, so edge pixels count as
		// outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};            //获取输入框当前的location位置               
			v.getLocationInWindow(leftTop);            
			int left = leftTop[0];            
			int top = leftTop[1];            
			int bottom = top + v.getHeight();            
			int right = left + v.getWidth();            
			if (event.getX() > left && event.getX() < right                    && event.getY() > top && event.getY() < bottom) {                
			// 点击的是输入框区域，保留点击EditText的事件                
			return false;            
			} else {                
			return true;            
			}        
		}           // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点            
		return false;    
	}              
	/**    
	 * 获取InputMethodManager，隐藏软键盘
	* @param token    
	*/    
	private void hideSoftInput(IBinder token) {       
	  // A null token means the view is not attached, so there is nothing to hide.
	  if (token != null) {          
	    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
	     im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);          
	  }      
	}
}
