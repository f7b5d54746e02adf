/*
 * Lets a user submit a merchant the app lacks. Photo and city come back from two other screens
 * through onActivityResult. Opening hours come from a wheel in a popup that calls
 * onBusinessTimeSubmitClick. On submit, the text fields are checked, then all values plus an
 * optional photo file go to useradded/add as a multipart request.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.EditMerchantTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.BusinessTimeSelectedWheel;
import com.welritra.quhao.view.OnBusinessTimeWheelListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加商户：用户补充一家找不到的商户（照片、名称、电话、地址、营业时间、城市），提交到useradded/add。
 * 表单同ModifyMerchantActivitySec，城市默认为当前城市。
 */
public class CreateMerchantActivity extends QuhaoBaseActivity implements OnBusinessTimeWheelListener {

	/**
	 * Request codes that onActivityResult matches to route the photo picker and city picker
	 * results.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	public static final int TO_SELECT_CITY = 123;

	private ImageView photoImageView;
	private ImageView merchantImgView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private TextView businessTimeView;
	private EditText cityEdit;
	private Button submit;

	private RelativeLayout businessTimeLayout;
	private PopupWindow popupWindow;

	/**
	 * Empty until the wheel confirms a valid range; an unset range is sent as two empty strings.
	 */
	private String startTime = "";
	private String endTime = "";
	private String cityCode;
	private String cityName;
	/**
	 * Null until a photo is picked; while null, no file part is sent.
	 */
	private String picPath;

	private DisplayImageOptions displayOptions;

	private Handler photoRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (200 == msg.what) {
				// Caching is off in displayOptions, so the image is reloaded from the file at
				// picPath each time.
				AsynImageLoader.showImageAsyn(photoImageView, "file://" + picPath, displayOptions, null,
						R.drawable.btn_merchant_camera);
			}
		}
	};

	private Handler cityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows cityName as it stands when the message runs; cityCode is kept separately for
			// submit.
			cityEdit.setText(cityName);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_merchant_layout);
		super.onCreate(savedInstanceState);

		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.btn_merchant_camera)
				.showImageForEmptyUri(R.drawable.btn_merchant_camera).showImageOnFail(R.drawable.btn_merchant_camera)
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

		btnBack.setOnClickListener(goBack(this));

		merchantImgView = (ImageView) findViewById(R.id.merchant_img);
		merchantImgView.setOnClickListener(this);
		photoImageView = (ImageView) findViewById(R.id.merchant_photo);
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);
		addressEdit = (EditText) findViewById(R.id.address);
		businessTimeView = (TextView) findViewById(R.id.business_time);
		businessTimeView.setOnClickListener(this);
		cityEdit = (EditText) findViewById(R.id.business_city);
		cityEdit.setOnClickListener(this);
		submit = (Button) findViewById(R.id.merchant_submit);
		submit.setOnClickListener(this);

		// 城市默认是当前选择的城市
		cityCode = QHClientApplication.getInstance().defaultCity.cityCode;
		cityName = QHClientApplication.getInstance().defaultCity.cityName;
		cityEdit.setText(cityName);

		initBusinessTimeView();
	}

	private void initBusinessTimeView() {
		BusinessTimeSelectedWheel businessTimeSelectedWheel = new BusinessTimeSelectedWheel(this, true, "选择营业时间",
				"开始时间", "结束时间");
		businessTimeSelectedWheel.setOnBusinessTimeWheelListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		businessTimeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (display.getHeight() * 0.7));
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.bottomMargin = 10;
		businessTimeLayout.addView(businessTimeSelectedWheel, params);
		businessTimeLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
		// A tap on the background around the wheel closes the popup.
		businessTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// Assumes the photo picker returns its path under "photo_path".
			picPath = data.getStringExtra("photo_path");
			photoRefreshHandler.sendEmptyMessage(200);
		} else if (resultCode == RESULT_OK && requestCode == TO_SELECT_CITY) {
			cityCode = data.getStringExtra("MERCHANT_CITY_CODE");
			cityName = data.getStringExtra("MERCHANT_CITY_NAME");
			cityHandler.sendEmptyMessage(200);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.merchant_img:
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
			break;
		case R.id.business_time:
			// The popup is created on first use and reused afterwards; this branch toggles it
			// between shown and hidden.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(businessTimeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				// Not focusable, but outside touches are accepted.
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(true);
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation((View) findViewById(R.id.create_merchant_main_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				popupWindow.dismiss();
			}
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		case R.id.business_city:
			startActivityForResult(new Intent(this, MerchantCitySelectActivity.class), TO_SELECT_CITY);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		case R.id.merchant_submit:
			// The lock is released before validation, so a failed check leaves the button usable.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			// Validation order is name, phone, address; optional fields (time, photo) are not
			// checked.
			if (StringUtils.isNull(nameEdit.getText().toString().trim())) {
				Toast.makeText(this, "亲，名称要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtils.isNull(phoneEdit.getText().toString().trim())) {
				Toast.makeText(this, "亲，电话要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtils.isNull(addressEdit.getText().toString().trim())) {
				Toast.makeText(this, "亲，地址要填写哦", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", nameEdit.getText().toString().trim());
			params.put("tel", phoneEdit.getText().toString().trim());
			params.put("address", addressEdit.getText().toString().trim());
			params.put("starttime", startTime);
			params.put("endtime", endTime);
			params.put("cityCode", cityCode);
			params.put("cityName", cityName);
			Map<String, File> files = new HashMap<String, File>();
			if (StringUtils.isNotNull(picPath)) {
				// "image"的值是照片文件那一部分的名字
				params.put("image", "merchantImg");
				files.put("merchantImg", new File(picPath));
			}
			// The success callback closes the screen; on failure the form stays as filled for
			// another try.
			EditMerchantTask task = new EditMerchantTask(R.string.waitting, this, "useradded/add", params, files);
			task.execute(new Runnable() {
				public void run() {
					Toast.makeText(CreateMerchantActivity.this, "亲，添加商户成功！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}, new Runnable() {
				public void run() {
					Toast.makeText(CreateMerchantActivity.this, "亲，添加商户失败！", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		}
	}

	/**
	 * 开始时间要早于结束时间，否则提示并保持弹窗打开
	 */
	@Override
	public void onBusinessTimeSubmitClick(View view, String startTime, String endTime) {
		// Times are split as "H:M" and turned into minutes since midnight.
		String[] starts = startTime.split(":");
		String[] ends = endTime.split(":");
		int start = Integer.valueOf(starts[0]) * 60 + Integer.valueOf(starts[1]);
		int end = Integer.valueOf(ends[0]) * 60 + Integer.valueOf(ends[1]);
		// Equal or overnight ranges are rejected: "22:00" to "08:00" gives 1320 >= 480. On
		// rejection the popup stays open.
		if (start >= end) {
			Toast.makeText(this, "亲，开始时间必须小于结束时间哦", Toast.LENGTH_SHORT).show();
			return;
		}
		// Re-formatting zero-pads the values: "9:5" and "21:30" become 545 and 1290, then "09:05"
		// and "21:30".
		this.startTime = String.format("%02d:%02d", start / 60, start % 60);
		this.endTime = String.format("%02d:%02d", end / 60, end % 60);
		businessTimeView.setText(this.startTime + "~" + this.endTime);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
