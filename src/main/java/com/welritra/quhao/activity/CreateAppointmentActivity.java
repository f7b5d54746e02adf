/*
 * Builds a booking request. The time and head count come back from two picker screens through
 * onActivityResult. The name, phone and note are typed in. The private-room boxes count only when
 * their section is visible. submit checks the fields in a fixed order and posts them to
 * yuding/create. On success the screen closes; on failure it stays open with the server's reason
 * when one is given.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.data.DateTimeData;
import com.welritra.quhao.task.CreateYudingTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 预订 / 预约：选时间（SelectAppointmentTimeActivity，在商家营业时间内）和人数（SelectPersonCountActivity），
 * 填姓氏、电话、备注（美发之外还有包间要求），提交到 yuding/create。
 * extras：merchantId、address、mImg、mname、openTime、closeTime、cateType
 */
public class CreateAppointmentActivity extends QuhaoBaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell which picker answered.
	 */
	private static final int SELECT_TIME = 1;

	private static final int SELECT_PERSON_COUNT = 2;

	private String merchantId;
	private String address;
	private String mImg;
	private String mname;
	private String openTime;
	private String closeTime;
	private String cateType;

	/**
	 * 选好的时间和人数，没选时为 null
	 */
	private DateTimeData selectedDateTime;
	private String selectedPersonCount;

	private ImageView merchantImgView;
	private TextView merchantNameView;
	private TextView merchantAddressView;
	private LinearLayout timeLayout;
	private TextView timeView;
	private LinearLayout personCountLayout;
	private TextView personCountView;
	private EditText xingEdit;
	private EditText mobileEdit;
	private EditText beizhuEdit;
	private LinearLayout baojianLayout;
	private CheckBox baojianCheck;
	private CheckBox baojianOptionalCheck;
	private Button submit;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_appointment_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		merchantId = intent.getStringExtra("merchantId");
		address = intent.getStringExtra("address");
		mImg = intent.getStringExtra("mImg");
		mname = intent.getStringExtra("mname");
		openTime = intent.getStringExtra("openTime");
		closeTime = intent.getStringExtra("closeTime");
		cateType = intent.getStringExtra("cateType");

		merchantImgView = (ImageView) findViewById(R.id.merchant_img);
		merchantNameView = (TextView) findViewById(R.id.merchant_name);
		merchantAddressView = (TextView) findViewById(R.id.merchant_address);
		timeLayout = (LinearLayout) findViewById(R.id.appointment_time_layout);
		timeLayout.setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.appointment_time_view);
		personCountLayout = (LinearLayout) findViewById(R.id.person_count_layout);
		personCountLayout.setOnClickListener(this);
		personCountView = (TextView) findViewById(R.id.person_count_view);
		xingEdit = (EditText) findViewById(R.id.xing_edit);
		mobileEdit = (EditText) findViewById(R.id.mobile_edit);
		beizhuEdit = (EditText) findViewById(R.id.beizhu_edit);
		baojianLayout = (LinearLayout) findViewById(R.id.baojian_layout);
		baojianCheck = (CheckBox) findViewById(R.id.baojian_check);
		baojianOptionalCheck = (CheckBox) findViewById(R.id.baojian_optional_check);
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		AsynImageLoader.showImageAsyn(merchantImgView, mImg, options, animateFirstListener, R.drawable.no_logo);
		merchantNameView.setText(mname);
		merchantAddressView.setText(address);

		// 美发没有包间，和预订详情一样不显示包间要求
		if ("meifa".equals(cateType)) {
			// Hiding the section also makes submit send false for both private-room flags,
			// whatever the boxes hold.
			baojianLayout.setVisibility(View.GONE);
		}

		if (QHClientApplication.getInstance().accountInfo != null) {
			// Pre-fills the logged-in account's phone; the user can still edit it before
			// submitting.
			mobileEdit.setText(QHClientApplication.getInstance().accountInfo.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		// isClick guards against double taps. Each branch posts to unlockHandler, either at once
		// or after a one-second delay.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.appointment_time_layout:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				Intent timeIntent = new Intent(this, SelectAppointmentTimeActivity.class);
				// 没有营业时间的商家按全天营业：没有关门时间时选时间界面本来就算到 24:00
				timeIntent.putExtra("openTime", StringUtils.isNull(openTime) ? "00:00" : openTime);
				timeIntent.putExtra("closeTime", closeTime);
				startActivityForResult(timeIntent, SELECT_TIME);
				break;
			case R.id.person_count_layout:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				Intent countIntent = new Intent(this, SelectPersonCountActivity.class);
				// The current count is sent so the picker can start from it.
				countIntent.putExtra("selectedPersonCount", selectedPersonCount);
				startActivityForResult(countIntent, SELECT_PERSON_COUNT);
				break;
			case R.id.btn_submit:
				submit();
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		}
	}

	private void submit() {
		// Login is checked before any field; without it the user is sent to LoginActivity and
		// nothing is validated.
		if (!QHClientApplication.getInstance().isLogined || QHClientApplication.getInstance().accountInfo == null) {
			unlockHandler.sendEmptyMessage(1000);
			Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String xing = xingEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		// Checks run in order: time, head count, surname, phone, network. Only the first failure
		// is reported, each with its own toast.
		if (selectedDateTime == null) {
			Toast.makeText(this, "亲，请选择预订时间。", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		if (StringUtils.isNull(selectedPersonCount)) {
			Toast.makeText(this, "亲，请选择人数。", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		if (StringUtils.isNull(xing)) {
			Toast.makeText(this, "亲，请填写您的姓氏。", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		if (StringUtils.isNull(mobile)) {
			Toast.makeText(this, "亲，请填写联系电话。", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Safe to dereference here because the login check above returned whenever accountInfo was
		// null.
		params.put("aid", QHClientApplication.getInstance().accountInfo.getAccountId());
		params.put("mid", merchantId);
		params.put("shijian", shijian(selectedDateTime));
		params.put("renshu", selectedPersonCount);
		params.put("xing", xing);
		params.put("mobile", mobile);
		params.put("beizhu", beizhuEdit.getText().toString().trim());
		boolean withBaojian = baojianLayout.getVisibility() == View.VISIBLE;
		// Sent as the text "true" or "false"; both are "false" when the section is hidden, as for
		// meifa.
		params.put("baojian", String.valueOf(withBaojian && baojianCheck.isChecked()));
		params.put("baojianOptional", String.valueOf(withBaojian && baojianOptionalCheck.isChecked()));
		final CreateYudingTask task = new CreateYudingTask(R.string.waitting, this, "yuding/create", params);
		task.execute(new Runnable() {
			@Override
			public void run() {
				unlockHandler.sendEmptyMessage(1000);
				Toast.makeText(CreateAppointmentActivity.this, "预订成功，请等待商家确认", Toast.LENGTH_SHORT).show();
				finish();
			}
		}, new Runnable() {
			@Override
			public void run() {
				unlockHandler.sendEmptyMessage(1000);
				// 服务器的原因（如不在营业时间内）有就显示，连不上时没有
				String msg = task.jsonPack == null ? null : task.jsonPack.getMsg();
				Toast.makeText(CreateAppointmentActivity.this,
						StringUtils.isNull(msg) ? "亲，预订失败，请重新提交。" : "预订失败：" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 选好的时间写成 "yyyy-MM-dd HH:mm"，例如 2015 年 6 月 3 日 18:30 为 "2015-06-03 18:30"
	 */
	private static String shijian(DateTimeData data) {
		// %04d and %02d zero-pad each part. Month and day are used exactly as DateTimeData returns
		// them.
		return String.format("%04d-%02d-%02d %02d:%02d", data.getYear(), data.getMonth(), data.getDay(),
				data.getHour(), data.getMinute());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the earlier choice as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_TIME) {
			// A result without this extra sets the field to null, so submit asks for a time again.
			selectedDateTime = (DateTimeData) data.getParcelableExtra("selectedDateTime");
			if (selectedDateTime != null) {
				timeView.setText(shijian(selectedDateTime));
			}
		} else if (requestCode == SELECT_PERSON_COUNT) {
			selectedPersonCount = data.getStringExtra("selectedPersonCount");
			if (StringUtils.isNotNull(selectedPersonCount)) {
				personCountView.setText(selectedPersonCount + "人");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed, so normal click handling still runs.
		return false;
	}
}
