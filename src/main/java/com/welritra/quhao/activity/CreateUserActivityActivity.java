/*
 * Runs the form for creating a user activity: it collects the type, organizer, phone, title, time,
 * city, address, description, fee, headcount, payment and visibility settings plus an optional
 * picture, validates them, and posts them with CreateUserActivityTask to
 * "useractivity/addUserActivity1". Sub-screens for picking a photo, a city, a nearby merchant or
 * editing the description return through onActivityResult, which stores their values in fields and
 * posts a code to mainHandler so the matching view is refreshed. Clicks and radio changes are
 * gated by the inherited isClick flag, and each handled path posts message 1000 to unlockHandler.
 * Pressing back sends a delete request when the description screen has returned a uaid.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateUserActivityTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.DateUtils;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.wheel.DateTimePickerWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 发起活动界面
 */
public class CreateUserActivityActivity extends QuhaoBaseActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Used in onStop as the tag passed to cancelAll on the Volley queue.
	 */
	private static final String TAG = CreateUserActivityActivity.class.getName();
	protected static final int TO_UPLOAD_FILE = 1;//上传文件
	protected static final int UPLOAD_FILE_DONE = 2;// 发送上传结果
	public static final int TO_SELECT_PHOTO = 3;// 选择照片
	/**
	 * Request code for MerchantCitySelectActivity; its result fills cityCode and cityName.
	 */
	public static final int TO_SELECT_CITY = 123;// 选择城市
	/**
	 * Request code for CreateUserActivityDescActivity; its result fills uaid and huodongshuoming.
	 */
	public static final int TO_CREATE_USERACTIVITY_DESC = 124;// 编辑活动说明
	
	private RadioButton rbFanju;
	private RadioButton rbZuzhi;
	private RadioButton rbKge;
	private RadioButton rbHuwai;
	private EditText faqiren;
	private EditText dianhua;
	
 	private EditText zhifujine;//在线支付金额
	private ImageView zhifuImg;// 是否需要支付的控制按钮,false:不需要 true:需要
	private ImageView publicActivityImg;//活动是否是公开的
	private EditText zhuti;
	private ImageView img;//标题图片
	private Button btnChangeImg;//更换图片
	
	private Button btnFujin;//附近的商户
	
	private EditText riqi;//活动时间
	private EditText cityEdit;//活动城市
	private EditText didian;//活动地点
	private TextView shuoming;//活动说明
	private LinearLayout huodongshuomingLayout;//活动说明
	private EditText feiyong;//费用
	private EditText renshu;//人数
	private Button submit;
	private DateTimePickerWheel wheelMain; //一个万年历选择控件
	
	//UniversalImageLoader使用的option信息
	private DisplayImageOptions options;
	
	
    private RequestQueue mVolleyQueue;
	
	/**
	 * Stays empty until the description editor returns a "uaid" extra. deleteNouseActivity uses it
	 * to decide whether back needs a server delete, and the submit request sends it.
	 */
	private String uaid = "";// 活动id,如果是之前创建的就有，如果是新创建的就是空
	/**
	 * Holds one of "jucan", "huodong", "ktv" or "yundong", set by onCheckedChanged and sent as the
	 * "type" parameter.
	 */
	private String type;//活动类型
	private String cityCode;//城市编码
	private String cityName;//城市名称
	private String huodongshuoming = "";//活动说明
	/**
	 * Filled from the nearby-merchant result and shown in the address field through mainHandler
	 * code 203.
	 */
	private String merchantAddress;// 点击商户列表
	/**
	 * Sent as the "mid" parameter on submit. It stays null unless a merchant was picked.
	 */
	private String merchantId;// 点击商户列表，用于标志哪个商户
	
	/**
	 * Epoch milliseconds as a string, parsed from riqiStr when submit is pressed.
	 */
	private String startTime;//活动时间
	private boolean isPublic = true;//true:活动完全公开 false:活动不完全公开，只有通知的人才能访问
	private boolean isNeedZhifu = false;//false:不需要 true:需要

	/**
	 * Set only when the date dialog's save button is pressed; submit parses this value rather than
	 * the riqi text.
	 */
	private String riqiStr;
	/**
	 * Path of the compressed JPEG written to the cache dir. While it is null, choosing a type
	 * swaps in that type's default picture.
	 */
	private String picPath = null;//活动标志图片路径
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user_activity_layout);
		// The content view is set before super.onCreate, so the base class can find views such as
		// btnBack in this layout.
		super.onCreate(savedInstanceState);
		
		// Queue for the fire-and-forget delete request; deleteNouseActivity recreates it if it is
		// null.
		mVolleyQueue = Volley.newRequestQueue(this);
		
		// Display options for the picked photo: no_logo is shown while it loads or fails, and the
		// image is cached on disk with EXIF rotation honored.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_logo) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.no_logo)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.no_logo) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheOnDisk(true)// 是否要缓存到 SD 卡
		.considerExifParams(true).build();// 是否考虑JPEG图像EXIF参数（旋转，翻转）

		btnBack.setOnClickListener(this);
		
		rbFanju = (RadioButton) findViewById(R.id.rb_fanju);
		rbFanju.setOnCheckedChangeListener(this);
		rbZuzhi = (RadioButton) findViewById(R.id.rb_zuzhi);
		rbZuzhi.setOnCheckedChangeListener(this);
		rbKge = (RadioButton) findViewById(R.id.rb_kge);
		rbKge.setOnCheckedChangeListener(this);
		rbHuwai = (RadioButton) findViewById(R.id.rb_huwai);
		rbHuwai.setOnCheckedChangeListener(this);
		// Matches the fanju radio button so that an untouched form still has a type.
		type = "jucan";
		
		faqiren = (EditText) findViewById(R.id.faqiren);
		dianhua = (EditText) findViewById(R.id.dianhua);
		zhifujine = (EditText) findViewById(R.id.zhifujine);
		
		zhifuImg = (ImageView) findViewById(R.id.zhifu_img);
		zhifuImg.setOnClickListener(this);
		// Payment starts off and visibility starts on, and the switch icons are drawn to match
		// those starting values.
		isNeedZhifu = false;
		if(isNeedZhifu){
			zhifuImg.setImageResource(R.drawable.ic_switch_new_on);
		} else {
			zhifuImg.setImageResource(R.drawable.ic_switch_new_off);
		}
		
		publicActivityImg = (ImageView) findViewById(R.id.public_activity);
		publicActivityImg.setOnClickListener(this);
		isPublic = true;
		if(isPublic){
			publicActivityImg.setImageResource(R.drawable.ic_switch_new_on);
		} else {
			publicActivityImg.setImageResource(R.drawable.ic_switch_new_off);
		}
	
		// Prefills the contact phone from the logged-in account; the user can still edit it.
		String phone = QHClientApplication.getInstance().getAccountInfo().getPhone();
		dianhua.setText(phone);
		
		// 设置活动的标志图片
		zhuti = (EditText) findViewById(R.id.zhuti);
		img = (ImageView) findViewById(R.id.user_activity_img);
		btnChangeImg = (Button) findViewById(R.id.btn_change_img);
		btnChangeImg.setOnClickListener(this);
		btnFujin = (Button) findViewById(R.id.btn_fujin);
		btnFujin.setOnClickListener(this);
		
		riqi = (EditText) findViewById(R.id.riqi);
		riqi.setOnClickListener(this);
		didian = (EditText) findViewById(R.id.address);
		shuoming = (TextView) findViewById(R.id.instruction);
		shuoming.setOnClickListener(this);
		huodongshuomingLayout = (LinearLayout) findViewById(R.id.huodongshuoming_layout);
		huodongshuomingLayout.setOnClickListener(this);
		feiyong = (EditText) findViewById(R.id.fee);
		renshu = (EditText) findViewById(R.id.renshu);
		cityEdit = (EditText) findViewById(R.id.city);
		cityEdit.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
	}

	/**
	 * UI主线程用于处理事件用
	 */
	private Handler mainHandler = new Handler() {
		// This anonymous Handler is built when the activity is constructed, on the main thread, so
		// views are updated there. Codes: 200 shows riqiStr, 201 the city name, 203 the merchant
		// address, and 204 marks the description as edited. Every code, known or not, ends by
		// posting 1000 to unlockHandler.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				if(StringUtils.isNotNull(riqiStr)) {
					riqi.setText(riqiStr);
				}
			} else if(msg.what == 201) {
				
				cityEdit.setText(cityName);
			} else if (msg.what == 203) {
			
				didian.setText(merchantAddress);
			}else if(msg.what == 204) {
				// Only the status text changes here, because the description itself stays in
				// huodongshuoming and is sent on submit.
				if(StringUtils.isNotNull(huodongshuoming)) {
					shuoming.setText("已编辑,点击可继续编辑");
				} 
			}
			unlockHandler.sendEmptyMessage(1000);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked photo is rotated by its EXIF degree, then re-encoded as JPEG into a new
		// timestamped cache file so the upload stays near 50 KB.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			String path = data.getStringExtra("photo_path");
			//从系统相册获取的图片方向有可能不正确，获取其Exif信息并进行校正
			int degree = ImageUtil.readPictureDegree(path);
            Bitmap bitmap = ImageUtil.getimage(path);
            File image = null;
            FileOutputStream fos = null;
            try {
				File dir = StorageUtils.getCacheDirectory(this);
				image = new File(dir, System.currentTimeMillis()+ "temp.jpg");
				if(!image.exists()){
					image.createNewFile();
				}
				fos = new FileOutputStream(image);
				// When the bitmap cannot be decoded, the method returns early with an empty file
				// on disk, and picPath and the preview stay unchanged.
				if(bitmap == null){
					fos.close();
					return;
				}
			    Matrix matrix = new Matrix();
				// Rotates around the point (width, height), the bottom-right corner; createBitmap
				// then fits the rotated result into a new bitmap with filtering on.
				matrix.setRotate(degree, (float) bitmap.getWidth(), (float) bitmap.getHeight());
			    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// The loop re-encodes at 100, 90, 80 and so on until the output is 50 KB or less.
				// For example, 120 KB at 100 runs at 100 again (120 KB), then 90 (60 KB), then 80
				// (45 KB), and stops, so quality 80 is written.
				int options = 100;
				while (baos.toByteArray().length / 1024 > 50) {	//循环判断如果压缩后图片是否大于50kb,大于继续压缩
					baos.reset();//重置baos即清空baos
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
					options -= 10;//每次都减少10
				}
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        picPath = image.getAbsolutePath();
			img.setTag("");
			ImageLoader.getInstance().displayImage("file://" + picPath, img, this.options );
		} else if(resultCode == RESULT_OK && requestCode == TO_SELECT_CITY) {
			cityCode = data.getStringExtra("MERCHANT_CITY_CODE");
			cityName = data.getStringExtra("MERCHANT_CITY_NAME");
			mainHandler.sendEmptyMessage(201);
		} else if(resultCode == RESULT_OK && requestCode == TO_CREATE_USERACTIVITY_DESC) {
			uaid = data.getStringExtra("uaid");
			huodongshuoming = data.getStringExtra("huodongshuoming");
			mainHandler.sendEmptyMessage(204);
		} else if (resultCode == RESULT_OK && requestCode == 4) {//点击商户列表
			merchantAddress = data.getStringExtra("merchantAddress");
			merchantId = data.getStringExtra("merchantId");
			mainHandler.sendEmptyMessage(203);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		TCAgent.onEvent(this, "发布活动");
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The flag is set before the switch; the repeated sendEmptyMessage(1000) calls on each
		// branch pair with this guard, so a second tap arriving before that message is ignored.
		if(!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.back_btn:
				unlockHandler.sendEmptyMessage(1000);
				// Back does not finish directly; deleteNouseActivity finishes in both of its
				// branches.
				deleteNouseActivity();
				break;
			case R.id.submit://发起按钮
				// The checks run in form order and stop at the first missing field, showing one
				// toast per tap.
				if(StringUtils.isNull(type)){
					Toast.makeText(this, "亲，要选择活动类型哦。", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(StringUtils.isNull(faqiren.getText().toString().trim())) {
					Toast.makeText(this, "亲，发起人要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(StringUtils.isNull(dianhua.getText().toString().trim())) {
					Toast.makeText(this, "亲，电话要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(StringUtils.isNull(zhuti.getText().toString().trim())) {
					Toast.makeText(this, "亲，活动主题要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if (StringUtils.isNull(riqi.getText().toString().trim())) {
					Toast.makeText(this, "亲，活动时间要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if (StringUtils.isNull(cityEdit.getText().toString().trim())) {
					Toast.makeText(this, "亲，活动城市要选择哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if (StringUtils.isNull(didian.getText().toString().trim())) {
					Toast.makeText(this, "亲，活动地点要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(StringUtils.isNull(huodongshuoming)) {
					Toast.makeText(this, "亲，活动说明要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(isNeedZhifu == true && StringUtils.isNull(zhifujine.getText().toString().trim())) {
					Toast.makeText(this, "亲，若是需要支付，在线支付金额要填写哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				} else if(StringUtils.isNotNull(zhifujine.getText().toString().trim())){
					//如果在线支付金额不是空的，验证是否是数值
					Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]*");
					if(!pattern.matcher(zhifujine.getText().toString().trim()).matches()){
						Toast.makeText(this, "亲，在线支付金额必须是数值。", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessage(1000);
						break;
					}
				}
				if(StringUtils.isNotNull(renshu.getText().toString().trim())) {
					//如果人数不是空的，验证是否是数值
					Pattern pattern = Pattern.compile("[0-9]*");
					if(!pattern.matcher(renshu.getText().toString().trim()).matches()){
						Toast.makeText(this, "亲，人数限制必须是数字。", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessage(1000);
						break;
					}
				}
				
				//将时间转化成时间戳
				String dateStr = riqiStr;
				// Converts "yyyy-MM-dd HH:mm" text into epoch milliseconds; if parsing fails,
				// startTime keeps whatever value it had before.
				DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date;
				try {
					date = format1.parse(dateStr);
					startTime = date.getTime() + "";
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String url = "useractivity/addUserActivity1";
				Map<String, String> params = new HashMap<String, String>();
				String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
				params.put("cityCode", cityCode);
				params.put("cityName", cityName);
				params.put("type", type);
				params.put("aid", accountId);
				params.put("faqiren", faqiren.getText().toString().trim());
				params.put("title", zhuti.getText().toString().trim());
				params.put("starttime", startTime);
				params.put("address", didian.getText().toString().trim());
				params.put("huodongshuoming", huodongshuoming);
				params.put("uaid", uaid);
				// Optional fee, headcount and money fields are sent as "0" when left blank, so the
				// server always receives these keys.
				if(StringUtils.isNotNull(feiyong.getText().toString().trim())) {
					params.put("feiyongshuoming", feiyong.getText().toString().trim());
				} else {
					params.put("feiyongshuoming", "0");
				}
				params.put("zixun", dianhua.getText().toString().trim());
				params.put("mid", merchantId);
				if(StringUtils.isNotNull(renshu.getText().toString().trim())) {
					params.put("renshulimit", renshu.getText().toString().trim());
				} else {
						params.put("renshulimit", "0");
				}
					
				params.put("gongkai", String.valueOf(isPublic));
				params.put("uaid", uaid);
				params.put("zhifu", String.valueOf(isNeedZhifu));
				if(StringUtils.isNotNull(zhifujine.getText().toString().trim())) {
					params.put("money", zhifujine.getText().toString().trim());
				} else {
					params.put("money", "0");
				}
				Map<String, File> files = new HashMap<String, File>();
				// The picture is sent as a file part keyed "userActivityImg", and the "picture"
				// parameter names that key.
				if(StringUtils.isNotNull(picPath)) {
					params.put("picture", "userActivityImg");
					files.put("userActivityImg", new File(picPath));
				}
				
				final CreateUserActivityTask task = new CreateUserActivityTask(
						R.string.waitting, this, url, params, files);
					
				// The first Runnable reads task.jsonPack after a successful request, parses it and
				// closes the screen. The second only shows the failure toast and releases the
				// guard so the user can retry.
				task.execute(new Runnable[] {
					new Runnable() {
							public void run() {
								JsonPack jsonPack = task.jsonPack;
								ParseJson.getUserActivity(jsonPack.getObj());
								Toast.makeText(CreateUserActivityActivity.this, "亲，添加活动成功！", Toast.LENGTH_SHORT).show();
								unlockHandler.sendEmptyMessage(1000);
								finish();
							}
					}, new Runnable() {
					
						@Override
						public void run() {
							Toast.makeText(CreateUserActivityActivity.this,	"亲，添加活动失败！", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
						}
					} });
				
				break;
			case R.id.instruction:
				/**
				 * 编辑活动说明
				 */
				Intent intentDesc = new Intent(this, CreateUserActivityDescActivity.class);
				intentDesc.putExtra("uaid", uaid);
				intentDesc.putExtra("huodongshuoming", huodongshuoming);
				startActivityForResult(intentDesc, TO_CREATE_USERACTIVITY_DESC);
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.city:
				Intent intent3 = new Intent(this , MerchantCitySelectActivity.class);
				startActivityForResult(intent3, TO_SELECT_CITY);
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.btn_change_img:// 更换图片
				unlockHandler.sendEmptyMessage(1000);
				Intent intent = new Intent(CreateUserActivityActivity.this,
						SelectPicActivity.class);
				startActivityForResult(intent, TO_SELECT_PHOTO);
				break;
			case R.id.riqi:// 选择日期
				unlockHandler.sendEmptyMessage(1000);
				LayoutInflater inflater = LayoutInflater.from(this);
				final View timepickerview = inflater.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo1 = new ScreenInfo(this);
				// The picker's year range runs from the current year to the year 14 days from now,
				// so near the end of December the next year can also be chosen.
				wheelMain = new DateTimePickerWheel(timepickerview, true);
				wheelMain.screenheight = screenInfo1.getHeight();
				String time = riqi.getText().toString().trim();
				Calendar calendar = Calendar.getInstance();
				Calendar enddateCalendar = Calendar.getInstance();
				enddateCalendar.add(Calendar.DAY_OF_YEAR, 14);
				DateTimePickerWheel.setSTART_YEAR(calendar.get(Calendar.YEAR));
				DateTimePickerWheel.setEND_YEAR(enddateCalendar.get(Calendar.YEAR));
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// If the field already holds a valid "yyyy-MM-dd HH:mm" value the wheel opens on
				// it; otherwise it opens on the current time.
				if (DateUtils.isDate(time, "yyyy-MM-dd HH:mm")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int m = calendar.get(Calendar.MINUTE);
				wheelMain.initDateTimePicker(year, month, day, h, m);
				MyAlertDialog dialog = new MyAlertDialog(this)
				 .builder().setView(timepickerview).setNegativeButton("取消",new View.OnClickListener() {
					 				@Override
					 				public void onClick(View v) {
											}
										});
				
 				dialog.setPositiveButton("保存", new View.OnClickListener() { 							
					@Override
					public void onClick(View v) {
						// A chosen time earlier than now is replaced by the current time, and
						// unparsable text is treated as now. The display update then goes through
						// mainHandler code 200.
						riqiStr = wheelMain.getTime();
						
						// 选择的时间早于当前时间时，改为当前时间
						if(StringUtils.isNotNull(riqiStr)) {
							DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date d;
							try { 
								d = formatter.parse(riqiStr);
							} catch (ParseException e) { 
								d = new Date();
							} 
							if(d.before(new Date())){
								new Date();
								riqiStr = formatter.format(new Date()); 
							}
						}
						mainHandler.sendEmptyMessage(200);
					}
				});
				dialog.show();
				break;
			case R.id.btn_fujin:
				unlockHandler.sendEmptyMessage(1000);
				Intent intentFujin = new Intent(this, FujinMerchantListActivity.class);
				startActivityForResult(intentFujin, 4);
				break;
			case R.id.huodongshuoming_layout:
				/**
				 * 编辑活动说明
				 */
				Intent intentDesc2 = new Intent(this, CreateUserActivityDescActivity.class);
				intentDesc2.putExtra("uaid", uaid);
				intentDesc2.putExtra("huodongshuoming", huodongshuoming);
				startActivityForResult(intentDesc2, TO_CREATE_USERACTIVITY_DESC);
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.zhifu_img:
				/**
				 * 是否需要线上支付
				 */
				if (isNeedZhifu) {
					isNeedZhifu = false;
					zhifuImg.setImageResource(R.drawable.ic_switch_new_off);
				} else {
					isNeedZhifu = true;
					zhifuImg.setImageResource(R.drawable.ic_switch_new_on);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.public_activity:
				/**
				 * 是否公开活动
				 */
				if (isPublic) {
					isPublic = false;
					publicActivityImg.setImageResource(R.drawable.ic_switch_new_off);//public参数 false：不公开 true：公开
				} else {
					isPublic = true;
					publicActivityImg.setImageResource(R.drawable.ic_switch_new_on);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:
				// Unknown views release the guard after a one-second delay instead of at once.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			}
		}
	}
	
	


		/**
	 * 如果生成了活动uaid就删除活动
	 */
	private void deleteNouseActivity(){
		// With no uaid there is no server record to remove, so the screen just closes.
		if(StringUtils.isNull(uaid)){
			unlockHandler.sendEmptyMessage(1000);
			finish();
		} else {
			
			if(mVolleyQueue == null){
				mVolleyQueue = Volley.newRequestQueue(this);
			}
			// Sends a GET with the uaid in the query and finishes at once without waiting. Both
			// the success and error callbacks leave the result unused.
			String url = QuhaoConstant.HTTP_URL + "useractivity/deleteUserActivity?uaid=" + uaid;
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	
		                	
		                }
					}, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 if (error instanceof NetworkError) {
			        		 
			        	 } else if (error instanceof	ClientError) {
			        		 
			        	 } else if (error instanceof ServerError) {
			        		 
			        	 } else if (error instanceof AuthFailureError) {
			        		 
			        	 } else if (error instanceof ParseError) {
			        		 
			        	 } else if (error instanceof NoConnectionError) {
			        		 
			        	 } else if (error instanceof TimeoutError) {
			        		 
			        	 }
			         }
					}) {
		         @Override
		         public Map<String, String> getHeaders() throws AuthFailureError {
		        	 // The base headers may be empty, so a new map is made before the user-agent
		        	 // header is added.
		        	 Map<String, String> headers = super.getHeaders();
		             if (headers == null || headers.isEmpty()) {
		                 headers = new HashMap<String, String>();
		             }
		             headers.put("user-agent", "QuhaoAndroid");
		             return headers;
		         }
			};
			// A 30-second timeout with one retry; caching is off so that each delete reaches the
			// server.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			stringRequest.setShouldCache(false);
			mVolleyQueue.add(stringRequest);
			finish();	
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
		mVolleyQueue.cancelAll(TAG);
	}
	
	
	
	/**
	 * 处理点击屏幕的时候把软件盘隐藏掉
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {//获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，
	 * 来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the EditText's window rectangle. For a field at left 20,
		// top 100, 200 wide and 40 high, a touch at (50,120) keeps the keyboard and (50,200) hides
		// it. Points on the edge count as outside because the comparisons are strict.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
		return false;
	}

	// 获取InputMethodManager，隐藏软件盘
	private void hideSoftInput(IBinder token) {
		// A view that is not attached has no token, and then nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Calling setChecked on the other buttons triggers this listener again for each of them;
		// because isClick is already true, those nested calls are ignored, and only the outer call
		// sets type.
		if(!isClick){
			isClick = true;
			switch (v.getId()) {
			case R.id.rb_fanju:
				rbFanju.setChecked(true);
				rbZuzhi.setChecked(false);
				rbKge.setChecked(false);
				rbHuwai.setChecked(false);
				type = "jucan";
				// A picked photo takes priority over the type's default picture.
				if(StringUtils.isNull(picPath)){
					img.setImageResource(R.drawable.img_jucan_big);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.rb_zuzhi:
				rbFanju.setChecked(false);
				rbZuzhi.setChecked(true);
				rbKge.setChecked(false);
				rbHuwai.setChecked(false);
				type = "huodong";
				if(StringUtils.isNull(picPath)){
					img.setImageResource(R.drawable.img_zuzhi_big);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.rb_kge:
				rbFanju.setChecked(false);
				rbZuzhi.setChecked(false);
				rbKge.setChecked(true);
				rbHuwai.setChecked(false);
				type = "ktv";
				if(StringUtils.isNull(picPath)){
					img.setImageResource(R.drawable.img_kge_big);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			case R.id.rb_huwai:
				rbFanju.setChecked(false);
				rbZuzhi.setChecked(false);
				rbKge.setChecked(false);
				rbHuwai.setChecked(true);
				type = "yundong";
				if(StringUtils.isNull(picPath)){
					img.setImageResource(R.drawable.img_yundong_big);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		}
	}
}
