/*
 * Lets a user edit an existing merchant: name, phone, address, opening hours, city and photo. The
 * starting values come from the Intent extras. The photo and the city come back from other
 * activities through onActivityResult, and the hours come from a wheel shown in a popup. Small
 * Handlers then write each result into its view. On submit, the three text fields are checked and
 * then sent with the hours, the city and an optional image file to "useradded/edit" through
 * EditMerchantTask. Overriding dispatchTouchEvent hides the keyboard when a touch lands outside
 * the focused EditText.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welritra.quhao.R;
import com.welritra.quhao.task.EditMerchantTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.view.BusinessTimeSelectedWheel;
import com.welritra.quhao.view.OnBusinessTimeWheelListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ModifyMerchantActivitySec extends QuhaoBaseActivity implements OnBusinessTimeWheelListener{

	private ImageView photoImageView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private TextView businessTimeView;
	private RelativeLayout businessTimeLayout;
	private Button submit;
	private ImageView merchantImgView;

	private int displayWidth;
	private int displayHeight;
	private BusinessTimeSelectedWheel businessTimeSelectedWheel;
	private PopupWindow popupWindow;
	
	/**
	 * TO_SELECT_PHOTO and TO_SELECT_CITY are the request codes that onActivityResult matches to
	 * tell the two returning activities apart.
	 */
	protected static final int TO_UPLOAD_FILE = 1;  
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	
	private String name;
	private String phone;
	private String address;
	private String startTime;
	private String endTime;
	private String merchantImg;
	private String merchantId;
	
	private EditText cityEdit;
	
	public static final int TO_SELECT_CITY = 123;	
	private String cityName;
	private String cityCode;
	
	private DisplayImageOptions displayOptions;
	/**
	 * Stays null until a picked photo has been written to temp.jpg; only a non-null path adds the
	 * "merchantImg" file to the upload.
	 */
	private String picPath = null;
	private Handler photoRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(200 == msg.what){
				String pathString = (String) msg.obj;
				if (StringUtils.isNotNull(pathString)) {
					photoImageView.setTag("");
					AsynImageLoader.showImageAsyn(photoImageView, "file://" + pathString, displayOptions, null,
                            R.drawable.btn_merchant_camera);
				}
			}
		}		
	};

	/**
	 * Ignores the message code and copies the cityName field, set just before in onActivityResult,
	 * into the city field.
	 */
	private Handler cityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cityEdit.setText(cityName);
		}
		
	};
	
	/**
	 * Zero-pads hour and minute so "9:5" and "18:30" become "09:05~18:30", and stores the padded
	 * values back into startTime and endTime. Each value needs a part after its colon, because
	 * index 1 is read directly. When endTime has no colon, only the start is shown and neither
	 * field is rewritten.
	 */
	private Handler businessTimeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(StringUtils.isNotNull(startTime) && startTime.contains(":")){

				String[] starts = startTime.split(":");
				String startHour = starts[0];
				if(starts[0].length()==1){
					startHour = "0"+starts[0];
				}
				String startMin = starts[1];
				if(starts[1].length()==1){
					startMin = "0"+starts[1];
				}
				
				if(StringUtils.isNotNull(endTime) && endTime.contains(":")){
					String[] ends = endTime.split(":");
					String endHour = ends[0];
					if(ends[0].length()==1){
						endHour = "0"+ends[0];
					}
					String endMin = ends[1];
					if(ends[1].length()==1){
						endMin = "0"+ends[1];
					}
					businessTimeView.setText(new StringBuilder().append(startHour).append(":").append(startMin).append("~").append(endHour).append(":").append(endMin).toString());
					
					startTime = new StringBuilder().append(startHour).append(":").append(startMin).toString();
					endTime  = new StringBuilder().append(endHour).append(":").append(endMin).toString();
					
				}else{
				
					businessTimeView.setText(new StringBuilder().append(startHour).append(":").append(startMin).toString());
					
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_merchant_layoutsec);
		super.onCreate(savedInstanceState);
		
		// With memory and disk caching off, reloading the reused temp.jpg path reads the file
		// again instead of an earlier copy.
		displayOptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.btn_merchant_camera)
        .showImageForEmptyUri(R.drawable.btn_merchant_camera)
        .showImageOnFail(R.drawable.btn_merchant_camera)
        .cacheInMemory(false)  
        .cacheOnDisk(false)  
        .considerExifParams(true).build();
		
		// btnBack is inherited from QuhaoBaseActivity and is used only after super.onCreate has
		// run.
		btnBack.setOnClickListener(goBack(this));
		
		Intent intent = getIntent();
		
		merchantId = intent.getStringExtra("merchantId");
		merchantImg = intent.getStringExtra("merchantImg");
		name = intent.getStringExtra("merchantName");
		phone = intent.getStringExtra("merchantPhone");
		address = intent.getStringExtra("merchantAddress");
		startTime = intent.getStringExtra("merchantOpenTime");
		endTime = intent.getStringExtra("merchantCloseTime");

		merchantImgView = (ImageView) findViewById(R.id.merchant_img);
		merchantImgView.setOnClickListener(this);
		
		photoImageView = (ImageView) findViewById(R.id.merchant_photo);
		AsynImageLoader.showImageAsyn(photoImageView, merchantImg, displayOptions, null,
                R.drawable.btn_merchant_camera);
		
		nameEdit = (EditText) findViewById(R.id.name);
		nameEdit.setText(name);
		
		phoneEdit = (EditText) findViewById(R.id.phone);
		phoneEdit.setText(phone);
		
		addressEdit = (EditText) findViewById(R.id.address);
		addressEdit.setText(address);
		
		
		businessTimeView = (TextView) findViewById(R.id.business_time);
		businessTimeView.setOnClickListener(this);
		// Shows the raw extras unpadded; they are formatted only after a new choice passes through
		// businessTimeHandler.
		businessTimeView.setText(new StringBuilder().append(startTime).append("~").append(endTime).toString());
		
		cityEdit = (EditText) findViewById(R.id.business_city);	
		cityEdit.setOnClickListener(this);
		
		submit = (Button) findViewById(R.id.merchant_submit);
		submit.setOnClickListener(this);
		
		initBusinessTimeView();
		InputMethodManager im = (InputMethodManager) this.
		getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
		    // 切换软键盘的显示状态
		    im.toggleSoftInput(
		            InputMethodManager.SHOW_IMPLICIT, 
		            InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
	/**
	 * Builds the wheel once and wraps it in a full-width layout whose height is 70% of the screen,
	 * for example 896 px on a 1280 px display. The popup in onClick reuses this layout. Tapping
	 * the layout's background outside the wheel goes through onPressBack and closes the popup.
	 */
	private void initBusinessTimeView(){
		businessTimeSelectedWheel = new BusinessTimeSelectedWheel(ModifyMerchantActivitySec.this, true, "选择营业时间", "开始时间", "结束时间");
		businessTimeSelectedWheel.setOnBusinessTimeWheelListener(this);

		// 获取屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		businessTimeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (displayHeight * 0.7));
		viewLeftParams.leftMargin = 10;
		viewLeftParams.rightMargin = 10;
		viewLeftParams.bottomMargin = 10;
		businessTimeLayout.addView(businessTimeSelectedWheel, viewLeftParams);
		if (businessTimeLayout.getParent() != null) {
			ViewGroup vg = (ViewGroup) businessTimeLayout.getParent();
			vg.removeView(businessTimeLayout);
		}
		businessTimeLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
		businessTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPressBack();
			}
		});
	}
	
	/**
	 * Returns false when it dismissed a visible popup and true when there was none to close.
	 */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Writes the picked image, rotated by ImageUtil.readPictureDegree, as JPEG into the shared
		// cache file temp.jpg, which every pick overwrites. Quality starts at 100 and the first
		// loop pass repeats 100 before dropping by 10 each pass until the data is at most 50 KB.
		// So if quality 100 gives 120 KB, the passes run at 100, 90, 80 and so on. If getimage
		// returns null, the file is still opened and truncated, but picPath and the photo view
		// stay as they were.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			String path = data.getStringExtra("photo_path");
			int degree = ImageUtil.readPictureDegree(path);

			Bitmap bitmap = ImageUtil.getimage(path);
			FileOutputStream fos = null;
			try {
				File dir = StorageUtils.getCacheDirectory(this);
				File image = new File(dir, "temp.jpg");
				if (!image.exists()) {
					image.createNewFile();
				}
				fos = new FileOutputStream(image);
				if (bitmap != null) {
					Matrix matrix = new Matrix();

					// Rotates around the point (width, height); createBitmap then applies the
					// matrix to the whole source bitmap with filtering.
					matrix.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());

					Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int options = 100;
					while (baos.toByteArray().length / 1024 > 50) {
						baos.reset();// 重置baos即清空baos
						newbitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
						// 每次都减少10
						options -= 10;
					}
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					picPath = image.getAbsolutePath();
					photoRefreshHandler.obtainMessage(200, picPath).sendToTarget();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "亲，图片保存失败，请重新选择", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "亲，图片保存失败，请重新选择", Toast.LENGTH_SHORT).show();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(resultCode == RESULT_OK && requestCode == TO_SELECT_CITY){
			// Both values may stay null if the city picker is never used, and they are then sent
			// as null parameters on submit.
			cityCode = data.getStringExtra("MERCHANT_CITY_CODE");
			cityName = data.getStringExtra("MERCHANT_CITY_NAME");
			
			cityHandler.sendEmptyMessage(200);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// isClick and unlockHandler come from the base class. Every branch below posts what 1000
		// to unlockHandler, at once, or after 1000 ms in the default branch.
		if (isClick)
			return;
		isClick = true;
		switch (v.getId()) {
		case R.id.merchant_img:
			unlockHandler.sendEmptyMessage(1000);
			
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			
			break;
		case R.id.business_time:
			// The popup is created on first use and afterwards only toggled. It is not focusable
			// and is anchored at the bottom centre of the main layout.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(businessTimeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(true);
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation((View) findViewById(R.id.create_merchant_main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				popupWindow.dismiss();
			}
			unlockHandler.sendEmptyMessage(1000);
			break;
		case R.id.merchant_submit:
			
			// The unlock message is posted before validation, so a failed check that breaks out
			// early still sends it.
			unlockHandler.sendEmptyMessage(1000);
			if(StringUtils.isNull(nameEdit.getText().toString().trim())){
				Toast.makeText(this, "亲，名称要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtils.isNull(phoneEdit.getText().toString().trim())){
				Toast.makeText(this, "亲，电话要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(StringUtils.isNull(addressEdit.getText().toString().trim())){
				Toast.makeText(this, "亲，地址要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			
			String url = "useradded/edit";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", merchantId);
			params.put("name", nameEdit.getText().toString().trim());
			params.put("tel", phoneEdit.getText().toString().trim());
			params.put("address", addressEdit.getText().toString().trim());
			params.put("starttime", startTime);
			params.put("endtime", endTime);
			
			params.put("cityCode", cityCode);
			params.put("cityName", cityName);
			
			// The field name "merchantImg" is both the value of the "image" parameter and the key
			// of the file, so the two stay linked.
			Map<String, File> files = new HashMap<String, File>();
			if(StringUtils.isNotNull(picPath)){
				params.put("image", "merchantImg");
				files.put("merchantImg", new File(picPath));
			}
			
			EditMerchantTask task = new EditMerchantTask(R.string.waitting, this, url, params, files);
			// The first Runnable is the success path, which shows a toast and closes the screen;
			// the second only reports failure and leaves the form open for another try.
			task.execute(new Runnable() {
				public void run() {
					Toast.makeText(ModifyMerchantActivitySec.this, "亲，完善商户成功！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}, new Runnable() {
				public void run() {

					Toast.makeText(ModifyMerchantActivitySec.this, "亲，完善商户失败！", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.business_city:
			Intent cityIntent = new Intent(this, MerchantCitySelectActivity.class);
			startActivityForResult(cityIntent, TO_SELECT_CITY);
			
			unlockHandler.sendEmptyMessage(1000);
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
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

	/**
	 * Acts only on ACTION_DOWN, so a drag that starts inside a field does not close the keyboard
	 * partway through. The event is always passed on to super afterwards.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Builds the field's rectangle from its window position and size. The checks are strict,
		// so a touch exactly on an edge counts as outside. For example, a field at left 20 and top
		// 300 sized 400x80 keeps the keyboard for a touch at y=340 and hides it for a touch at
		// y=400.
		if (v != null && (v instanceof EditText)) {
			// 获取EditText在窗口内的坐标
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], 	top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击事件在文本框内部。不隐藏键盘
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means nothing has focus, so there is no window to hide the keyboard from.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The parameters shadow the fields of the same name; this.startTime and this.endTime are
	 * assigned only after the check passes. The hours are compared first, then the minutes when
	 * the hours are equal, so an equal start and end time is rejected too. For example,
	 * 09:30–09:30 and 10:00–09:30 are rejected, while 09:30–10:00 is accepted. On success the
	 * popup is closed and businessTimeHandler formats the stored times.
	 */
	@Override
	public void onBusinessTimeSubmitClick(View view, String startTime, String endTime) {
		
		String[] starts = startTime.split(":");
		String[] ends = endTime.split(":");
		if(Integer.valueOf(starts[0])>=Integer.valueOf(ends[0])){
			if(Integer.valueOf(starts[0])>Integer.valueOf(ends[0])){
				Toast.makeText(this, "亲，开始时间必须小于结束时间哦", Toast.LENGTH_SHORT).show();
				return;
			}
			if(Integer.valueOf(starts[0])==Integer.valueOf(ends[0])){
				if(Integer.valueOf(starts[1])>=Integer.valueOf(ends[1])){
					Toast.makeText(this, "亲，开始时间必须小于结束时间哦", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		this.startTime = startTime;
		this.endTime = endTime;
		businessTimeHandler.sendEmptyMessage(200);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
