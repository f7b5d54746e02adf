/*
 * Shows a form for requesting that a merchant be added, prefilled from the launching intent, and
 * submits it to the "qingyuan/faqi" endpoint. onCreate binds the views and copies the intent
 * extras into fields. onClick either opens city selection, whose result comes back through
 * onActivityResult and cityHandler, or checks the four text fields and sends them with the account
 * id, city code and mid through a CreateQingyuanTask. A non-logged-in user is sent to
 * LoginActivity instead. dispatchTouchEvent hides the soft keyboard when a press lands outside the
 * focused EditText.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateQingyuanTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起情愿activity
 */
public class CreateQingyuanActivity extends QuhaoBaseActivity
{
	/** 选择城市跳转 **/
	public static final int TO_SELECT_CITY = 123;

	/** 情愿说明 **/
	private TextView qingyuanshuoming;

	/** 发起人 **/
	private EditText faqiren;

	/**填写商家名**/
	private EditText name;

	/** 选择城市部分 **/
	private LinearLayout cityLayout;

	/** cityname **/
	private TextView city;

	/** 填写地址 **/
	private EditText address;

	/** 填写情愿原因 **/
	private EditText reason;

	/** 提交 **/
	private Button btnSubmit;
	
	/**
	 * Filled from the server reply inside the task callback; null means the reply could not be
	 * parsed into an error object.
	 */
	private ErrorVO errorVO;

	/** 城市code name **/
	private String cityCode, cityName;
	
	/**商家ID**/
	private String mid;
	
	/**商家名**/
	private String merchantName;
	
	/**商家地址**/
	private String merchantAddress;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. It reads cityName when the message is handled, not when it is sent.
	 */
	private Handler cityHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			city.setText(cityName);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_qingyuan_layout);
		super.onCreate(savedInstanceState);
		
		
		// 返回事件
		btnBack.setOnClickListener(goBack(this));
		
		// Each extra is null if the caller did not put it; setText on a TextView shows null as
		// empty text.
		Intent intent = getIntent();
		cityCode = intent.getStringExtra("cityCode");
		cityName = intent.getStringExtra("cityName");
		mid = intent.getStringExtra("mid");
		merchantName = intent.getStringExtra("merchantName");
		merchantAddress = intent.getStringExtra("merchantAddress");

		qingyuanshuoming = (TextView) findViewById(R.id.qingyuanshuoming);

		faqiren = (EditText) findViewById(R.id.faqiren);
		
		name = (EditText)findViewById(R.id.name);
		name.setText(merchantName);

		cityLayout = (LinearLayout) findViewById(R.id.city_layout);

		city = (TextView) findViewById(R.id.city);
		city.setText(cityName);

		cityLayout.setOnClickListener(this);

		address = (EditText) findViewById(R.id.address);
		address.setText(merchantAddress);

		reason = (EditText) findViewById(R.id.reason);

		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);

		findViewById(R.id.loadingbar).setVisibility(View.GONE);
		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

		qingyuanshuoming.setText("喜欢的餐厅还没加入取号啦？\n无论其是否知名，你都可以以爱的名义发起悬赏请愿。\n一起建设一个完美的取号啦吧。");

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Any other result, such as a cancelled city picker, leaves cityCode and cityName
		// unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case TO_SELECT_CITY: // 选择城市

				cityCode = data.getStringExtra("MERCHANT_CITY_CODE");
				cityName = data.getStringExtra("MERCHANT_CITY_NAME");
				cityHandler.sendEmptyMessage(200);

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		// isClick blocks a second click until it is reset elsewhere; every path below sends to
		// unlockHandler.
		if (isClick) return;
		isClick = true;
		switch (v.getId())
		{
		case R.id.city_layout: // 选择城市

			Intent intent = new Intent(this, MerchantCitySelectActivity.class);
			startActivityForResult(intent, TO_SELECT_CITY);
			unlockHandler.sendEmptyMessage(1000);

			break;

		case R.id.submit: // 发布

			unlockHandler.sendEmptyMessage(1000);

			// Fields are checked in form order after trimming, and the first empty one stops with
			// its own toast. For example, blank name and reason show only the name message.
			if (StringUtils.isNull(faqiren.getText().toString().trim()))
			{
				Toast.makeText(this, "亲，发起人姓名要填写哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			else if (StringUtils.isNull(name.getText().toString().trim()))
			{
				Toast.makeText(this, "亲，商家名称要填写哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			else if (StringUtils.isNull(address.getText().toString().trim()))
			{
				Toast.makeText(this, "亲，商家地址要填写哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			else if (StringUtils.isNull(reason.getText().toString().trim()))
			{
				Toast.makeText(this, "亲，情愿原因要填写哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// Both an account object and the logged-in flag are required; otherwise the form is
			// left as is and the login screen opens.
			if (QHClientApplication.getInstance().accountInfo != null
					&& QHClientApplication.getInstance().isLogined)
			{
				
				final String url = "qingyuan/faqi";
				Map<String, String> params = new HashMap<String, String>();

				params.put("aid", QHClientApplication.getInstance()
						.getAccountInfo().getAccountId());
				params.put("userName", faqiren.getText().toString().trim());
				params.put("merchantName", name.getText().toString().trim());
				params.put("merchantAddress", address.getText().toString()
						.trim());
				params.put("description", reason.getText().toString().trim());
				// cityCode and mid come from the intent or the city picker and may be null;
				// HashMap stores null values as given.
				params.put("cityCode", cityCode);
				params.put("mid", mid);
				final CreateQingyuanTask task = new CreateQingyuanTask(
						R.string.waitting, this, url, params);
				// The first runnable reads task.jsonPack and decides from the parsed reply; the
				// second only reports failure.
				task.execute(new Runnable()
				{
					@Override
					public void run()
					{
						JsonPack jsonPack = task.jsonPack;
						errorVO = ParseJson.getErrorVO(jsonPack.getObj());
						if(errorVO!=null)
						{
							// Only the exact string "true" in key counts as success and closes the
							// screen; any other key shows the server's cause text.
							if("true".equals(errorVO.key))
							{
								Toast.makeText(CreateQingyuanActivity.this, "亲，提交成功。", Toast.LENGTH_SHORT)
								.show();
								CreateQingyuanActivity.this.finish();
							}
							else
							{
								Toast.makeText(CreateQingyuanActivity.this, errorVO.cause, Toast.LENGTH_SHORT)
								.show();
							}
						}
						else
						{
							Toast.makeText(CreateQingyuanActivity.this, "亲，提交失败，请重新提交。", Toast.LENGTH_SHORT)
							.show();
						}
					}
				}, new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(CreateQingyuanActivity.this, "亲，提交失败，请重新提交。", Toast.LENGTH_SHORT)
						.show();
					}
				});

			}
			else
			{
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		default:

			// Clicks on views without a case here reset the lock after a one-second delay rather
			// than at once.
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so a drag or release never hides the keyboard, and
		// super is always called so the touch still reaches the views.
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {

			View     v   =   getCurrentFocus();      

			if   (isShouldHideInput(v,   ev))   {
				hideSoftInput(v.getWindowToken());   
			}    
		}    
		return   super.dispatchTouchEvent(ev);     
	} 


	private   boolean   isShouldHideInput(View   v,   MotionEvent   event)   {  
		// A touch is compared against the focused EditText's bounds in window coordinates. For
		// example, with the field at left 20, top 100, width 200 and height 40, a press at (50,
		// 120) is inside and returns false, while one at (300, 120) returns true. Points exactly
		// on an edge count as outside because the comparisons are strict.
		if   ((v   !=   null)   &&   (v   instanceof   EditText))   {
			int[]   l   =   {0,   0};
			v.getLocationInWindow(l);
			int   left   =   l[0],
					top   =   l[1],
					bottom   =   top   +   v.getHeight(),
					right   =   left   +   v.getWidth();
			if   (event.getX()   >   left   &&   event.getX()   <   right
					&&   event.getY()   >   top   &&   event.getY()   <   bottom)   {
				// 点击EditText的事件，忽略它。 
				return   false;
			} else   {
				return   true;
			}
		}
		//如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点 
		return   false;
	}  

	private   void   hideSoftInput(IBinder  token)   {  
		// A null token means the view is not attached to a window, and there is nothing to hide.
		if   (token   !=   null)   {  
			InputMethodManager   im   =   (InputMethodManager)   getSystemService(INPUT_METHOD_SERVICE);   
			im.hideSoftInputFromWindow(token,   InputMethodManager.HIDE_NOT_ALWAYS);   
		}  
	}
}
