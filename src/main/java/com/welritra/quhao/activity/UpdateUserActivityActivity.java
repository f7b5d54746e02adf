/*
 * Loads one user activity by its uaid with a Volley GET, fills an edit form from the parsed
 * result, lets the user change date, address, description, fee text, headcount limit, payment
 * switch and amount and public switch, then validates and posts the edit. The GET listener stores
 * the parsed object in userActivityVO and posts message 200 to userActivityDetailHandler, which
 * copies it into the views and reveals the form. mainHandler refreshes single fields after the
 * date picker or a returning screen, and both handlers release the click guard through
 * unlockHandler. The submit request reads the shared fields startTime, merchantId, isNeedZhifu and
 * isPublic when Volley builds its body. Both requests carry TAG, so onDestroy can cancel whatever
 * is still pending.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.util.DateUtils;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.LoadingDialog;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.wheel.DateTimePickerWheel;
import com.welritra.quhao.vo.UserActivityVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 修改用户活动
 * 
 */
public class UpdateUserActivityActivity extends QuhaoBaseActivity {
	/**
	 * Used as the Volley tag of both the detail GET and the edit POST, which is what onDestroy
	 * cancels by.
	 */
	private static final String TAG = UpdateUserActivityActivity.class.getName();
	/**
	 * Null until the detail response parses, and set back to null on an empty, "false" or failed
	 * response; most click branches check it before acting. Its huodongshuoming is replaced by the
	 * description screen's result and is what submit sends.
	 */
	private UserActivityVO userActivityVO;
	private TextView type;
	private TextView faqiren;
	private TextView dianhua;
	private Button btnFujin;
	private ImageView publicActivityImg;
	/**
	 * Forced to true in onCreate and never read from the server data; toggled by public_activity
	 * and sent as "gongkai".
	 */
	private boolean isPublic = true;
	private ImageView zhifuImg;
	private EditText zhifujine;
	/**
	 * Starts false, is overwritten from the server's zhifu flag, flips on each zhifu_img click,
	 * and when true makes the amount field mandatory on submit.
	 */
	private boolean isNeedZhifu = false;
	private TextView zhuti;
	private ImageView img;
	private EditText riqi;
	private EditText didian;
	private TextView shuoming;
	private EditText feiyong;
	private TextView cityEdit;
	private EditText renshu;
	private Button submit;
	private LinearLayout huodongshuomingLayout;//活动说明
	
	/**
	 * Read from the launching intent and used for the detail URL and the description screen; that
	 * screen's result may replace it, while the edit request sends userActivityVO.uaid instead.
	 */
	private String uaid = "";

	/**
	 * The launching intent, reused as the result intent that carries updateStatus back when the
	 * edit succeeds.
	 */
	private Intent intent;
	private LoadingDialog progressDialog;
	/**
	 * Holds the server's start time text after loading; submit replaces it with the millisecond
	 * value from Date.getTime() as a decimal string, and keeps its previous value if parsing
	 * fails.
	 */
	private String startTime;
	
	/**
	 * Shows no_logo while loading, for an empty URI and on failure, with disk caching on.
	 */
	private DisplayImageOptions options;
	private RequestQueue mVolleyQueue;
	
	/**
	 * Handles only message 200, which both GET listeners post once per request; it fills the form
	 * from userActivityVO or, when that is null, toasts and closes the screen.
	 */
	private Handler userActivityDetailHandler = new Handler(){
        public void handleMessage(Message msg) {
        	if(msg.what == 200){
        		super.handleMessage(msg);
        		if(userActivityVO != null){
        			// Only four type codes set a label; any other value leaves the layout's
        			// default text.
        			if(StringUtils.isNotNull(userActivityVO.type)){
        				if("jucan".equals(userActivityVO.type)){
        					type.setText("饭局聚餐");
        				}else if("huodong".equals(userActivityVO.type)){
        					type.setText("组织活动");
        				}else if("ktv".equals(userActivityVO.type)){
        					type.setText("K歌娱乐");
        				}else if("yundong".equals(userActivityVO.type)){
        					type.setText("户外运动");
        				}
        			}
        			
        			// Copies time, address and merchant id into fields so a submit without picking
        			// a new date or merchant still sends the loaded values.
        			startTime = userActivityVO.starttime;
        			merchantAddress = userActivityVO.address;
        			merchantId = userActivityVO.mid;
        			
        			// The picture loads with a fallback drawable chosen per type; an unknown type
        			// loads no image.
        			if("jucan".equals(userActivityVO.type)){
        				AsynImageLoader.showImageAsyn(img,userActivityVO.picture,options, animateFirstListener,R.drawable.img_jucan_big);
        			}else if("huodong".equals(userActivityVO.type)){
        				AsynImageLoader.showImageAsyn(img,userActivityVO.picture,options, animateFirstListener,R.drawable.img_zuzhi_big);
        			}else if("ktv".equals(userActivityVO.type)){
        				AsynImageLoader.showImageAsyn(img,userActivityVO.picture,options, animateFirstListener,R.drawable.img_kge_big);
        			}else if("yundong".equals(userActivityVO.type)){
        				AsynImageLoader.showImageAsyn(img,userActivityVO.picture,options, animateFirstListener,R.drawable.img_yundong_big);
        			}
        			
        			if(userActivityVO.list != null && !userActivityVO.list.isEmpty()){
        			}
        			faqiren.setText(userActivityVO.faqiren);
        			dianhua.setText(userActivityVO.zixun);
        			zhuti.setText(userActivityVO.title);
        			cityEdit.setText(userActivityVO.cityName);
        			
        			// The date field is filled only when starttime parses with "yyyy-MM-dd HH:mm";
        			// otherwise it stays empty and submit refuses with the date toast.
        			if(StringUtils.isNotNull(userActivityVO.starttime)){
        				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        				try {
							Date date = sdf.parse(userActivityVO.starttime);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
        					riqi.setText(userActivityVO.starttime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
        			}
        			didian.setText(userActivityVO.address);
    				//活动说明
        			if(StringUtils.isNotNull(userActivityVO.huodongshuoming)){
        				// Only the label changes here; the description text itself stays in
        				// userActivityVO and travels on submit.
        				shuoming.setText("已编辑,点击可继续编辑");
        			}
        			
        			//是否线上支付
        			isNeedZhifu = userActivityVO.zhifu;
        			if(isNeedZhifu){
        				zhifuImg.setImageResource(R.drawable.ic_switch_new_on);
        			}else{
        				zhifuImg.setImageResource(R.drawable.ic_switch_new_off);
        			}
        			//支付金额
        			if(userActivityVO.money > 0){
        				zhifujine.setText(String.valueOf(userActivityVO.money));
        			}else{
        				zhifujine.setText("");
        			}
        			feiyong.setText(userActivityVO.feiyongshuoming);
        			// A limit of 0 leaves the field empty with a hint, and an empty field is sent
        			// back as "0".
        			if(userActivityVO.renshulimit > 0){
        				renshu.setText(userActivityVO.renshulimit+"");
        			}else{
        				renshu.setHint("限定人数(不限可不填 )");
        			}
        			
        			//隐藏进度条
        			findViewById(R.id.loadingbar).setVisibility(View.GONE);
        			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
        		}else{
        			Toast.makeText(UpdateUserActivityActivity.this, "亲，网络异常！", Toast.LENGTH_SHORT).show();
        			finish();
        		}
        		
        		// Releases the click guard one second after the form is filled, so taps made while
        		// it was loading stay blocked.
        		unlockHandler.sendEmptyMessageDelayed(1000, 1000);
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.update_user_activity_layout);

		super.onCreate(savedInstanceState);
		
		

		// The queue belongs to this screen; onDestroy cancels its tagged requests and stops it.
		mVolleyQueue = Volley.newRequestQueue(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		intent = getIntent();
		this.uaid = intent.getStringExtra("uaid");
		
		btnBack.setOnClickListener(goBack(this));

		type = (TextView) findViewById(R.id.type);
		
		faqiren = (TextView) findViewById(R.id.faqiren);
		
		dianhua = (TextView) findViewById(R.id.dianhua);
		
		//活动公开开关
		publicActivityImg = (ImageView) findViewById(R.id.public_activity);
		publicActivityImg.setOnClickListener(this);
		// The public switch always starts on, whatever the loaded activity holds.
		isPublic = true;
		if(this.isPublic){
			publicActivityImg.setImageResource(R.drawable.ic_switch_new_on);
		}else{
			publicActivityImg.setImageResource(R.drawable.ic_switch_new_off);
		}
		
		zhifujine =  (EditText) findViewById(R.id.zhifujine);
		//线上支付
		this.zhifuImg = (ImageView) findViewById(R.id.zhifu_img);
		zhifuImg.setOnClickListener(this);
		// The payment switch shows off until the detail handler applies the server flag.
		this.isNeedZhifu = false;
		if(isNeedZhifu){
			zhifuImg.setImageResource(R.drawable.ic_switch_new_on);
		}else{
			zhifuImg.setImageResource(R.drawable.ic_switch_new_off);
		}

		// The account phone shows until the detail handler overwrites it with the activity's zixun
		// value.
		String phone = QHClientApplication.getInstance().getAccountInfo().getPhone();
		dianhua.setText(phone);
		
		zhuti = (TextView) findViewById(R.id.zhuti);
		img = (ImageView) findViewById(R.id.user_activity_img);
		riqi = (EditText) findViewById(R.id.riqi);
		riqi.setOnClickListener(this);
		didian = (EditText) findViewById(R.id.address);
		// Gaining focus only warns when the activity has a linked merchant id; it does not stop
		// editing.
		didian.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(userActivityVO != null){
						if(StringUtils.isNotNull(userActivityVO.mid)){
							Toast.makeText(UpdateUserActivityActivity.this, "亲，该活动已关联商户，请慎重修改地址！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		shuoming = (TextView) findViewById(R.id.instruction);
		// The label and its surrounding layout both open the description editor through onClick.
		shuoming.setOnClickListener(this);
		
		this.huodongshuomingLayout = (LinearLayout) findViewById(R.id.huodongshuoming_layout);
		this.huodongshuomingLayout.setOnClickListener(this);
		
		feiyong = (EditText) findViewById(R.id.fee);
		renshu = (EditText) findViewById(R.id.renshu);

		cityEdit = (TextView) findViewById(R.id.city);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		btnFujin = (Button) findViewById(R.id.btn_fujin);
		btnFujin.setOnClickListener(this);
		
		// The loading bar stays up until userActivityDetailHandler handles the response.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getData();
	}
	
	/**
	 * Builds the detail GET for the current uaid; both outcomes end by posting message 200 to
	 * userActivityDetailHandler, which decides whether to fill the form or close.
	 */
	private void getData() {
		// uaid is appended to the query string without URL encoding.
		String url = QuhaoConstant.HTTP_URL+"useractivity/attendDetails?uaid="+uaid;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, 
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body or the literal "false" leaves userActivityVO null, so the detail
				// handler shows the network toast and closes the screen.
				if(!TextUtils.isEmpty(response) && !"false".equals(response)){
					userActivityVO = ParseJson.getUserActivityDetail(response);
				}else{
					userActivityVO = null;
				}
				// The second message makes mainHandler re-apply a picked date, which is still null
				// on first load, and release the click guard.
				userActivityDetailHandler.obtainMessage(200, null).sendToTarget();
				mainHandler.obtainMessage(200, response).sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//If there is a network error
				if(error instanceof NetworkError) {
				} else if(error instanceof ClientError) {
				} else if(error instanceof ServerError) {
				} else if(error instanceof AuthFailureError) {
				} else if(error instanceof ParseError) {
				} else if(error instanceof NoConnectionError) {
				} else if(error instanceof TimeoutError) {
				}
				// Every error type ends the same way: a null object, so the detail handler toasts
				// and finishes.
				userActivityVO = null;
				userActivityDetailHandler.obtainMessage(200, null).sendToTarget();
			}
		}) { 
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError { 
				// Volley's default headers map is an immutable empty map, so it is replaced with a
				// HashMap before the user-agent is added.
				Map<String, String>  headers = super.getHeaders();
				if (headers == null || headers.isEmpty()) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}
		};
		//Set the timeout period and retry
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
		// No caching, so each opening of the screen fetches the current server state.
		stringRequest.setShouldCache(false);
		// The tag lets onDestroy cancel this request together with the edit request, because both
		// use TAG.
		stringRequest.setTag(TAG);
		mVolleyQueue.add(stringRequest);
	}
	

	/**
	 * riqiStr is the text from the picker's save button; merchantAddress and merchantId come from
	 * the loaded data or the nearby-merchant result.
	 */
	private String riqiStr,merchantAddress,merchantId;
	/**
	 * Message 200 re-applies a picked date, 203 writes a picked merchant address, and 204 marks
	 * the description as edited; every message then releases the click guard.
	 */
	private Handler mainHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 200){
            	if(StringUtils.isNotNull(riqiStr)){
    				riqi.setText(riqiStr);
    			}
            }else if(msg.what == 203){//商户地址
            	didian.setText(merchantAddress);
            }else if(msg.what == 204){//活动说明
    			// Reached only from the description result, which can only be requested while
    			// userActivityVO is non-null.
    			if(StringUtils.isNotNull(userActivityVO.huodongshuoming)){
    				shuoming.setText("已编辑,点击可继续编辑");
    			}
            }
            unlockHandler.sendEmptyMessage(1000);
        }
	};

	/**
	 * Request code for the description screen; its result carries uaid and huodongshuoming.
	 */
	public static final int TO_CREATE_USERACTIVITY_DESC = 124;//新建用户活动的说明界面
	/**
	 * Request code for the nearby-merchant list; its result carries merchantAddress and
	 * merchantId.
	 */
	private static final int FUJIN = 4;// 周围商家
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked merchant replaces both the address and the merchant id that submit sends as
        // "mid".
        if (resultCode == RESULT_OK && requestCode == FUJIN) {//周围商家
        	merchantAddress = data.getStringExtra("merchantAddress");
    		merchantId = data.getStringExtra("merchantId");
        	mainHandler.sendEmptyMessage(203);
        }else if (resultCode == RESULT_OK && requestCode == TO_CREATE_USERACTIVITY_DESC) {//新建用户活动的说明界面
        	// Both values come from the description screen; the text is kept on userActivityVO
        	// because submit reads and validates it there.
        	uaid = data.getStringExtra("uaid");
        	userActivityVO.huodongshuoming = data.getStringExtra("huodongshuoming");
        	mainHandler.sendEmptyMessage(204);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Kept in a field so the save button's listener can read the chosen time from it.
	 */
	private DateTimePickerWheel wheelMain;
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only one click is handled at a time: the first sets isClick, and later ones are ignored
	 * until a branch posts 1000 to unlockHandler.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(!isClick){
			isClick = true;
			
			switch (v.getId()) {
			case R.id.btn_fujin://附近商家
				unlockHandler.sendEmptyMessage(1000);
				if(userActivityVO !=null){
					Intent intentFujin = new Intent(this, FujinMerchantListActivity.class);
					startActivityForResult(intentFujin,FUJIN);
				}
				break;
			// Opens a wheel limited to the years from today through today plus 14 days, starting
			// at the field's time, or now when that is missing or earlier.
			case R.id.riqi:// 日期
				unlockHandler.sendEmptyMessage(1000);
				if(userActivityVO !=null){
					LayoutInflater inflater = LayoutInflater.from(this);
					final View timepickerview = inflater.inflate(R.layout.timepicker,
							null);
					ScreenInfo screenInfo = new ScreenInfo(this);
					wheelMain = new DateTimePickerWheel(timepickerview,true);
					wheelMain.screenheight = screenInfo.getHeight();
					String time = riqi.getText().toString().trim();
					Calendar calendar = Calendar.getInstance();
					Calendar startDate = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();
					// 设置日期跨度：end - start。例如下面设置是14天
					endDate.add(Calendar.DAY_OF_YEAR, 14);
					// Late in December, adding 14 days reaches the next year, so START_YEAR and
					// END_YEAR differ by one.
					DateTimePickerWheel.setSTART_YEAR(startDate.get(Calendar.YEAR));
					DateTimePickerWheel.setEND_YEAR(endDate.get(Calendar.YEAR));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// Text that does not match the pattern leaves calendar at now.
					if(DateUtils.isDate(time, "yyyy-MM-dd HH:mm")){
						try {
							calendar.setTime(sdf.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					
					//如果当前时间比（默认为空时）设置时间要大，则设置当前前为默认时间
					if(calendar.before(Calendar.getInstance())){
						calendar =  Calendar.getInstance();
					}
					
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so this value is passed to the wheel without
					// adding one.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int min = calendar.get(Calendar.MINUTE);
					
					wheelMain.initDateTimePicker(year,month,day,hour,min);
					
					
					MyAlertDialog dialog = new MyAlertDialog(this)
					.builder().setView(timepickerview).setNegativeButton("取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					dialog.setPositiveButton("保存", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An unparsable or past pick is replaced with the current time
							// formatted the same way; message 200 then writes riqiStr into the
							// date field.
							riqiStr = wheelMain.getTime();
							if(StringUtils.isNotNull(riqiStr)){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Date riqi;
								try {
									riqi = sdf.parse(riqiStr);
								} catch (ParseException e) {
									riqi = new Date();
								}
								if(riqi.before(new Date())){
									riqi = new Date();
									riqiStr = sdf.format(riqi);
								}
								
							}
							mainHandler.sendEmptyMessage(200);
						}
					});
					dialog.show();
				}
				break;
			// Checks run in a fixed order and stop at the first failure, which toasts and releases
			// the click guard; the request is built only when every check passes.
			case R.id.submit:// 提交
				if(userActivityVO == null){
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				if(StringUtils.isNull(riqi.getText().toString().trim())	){
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(this, "亲，活动日期要填写哦", Toast.LENGTH_SHORT).show();
					break;
				}
				if(StringUtils.isNull(didian.getText().toString().trim())){
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(this, "亲，活动地点要填写哦", Toast.LENGTH_SHORT).show();
					break;
				}
				// The description is checked on userActivityVO, because the screen only shows a
				// marker label for it.
				if(StringUtils.isNull(userActivityVO.huodongshuoming)){
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(this, "亲，活动说明要填写哦", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(StringUtils.isNotNull(renshu.getText().toString().trim())){
					// Only digits pass: "12" is accepted, while "-1" and "1.5" are rejected.
					Pattern pattern=Pattern.compile("[0-9]*"); 
					   if(!pattern.matcher(renshu.getText().toString().trim()).matches()){ 
						   Toast.makeText(this, "亲，人数限制必须是数字。", Toast.LENGTH_SHORT).show();   
						   unlockHandler.sendEmptyMessage(1000);
						   break;
					   }
				}
				
				
				if(this.isNeedZhifu){//如果需要线上支付
					if(StringUtils.isNull(zhifujine.getText().toString().trim())){
						Toast.makeText(this, "亲，若是需要支付，在线支付金额要填写哦", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessage(1000);
						break;
					}
				}
				
				if(StringUtils.isNotNull(zhifujine.getText().toString().trim())){
					// Digits with at most one dot pass: "12.5" and ".5" are accepted, "1.2.3" and
					// "1,5" are rejected.
					Pattern pattern=Pattern.compile("[0-9]*\\.?[0-9]*"); 
					   if(!pattern.matcher(zhifujine.getText().toString().trim()).matches()){ 
						   Toast.makeText(this, "亲，在线支付金额必须是数值。", Toast.LENGTH_SHORT).show();   
						   unlockHandler.sendEmptyMessage(1000);
						   break;
					   }
				}
				
				String temp ;
				// The picked time wins over the loaded one, and either is turned into milliseconds
				// for the "starttime" parameter.
				if(StringUtils.isNull(riqiStr)){
					temp = userActivityVO.starttime;
				}else{
					temp = riqiStr;
				}
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date parse3;
				try {
					parse3 = sdf3.parse(temp);
					startTime = parse3.getTime()+"";
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// One non-cancelable loading dialog is created on first submit and reused; both
				// listeners dismiss it.
				if(progressDialog==null){
					progressDialog = new LoadingDialog(this);
					progressDialog.setCancelable(false);
				}
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				
				String url = QuhaoConstant.HTTP_URL+"useractivity/edit";
				StringRequest stringRequest = new StringRequest(Request.Method.POST,url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						
						progressDialog.dismiss();
						UpdateUserActivityActivity.this.unlockHandler.sendEmptyMessage(1000);
						// Success means a non-empty body other than "false"; the screen then
						// returns RESULT_OK with updateStatus and closes, while failure keeps the
						// form for another try.
						if(StringUtils.isNotNull(response)	&& !"false".equals(response)){
							ParseJson.getUserActivity(response);
							Toast.makeText(UpdateUserActivityActivity.this, "亲，修改活动成功！", Toast.LENGTH_SHORT).show();
							
							intent.putExtra("updateStatus","success");//表示更新成功 
		    				setResult(RESULT_OK, intent);
							
							finish();
						}else{
							Toast.makeText(UpdateUserActivityActivity.this, "亲，修改活动失败，请重新提交", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//If there is a network error
						if(error instanceof NetworkError) {
						} else if(error instanceof ClientError) {
						} else if(error instanceof ServerError) {
						} else if(error instanceof AuthFailureError) {
						} else if(error instanceof ParseError) {
						} else if(error instanceof NoConnectionError) {
						} else if(error instanceof TimeoutError) {
						}
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						UpdateUserActivityActivity.this.unlockHandler.sendEmptyMessage(1000);
						Toast.makeText(UpdateUserActivityActivity.this, "亲，修改活动失败，请重新提交", Toast.LENGTH_SHORT).show();
					}
				}) { 
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError { 
						Map<String, String>  headers = super.getHeaders();
						if (headers == null || headers.isEmpty()) {
							headers = new HashMap<String, String>();
						}
						headers.put("user-agent", "QuhaoAndroid");
						return headers;
					}
					
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("uaid", userActivityVO.uaid);
						params.put("starttime", startTime);
						params.put("address", didian.getText().toString().trim());
						params.put("huodongshuoming", userActivityVO.huodongshuoming);
						
						// Empty fee, limit and amount fields are sent as "0" instead of being left
						// out.
						if(StringUtils.isNotNull(feiyong.getText().toString().trim())){
							params.put("feiyongshuoming", feiyong.getText().toString().trim());
						}else{
							params.put("feiyongshuoming", "0");
						}
						if(StringUtils.isNotNull(renshu.getText().toString().trim())){
							params.put("renshulimit", renshu.getText().toString().trim());
						}else{
							params.put("renshulimit", "0");
						}
						params.put("zhifu", String.valueOf(isNeedZhifu));
						if(StringUtils.isNotNull(zhifujine.getText().toString().trim())){
							params.put("money", zhifujine.getText().toString().trim());
						}else{
							params.put("money", "0");
						}
						params.put("gongkai", String.valueOf(isPublic));
						// merchantId is the loaded mid unless a nearby merchant was picked since.
						params.put("mid", merchantId);
						return params;
					}
				};
				//Set the timeout period and retry
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
				stringRequest.setShouldCache(false);
				stringRequest.setTag(TAG);
				mVolleyQueue.add(stringRequest);
				
				break;
			case R.id.instruction: //活动说明
				if(userActivityVO == null){
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				Intent intentDesc = new Intent(UpdateUserActivityActivity.this,CreateUserActivityDescActivity.class);
				intentDesc.putExtra("uaid", uaid);
				intentDesc.putExtra("huodongshuoming", userActivityVO.huodongshuoming);
				startActivityForResult(intentDesc, TO_CREATE_USERACTIVITY_DESC);
				unlockHandler.sendEmptyMessage(1000);
				break;
			// Same action as the instruction label, so either view opens the description editor
			// with the current text.
			case R.id.huodongshuoming_layout: //活动说明
				if(userActivityVO == null){
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				Intent intentDesc2 = new Intent(UpdateUserActivityActivity.this,CreateUserActivityDescActivity.class);
				intentDesc2.putExtra("uaid", uaid);
				intentDesc2.putExtra("huodongshuoming", userActivityVO.huodongshuoming);
				startActivityForResult(intentDesc2, TO_CREATE_USERACTIVITY_DESC);
				unlockHandler.sendEmptyMessage(1000);
				break;
			// Toggling works even before data loads; the detail handler then overwrites it with
			// the server flag.
			case R.id.zhifu_img: //是否线上支付
				if(this.isNeedZhifu){
					this.isNeedZhifu = false;
					zhifuImg.setImageResource(R.drawable.ic_switch_new_off);
				}else{
					this.isNeedZhifu = true;
					zhifuImg.setImageResource(R.drawable.ic_switch_new_on);
				}
				
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.public_activity: //是否公开
				// Ignored until the detail has loaded.
				if(userActivityVO == null){
					break;
				}
				if(this.isPublic){
					this.isPublic = false;
					publicActivityImg.setImageResource(R.drawable.ic_switch_new_off);
				}else{
					this.isPublic = true;
					publicActivityImg.setImageResource(R.drawable.ic_switch_new_on);
				}
				
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:
				// Any other id releases the click guard after 10 ms.
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch for the views to handle.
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
	public void onDestroy() {
		// Cancels every request tagged TAG that is still pending when the screen is destroyed.
		mVolleyQueue.cancelAll(TAG);
		// Stops the queue's dispatcher threads after the pending tagged requests are cancelled.
		mVolleyQueue.stop();
		super.onDestroy();
	}
	
	//判断虚拟键盘是否弹出，强制关闭
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// On each finger-down outside the focused EditText the keyboard is hidden; the event
			// is still passed on either way.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					hideSoftInput(v.getWindowToken());
				}
			}
			return super.dispatchTouchEvent(ev);
			
		}
		// 触摸点在当前输入框之外时返回true
		private boolean isShouldHideInput(View v, MotionEvent event) {
			// The field's bounds come from getLocationInWindow: a field at left 20, top 100, size
			// 200 × 50 counts as hit only when 20 < x < 220 and 100 < y < 150, so a touch on the
			// edge counts as outside.
			if (v != null && (v instanceof EditText)) {
				int[] l = { 0, 0 };
				v.getLocationInWindow(l);
				int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
				if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
		private void hideSoftInput(IBinder token) {
			// A view without a window token is skipped; HIDE_NOT_ALWAYS leaves a keyboard shown
			// explicitly by the user open.
			if (token != null) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
}
