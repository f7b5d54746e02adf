/*
 * Shows one stylist's profile and queue status for a merchant, and lets a signed-in user take a
 * queue number for that stylist. onCreate reads the stylist and merchant values from the Intent
 * and binds the views, then getLiFaShiMerchantDetail fetches the profile with Volley. The Volley
 * callbacks do not touch views; they post numeric codes to mainHandler, which fills the screen or
 * opens a dialog. The get-number button checks the double-tap flag, login, a bound phone and
 * opening hours before getNumber sends its request, whose reply is also turned into a code for
 * mainHandler. Requests carry the LOGTAG tag, so onStop can cancel them and onRestart can send the
 * detail load again.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.ZaoxingshiZuopinAdapter;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.vo.FaxingshiHaomaVO;
import com.welritra.quhao.vo.ReservationVO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses btnBack, isClick, unlockHandler and goBack without declaring them, so they come from
 * QuhaoBaseActivity.
 */
public class ZaoXingShiDetailActivity extends QuhaoBaseActivity {
    /**
     * Also serves as the Volley request tag, so onStop's cancelAll(LOGTAG) reaches both the detail
     * and the get-number requests.
     */
    private String LOGTAG = ZaoXingShiDetailActivity.class.getName();
    private CircularImage touxiang;
    private TextView name;
    private TextView maxnumber;
    private TextView nextnumber;
    private TextView waitnumber;
    private TextView workyear;
    private TextView goodfor;
    private TextView jianjie;
    
    private TextView merchanttitle;
    private ImageView commentclick;
    private Button getnumber;
    private HorizontalListView workshowlistview;
    private ZaoxingshiZuopinAdapter zuopinAdapter;
    private ListView commentlistview;
    private TextView nocoment;
    private ImageView titleimage;
    private String merchantImage;
    /**
     * The what value sent to unlockHandler after a click or a network result is handled.
     */
    private final int UNLOCK_CLICK = 1000;
    
    private RequestQueue mVolleyQueue;
    /**
     * Stays null until a detail response parses, so onClick and the gallery click listener test it
     * before reading it.
     */
    private FaxingshiHaomaVO meiFaVO = null;
    private String zaoxingshiid = "";
    private String merchantId = "";
    /**
     * Put in front of the numbers shown on screen and sent as the prefix parameter when taking a
     * number.
     */
    private String prefix = "";
    private String merchantName = "";
    /**
     * Filled by the get-number reply; case 400 reads beforeYou from it.
     */
    private ReservationVO reservation;
    /**
     * Only the hour before the colon of openTime and closeTime is used, in checkYingyeshijian.
     */
    private String openTime = "";
    private String closeTime = "";

	/**
	 * Built with the no-argument Handler constructor while the activity is being created, so it is
	 * bound to the main thread's looper and its cases may update views.
	 */
	private Handler mainHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);
            // Sent for every code before the switch runs, so the click guard's release is
            // requested whatever the result was.
            unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
            switch(msg.what){
            // Code 100 means the detail parsed into meiFaVO: hide the loading bar, show the
            // content and fill every field.
            case 100:
                findViewById(R.id.loadingbar).setVisibility(View.GONE);
                findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
                //更新UI
                if(meiFaVO != null){
                    // The same options are used for the title image, the avatar and the work
                    // gallery adapter, so all three show no_logo while loading, when the URI is
                    // empty and on failure.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_logo) // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.no_logo)// 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.no_logo) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build(); 
                    name.setText(meiFaVO.name);
                    merchanttitle.setText(merchantName);
                    workyear.setText(meiFaVO.yeerWorking + "");
                    goodfor.setText(meiFaVO.skilled + "");
                    jianjie.setText(meiFaVO.description + "");
                    Integer maxnum = meiFaVO.pList.maxNumber;
                    // The prefix is joined to the number as text; for example, prefix "A" and
                    // maxNumber 12 show "A12".
                    maxnumber.setText(prefix + maxnum);
                    Integer currentnum = meiFaVO.pList.currentNumber;
                    nextnumber.setText(prefix + currentnum);
                    // The waiting count defaults to 0 and is replaced only by a positive
                    // paiduiShu, so "3" shows "3人" while a missing value, "0" or "-2" shows "0人".
                    int dengdaishu = 0;
                    if(StringUtils.isNotNull(meiFaVO.paiduiShu)){
                    	int shu = Integer.valueOf(meiFaVO.paiduiShu);
                    	if(shu > 0){
                    		dengdaishu = shu;
                    	}
                    }
                    waitnumber.setText(dengdaishu + "人");
                    // The merchant picture from the Intent is loaded into the title image; only
                    // the completion callback does anything, and it swaps in a watermarked copy.
                    AsynImageLoader.showImageAsyn(titleimage, merchantImage, options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							// 显示水印
							ImageView img = titleimage;
							// The watermark is decoded from resources on every completed load and
							// handed to createBitmap together with the downloaded bitmap.
							Bitmap newbp = BitmapFactory.decodeResource(getResources(),R.drawable.ic_shuiyin);
							Bitmap bitmap = createBitmap(loadedImage, newbp, null);
							// createBitmap returns null only when loadedImage is null, and then
							// the image the loader already set stays in place.
							if(bitmap != null){
								titleimage.setImageBitmap(bitmap);
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					}, R.drawable.no_logo);
                    // The avatar is requested only when the stylist has an avatar URL; otherwise
                    // the avatar view keeps whatever its layout gives it.
                    if(meiFaVO.avatar != null){
                    	AsynImageLoader.showImageAsyn(touxiang, meiFaVO.avatar, options, animateFirstListener, R.drawable.no_logo);
                    }
                    // The gallery is shown only when there is at least one image; with none it
                    // keeps its layout visibility.
                    if(meiFaVO.imgSrc != null && meiFaVO.imgSrc.size() > 0){
                    	workshowlistview.setVisibility(View.VISIBLE);
                    	// The adapter is created on the first successful load and reused
                    	// afterwards, so a reload replaces its list instead of building a new
                    	// adapter.
                    	if(zuopinAdapter == null){
                    		zuopinAdapter = new ZaoxingshiZuopinAdapter(ZaoXingShiDetailActivity.this, workshowlistview, meiFaVO.imgSrc, options, animateFirstListener);
                    		workshowlistview.setAdapter(zuopinAdapter);
                    	}else{
                    		// Assigning vos directly changes the adapter's data, and
                    		// notifyDataSetChanged below makes the gallery redraw from it.
                    		zuopinAdapter.vos = meiFaVO.imgSrc;
                    	}
                    	zuopinAdapter.notifyDataSetChanged();
                    }
                    // The comment list is never filled here; the placeholder text is shown and the
                    // list is hidden every time.
                    nocoment.setVisibility(View.VISIBLE);
                    commentlistview.setVisibility(View.GONE);
                    nocoment.setText("暂无评论");
                }
            	// A second UNLOCK_CLICK follows 10 ms later, after the first one sent at the top
            	// of handleMessage.
            	unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
                break;
            // Code 200 means an empty reply or one that did not parse into a stylist; the loading
            // bar is replaced by the content area and a service-error toast appears.
            case 200:
                findViewById(R.id.loadingbar).setVisibility(View.GONE);
                findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
                Toast.makeText(ZaoXingShiDetailActivity.this, "商户端异常，暂不提供服务", Toast.LENGTH_SHORT).show();
                break;
            // Code 300 comes from a Volley error or an exception while building a request; it
            // clears the loading state and shows a network toast.
            case 300:
                findViewById(R.id.loadingbar).setVisibility(View.GONE);
                findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
                Toast.makeText(ZaoXingShiDetailActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
                break;
            // Code 400 means a number was taken; with beforeYou "3" the first text is shown (fewer
            // than 5 ahead), with "5" or more the SMS-notice text is shown.
            case 400:{
            	if(reservation != null && reservation.beforeYou != null){
                    if(Integer.parseInt(reservation.beforeYou) < 5){
                    	mydialog("恭喜，取号成功！在你前面排队的不多于5位，为了避免排队号码过期，请抓紧时间前往商家。");
                    }else{
                    	mydialog("恭喜，取号成功！当你的排号前还剩5位时，我们会用短信通知到你，继续享受你的免排队时间吧。");
                    }
            	}
                break;
            }
            // Codes 500 to 900 each show only a fixed dialog; getNumber's reply handling sends
            // 600, 700, 800 and 900.
            case 500:
                mydialog("亲，该商户暂不支持普通取号哦");
                break;
            case 600:
                mydialog("亲，当前商家已离线。");
                break;
            case 700:
                mydialog("您没有更多的号币了..");
                break;
            case 800:
                mydialog("您已经取过号了，请不要重复取号哦");
                break;
            case 900:
                mydialog("取号不成功，请您重新取号");
                break;
            }
      }
    };
    
	/**
	 * Shows a titled alert with the given message and one confirm button whose click listener is
	 * empty.
	 */
	public void mydialog(String response){
		final MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("温馨提示").setMsg(response).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	 dialog.show();
	}
	
	public ZaoXingShiDetailActivity(){
		
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zaoxingshi_detail_layout);
        super.onCreate(savedInstanceState);
        
        // One queue per activity, built on the application context; onStop cancels its tagged
        // requests and onDestroy stops it.
        mVolleyQueue = Volley.newRequestQueue(getApplicationContext());
        // All of these values come from the launching Intent, and any of them is null when the
        // caller did not put that extra.
        zaoxingshiid = getIntent().getStringExtra("id");
        prefix = getIntent().getStringExtra("prefix");
        merchantImage = getIntent().getStringExtra("merchantImage");
        merchantName = getIntent().getStringExtra("merchantName");
        merchantId = getIntent().getStringExtra("merchantId");
        openTime = getIntent().getStringExtra("openTime");
        closeTime = getIntent().getStringExtra("closeTime");
        // The back button uses the goBack helper, which receives this activity and its class name.
        btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
        findViewById();
        setOnClickListenner();
        // The loading bar is shown first; each result branch later hides it and shows serverdata,
        // and onRestart relies on it still being visible to know that the load has not finished.
        findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
        findViewById(R.id.serverdata).setVisibility(View.GONE);
        // The detail request is sent once here; its result arrives through mainHandler.
        getLiFaShiMerchantDetail();
       
    }
    /**
     * Overloads Activity.findViewById(int) with no parameters and must run after setContentView,
     * because before that every lookup returns null.
     */
    public void findViewById(){
        touxiang = (CircularImage) findViewById(R.id.zaoxinshi_merchant_ig_touxiang);
        //名字通过详情获取
        maxnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_lastnum);
        nextnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_nextnum);
        waitnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_waitnum);
        workyear = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_zlnum);
        goodfor = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_sctext);
        jianjie= (TextView) findViewById(R.id.zaoxingshi_merchant_tv_jjtext);
        commentclick= (ImageView) findViewById(R.id.zaoxinshi_merchant_ig_commentclick);
        merchanttitle = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_title);
        workshowlistview = (HorizontalListView) findViewById(R.id.zaoxinshi_menchant_horizon_listview);
        // Tapping a work image opens the full-screen pager at that image.
        workshowlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The tap is ignored when no detail is loaded, the list is null or empty, or the
            	// position is past the last URL; for example, position 3 with 3 images returns.
            	if(meiFaVO == null || meiFaVO.imgSrc == null || (meiFaVO.imgSrc != null && meiFaVO.imgSrc.isEmpty()) || position > meiFaVO.imgSrc.size() - 1){
                    //没有图的情况
                    return;
                }else{
                    int length = meiFaVO.imgSrc.size();
                    // The list is copied into an array because the pager receives the URLs as a
                    // String[] extra.
                    String[] imgs = new String[length];
                    for(int i = 0; i < length; i++){
                        imgs[i] = meiFaVO.imgSrc.get(i);
                    }
                    imageBrower(position, imgs);
                }
            }

        });
        getnumber = (Button) findViewById(R.id.zaoxinshi_merchangt_ll_GetNumber);
        name = (TextView) findViewById(R.id.lifashi_merchant_tv_zaoxingshiname);
        commentlistview = (ListView) findViewById(R.id.zaoxinshi_merchant_lv_comment);
        nocoment = (TextView) findViewById(R.id.zaoxinshi_merchant_tv_nocomment);
        titleimage = (ImageView) findViewById(R.id.zaoxinshi_merchant_ig_image);
    }
    
    /**
     * The pager is started with two extras, image_urls and image_index, which hold the URLs and
     * the position of the image to open first.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
    
    /**
     * Both views use this activity as their listener, so their clicks go to onClick below.
     */
    public void setOnClickListenner(){
        commentclick.setOnClickListener(this);
        getnumber.setOnClickListener(this);
    }

    /**
     * Each branch ends with an UNLOCK_CLICK posted 1 ms later, so isClick stays set only until
     * unlockHandler receives it.
     */
    @Override
    public void onClick(View v) {
    	// The first tap sets isClick and goes on; any tap while it is still set is dropped, which
    	// blocks a second get-number request from a double tap.
    	if (!isClick) {
			isClick = true;
		} else {
			return;
		}
        switch (v.getId()) {
            case R.id.zaoxinshi_merchangt_ll_GetNumber:{
                // Before the detail has loaded there is no queue data, so the tap does nothing.
                if(meiFaVO == null || meiFaVO.pList == null){
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                    return;
                }
                // A disabled queue shows a "too busy" dialog with the stylist's name instead of
                // sending a request.
                if(!meiFaVO.pList.enable) {
                    mydialog("亲，"+meiFaVO.name+"现在太忙了，请稍等下");
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                    return;
                }
                AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
                boolean flag = QHClientApplication.getInstance().isLogined;
                // A number is taken only when the application reports a login and an account
                // object exists; otherwise the login screen opens.
                if (flag && info != null){
                	if(StringUtils.isNull(info.getPhone())){
                		Toast.makeText(this, "亲，请先绑定手机号", Toast.LENGTH_SHORT).show();
                		Intent intentLogin = new Intent(this, UpdatePhoneActivity.class);
                		// FLAG_ACTIVITY_CLEAR_TOP reuses an UpdatePhoneActivity already in the
                		// back stack and closes the activities above it.
                		intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                		startActivity(intentLogin);
                		return ;
                		
                	}else{
                		//已登陆，直接取号
                		boolean istime = checkYingyeshijian(openTime, closeTime);
                		// Outside opening hours, or when either time is missing, only the dialog
                		// is shown and no request is sent.
                		if(!istime){
                			mydialog("亲，还未到营业时间哦。");
                            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                            return;
                		}
                		// The number request goes out with the queue prefix from the Intent; its
                		// result arrives later through mainHandler.
                		getNumber(prefix);
                        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                        return;
                	}
                }else{
                    //未登陆
                    Intent intentLogin = new Intent();
                    // The login screen is started without flags, so this activity stays underneath
                    // it.
                    intentLogin.setClass(ZaoXingShiDetailActivity.this, LoginActivity.class);
                    startActivity(intentLogin);
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                    return;
                }
            }
            // The comment icon does no more than release the click guard, whether or not the
            // detail has loaded.
            case R.id.zaoxinshi_merchant_ig_commentclick:{
                if(meiFaVO ==  null){
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                    return;
                }
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                return;
            }
            // Any other view that uses this listener just releases the click guard.
            default:
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
                return;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events unconsumed, so the views handle them as usual.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onResume() {
        // ShareSDK is initialised every time the screen resumes, and onDestroy stops it.
        ShareSDK.initSDK(this);
        super.onResume();
        // A TCAgent event with the fixed label is recorded on each resume.
        TCAgent.onEvent(this, "造型师");
    }
    
    /**
     * Loads one stylist by fxsid; it either handles the no-network case directly or queues a GET
     * whose result becomes code 100, 200 or 300 in mainHandler.
     */
    private void getLiFaShiMerchantDetail(){
    	  try {
          	// The stylist id goes into the query string as it is, so a null id from the Intent
          	// becomes the text "null" in the URL.
          	String url = QuhaoConstant.HTTP_URL +"meifa/findOneFaxingshi?fxsid="+zaoxingshiid;
              // With no network the toast appears and the loading bar is replaced by the content
              // area right away, without a request or a handler code.
              if(!ActivityUtil.isNetWorkAvailable(getApplicationContext())){
                  Toast.makeText(getApplicationContext(), R.string.network_error_info,Toast.LENGTH_SHORT).show();
                  unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
                  findViewById(R.id.loadingbar).setVisibility(View.GONE);
                  findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
              }else {
                  StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
    
                      @Override
                      public void onResponse(String response) {
                          // An empty reply sends code 200, as does a reply that ParseJson cannot
                          // turn into a stylist.
                          if(StringUtils.isNotNull(response)){
                              Log.e(LOGTAG, response);
                              // meiFaVO is assigned before the code is sent, so case 100 reads the
                              // newly parsed object.
                              meiFaVO = ParseJson.getMeiFaVO(response);
                              if(meiFaVO != null){
                                  mainHandler.sendEmptyMessage(100);
                                  
                              }else{
                                  mainHandler.sendEmptyMessage(200);
                              }
                          }else{
                              // This branch also posts a delayed unlock, in addition to the one
                              // mainHandler sends for code 200.
                              mainHandler.sendEmptyMessage(200);
                              unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
                          }
                      }
                  }, new Response.ErrorListener() {
    
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          if (error instanceof NetworkError) {
                               
                          } else if (error instanceof ClientError) {
                               
                          } else if (error instanceof ServerError) {
                               
                          } else if (error instanceof AuthFailureError) {
                               
                          } else if (error instanceof ParseError) {
                               
                          }  else if (error instanceof NoConnectionError) {
                               
                          } else if (error instanceof TimeoutError) {
                               
                          }
                          // Every error type ends in the same code 300; the empty instanceof
                          // branches do not change what happens.
                          mainHandler.sendEmptyMessage(300);
                          unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
                      }
                  }){
                      @Override
                      public Map<String, String> getHeaders() throws AuthFailureError {
                          // Volley's base getHeaders returns an empty immutable map, so it is
                          // replaced with a HashMap before the user-agent is added; putting into
                          // the empty map would throw.
                          Map<String, String> headers = super.getHeaders();
    
                          if (headers == null|| headers.isEmpty()){
                              headers = new HashMap<String, String>();
                          }
                          headers.put("user-agent","QuhaoAndroid");
    
                          return headers;
                      }
    
                  };
                  // The timeout starts at 30 s with one retry; the backoff multiplier 1.0 adds
                  // 30000 × 1.0, so the retry waits up to 60 s.
                  stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                  // With caching off, every load goes to the server instead of being answered from
                  // Volley's cache.
                  stringRequest.setShouldCache(false);
                  // The tag lets onStop cancel this request if the screen stops before the reply
                  // arrives.
                  stringRequest.setTag(LOGTAG);
    
                  mVolleyQueue.add(stringRequest);
              }
          } catch (Exception e) {
              mainHandler.sendEmptyMessage(300);
              unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
          }
    }
    
    /**
     * Requests a queue number for the signed-in account at this merchant and stylist, then turns
     * the text reply into a code for mainHandler.
     */
    private void getNumber(String prefix){
    	try {
    		AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
            // The account id, merchant id, stylist id and prefix are joined into the query string
            // without encoding.
            String url = QuhaoConstant.HTTP_URL +"meifa/nahao?accountId="+info.getAccountId()+"&mid="+merchantId+"&fxsid="+zaoxingshiid+"&prefix="+prefix;
             if(!ActivityUtil.isNetWorkAvailable(getApplicationContext())){
                 Toast.makeText(getApplicationContext(), R.string.network_error_info,Toast.LENGTH_SHORT).show();
                 unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
             }else {
                 StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
     
                     @Override
                     public void onResponse(String response) {
                    	 Log.e(LOGTAG, response);
                         // An empty reply or the literal "false" in any letter case becomes code
                         // 900, a request to take the number again.
                         if(StringUtils.isNotNull(response) && !"false".equalsIgnoreCase(response)){
                        	 // A plain "OFFLINE" reply is checked before JSON parsing and becomes
                        	 // code 600.
                        	 if("OFFLINE".equals(response)){
                        		 mainHandler.sendEmptyMessage(600);
                               	 return;
                        	 }
                        	 // The parsed reservation is kept in the field so that case 400 can
                        	 // read beforeYou when it shows the success dialog.
                        	 reservation = ParseJson.getReservation(response);
                             // tipValue chooses the result: NO_MORE_JIFEN gives 700, ALREADY_HAVE
                             // gives 800, OFFLINE gives 600, and any other value, null included,
                             // counts as success and gives 400.
                             if("NO_MORE_JIFEN".equalsIgnoreCase(reservation.tipValue)){
                                 //没有更多的积分
                                 mainHandler.sendEmptyMessage(700);
                             }else if("ALREADY_HAVE".equalsIgnoreCase(reservation.tipValue)){
                                 //已经有了预约号码
                                 mainHandler.sendEmptyMessage(800);
                             }else if("OFFLINE".equals(reservation.tipValue)){
                            	 mainHandler.sendEmptyMessage(600);
                               	 return;
                             }else{
                                 mainHandler.sendEmptyMessage(400);
                             }
                         }else{
                             mainHandler.sendEmptyMessage(900);
                         }
                     }
                 }, new Response.ErrorListener() {
     
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         if (error instanceof NetworkError) {
                              
                         } else if (error instanceof ClientError) {
                              
                         } else if (error instanceof ServerError) {
                              
                         } else if (error instanceof AuthFailureError) {
                              
                         } else if (error instanceof ParseError) {
                              
                         }  else if (error instanceof NoConnectionError) {
                              
                         } else if (error instanceof TimeoutError) {
                              
                         }
                         // As for the detail request, every error type gives code 300 plus a
                         // delayed unlock.
                         mainHandler.sendEmptyMessage(300);
                         unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
                     }
                 }){
                     @Override
                     public Map<String, String> getHeaders() throws AuthFailureError {
                         Map<String, String> headers = super.getHeaders();
     
                         if (headers == null|| headers.isEmpty()){
                             headers = new HashMap<String, String>();
                         }
                         headers.put("user-agent","QuhaoAndroid");
     
                         return headers;
                     }
     
                 };
                 // Uses the same 30 s timeout, single retry and no-cache settings as the detail
                 // request.
                 stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                 stringRequest.setShouldCache(false);
                 stringRequest.setTag(LOGTAG);
     
                 mVolleyQueue.add(stringRequest);
             }
         } catch (Exception e) {
             mainHandler.sendEmptyMessage(300);
             unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
         }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged LOGTAG, so no stopped screen receives a reply; onRestart
        // sends the detail load again when needed.
        mVolleyQueue.cancelAll(LOGTAG);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // A detail load cancelled in onStop is issued again when the screen comes back.
        if(findViewById(R.id.loadingbar).getVisibility() == View.VISIBLE){
            getLiFaShiMerchantDetail();
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with initSDK in onResume.
        ShareSDK.stopSDK(this);
        // Stopping the queue ends its dispatcher threads; it is not used again after this.
        mVolleyQueue.stop();
        super.onDestroy();
    }
    /**
     * Returns true only when the current time lies between the opening hour and the closing hour;
     * minutes in either string are dropped, so "9:30" is treated as 9:00.
     */
    private boolean checkYingyeshijian(final String openTime, final String closeTime){
    	// A null or empty open or close time fails this test and returns false, which onClick
    	// shows as the not-yet-open dialog.
    	if(!(StringUtils.isNull(openTime)) && !(StringUtils.isNull(closeTime))){
    		
    		Calendar cal = Calendar.getInstance();
    		int openHour = 25;
    		if(StringUtils.isNotNull(openTime)){
    			// The hour is the text before the first colon, so "21:00" gives 21 and "9:30"
    			// gives 9.
    			openHour = Integer.valueOf(openTime.substring(0, openTime.indexOf(":")));
    		}
    		int closeHour = 23;
    		if(StringUtils.isNotNull(closeTime)){
    			closeHour = Integer.valueOf(closeTime.substring(0, closeTime.indexOf(":")));
    		}
    		// Each bound is today's date at the parsed hour and minute 0, with the seconds kept
    		// from the moment it was created.
    		Calendar openCal = Calendar.getInstance();
    		openCal.set(Calendar.HOUR_OF_DAY, openHour);
    		openCal.set(Calendar.MINUTE, 0);
    		Calendar closeCal = Calendar.getInstance();
    		closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
    		closeCal.set(Calendar.MINUTE, 0);
    		//如果营业到凌晨
    		if(closeHour >= 0 && closeHour <= 4){
    			// A closing hour of 0–4 is taken as the early morning of the next day. Example:
    			// open "10:00" and close "2:00" makes the window today 10:00 to tomorrow 02:00, so
    			// 23:30 returns true.
    			// Before today's closing hour, the window started at yesterday's opening hour.
    			if(openHour > closeHour && cal.before(closeCal)){
    				openCal.add(Calendar.DATE, -1);
    			}else{
    				closeCal.add(Calendar.DATE, 1);
    			}
    		}
    		// Both comparisons are strict; for example, with open "9:00" and close "21:00", 20:59
    		// returns true and 21:05 returns false. With open 10 and close 2 at 01:00, openCal
    		// moves to yesterday 10:00, so the result is true.
    		if(cal.after(openCal) && cal.before(closeCal)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Copies src into a new ARGB_8888 bitmap of the same size, draws the watermark near the
     * bottom-right corner and, when title is not null, draws it as red wrapped text; it returns
     * null when src is null.
     */
    public static Bitmap createBitmap( Bitmap src, Bitmap watermark,
            String title ) {
        if( src == null ) {
            return null;
        }

        // The source width sets the watermark scale and the wrapping width of the title.
        int w = src.getWidth();
        int h = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );// 创建一个新的和SRC长度宽度一样的位图

        // The canvas draws into newb, so src itself is not changed.
        Canvas cv = new Canvas( newb );
        // draw src into
        cv.drawBitmap( src, 0, 0, null );// 在 0，0坐标开始画入src
        Paint paint = new Paint();
        // draw watermark into
        if( watermark != null ) {
            // The watermark is passed to ImageUtil.comp with one sixth of the source width, so a
            // 600-pixel-wide image passes 100.
            Bitmap bbb = ImageUtil.comp( watermark, w / 6 );
            int ww = bbb.getWidth();
            int wh = bbb.getHeight();
            // The offset is +5 instead of −5, so the watermark is shifted 5 pixels past the right
            // and bottom edges; a 100×40 mark on a 600×600 image is drawn at (505, 565).
            cv.drawBitmap( bbb, w - ww + 5, h - wh + 5, paint );// 在src的右下角画入水印
        }

        // draw text into
        if( title != null ) {
            // The caller in this file passes a null title, so this text branch is not reached from
            // this activity.
            Typeface font = Typeface.create( "宋体", Typeface.BOLD );
            TextPaint textPaint = new TextPaint();
            textPaint.setColor( Color.RED );
            textPaint.setTypeface( font );
            textPaint.setTextSize( 22F );
            // StaticLayout wraps the title to the bitmap width and draws from the top-left corner
            // at 22 pixels, with line spacing 1.0 and no extra spacing.
            StaticLayout layout = new StaticLayout( title, textPaint, w,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true );
            layout.draw( cv );

        }

        // save
        cv.save( Canvas.ALL_SAVE_FLAG );// 保存
        cv.restore();
        return newb;
    } 
    
}
