/*
 * Lets a logged-in user withdraw a whole-number amount of their hongbao balance, which the
 * starting intent passes as the "hongbao" extra, to the account typed into the zhifubao field.
 * That field is prefilled from the "zhifubao" extra. onClick checks login, then validates the
 * amount against the balance and the multiple-of-ten rule. Only then does it send a "tixian"
 * request through TixianActivityTask. The outcome, or a failure, is shown in a dialog, and
 * confirming a success closes the activity. dispatchTouchEvent hides the soft keyboard when a tap
 * lands outside the focused text field.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.TixianActivityTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.vo.AccountVO;

import java.util.regex.Pattern;

public class TixianActivity extends QuhaoBaseActivity {
	private EditText etTixian;
	private EditText etZhifubao;
	private Button btnSure;
	private String zhifubao;
	/**
	 * Kept as a string and parsed to an int only when the user confirms.
	 */
	private String hongbao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ti_xian_layout);
		
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
	    zhifubao=intent.getStringExtra("zhifubao");
	    hongbao=intent.getStringExtra("hongbao");
		
		btnBack.setOnClickListener(goBack(this));
		etTixian=(EditText)findViewById(R.id.et_tixian);
		etZhifubao=(EditText)findViewById(R.id.et_zhifubao);
		etZhifubao.setText(zhifubao);
		btnSure=(Button)findViewById(R.id.btn_queren);
		btnSure.setOnClickListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onClick(View v) {
		// isClick blocks repeated taps until a message to unlockHandler releases it.
		if(!isClick){
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_queren:
			   AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
			   // A user who is not logged in is sent to LoginActivity, together with this class
			   // name; the reorder flag brings an existing login screen to the front instead of
			   // stacking a new one.
			   if(!QHClientApplication.getInstance().isLogined || accountInfo == null){
					unlockHandler.sendEmptyMessageDelayed(1000, 0);
		    		final Intent intent = new Intent(TixianActivity.this,LoginActivity.class);
					intent.putExtra("activityName", this.getClass().getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					break;
				}
			  if(StringUtils.isNotNull(etTixian.getText().toString().trim())){
			
				 // Digits only, so "-10" and "10.5" are rejected here.
				 Pattern pattern = Pattern.compile("[0-9]*"); 
				 boolean flag = pattern.matcher(etTixian.getText().toString().trim()).matches();
				 if(!flag){
					 Toast.makeText(this, "\u4eb2\uff0c\u91d1\u989d\u5fc5\u987b\u662f\u6574\u6570\u503c\u3002",Toast.LENGTH_SHORT).show();
					 unlockHandler.sendEmptyMessage(1000);
					 break;
				 }
				  if(StringUtils.isNull(etZhifubao.getText().toString().trim())){
					  Toast.makeText(this, "\u8bf7\u586b\u5199\u652f\u4ed8\u5b9d\u8d26\u53f7",Toast.LENGTH_SHORT).show();
					  unlockHandler.sendEmptyMessageAtTime(1000,10L); 
					  break;  
				
				 }
				  
				int myhongbao=Integer.parseInt(hongbao);  
				//输入提现金额
				int tixianhongbao;
				// A long digit string such as "99999999999" passes the pattern but overflows int;
				// that case is caught here and gets the same message.
				try {
					tixianhongbao=Integer.parseInt(etTixian.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(this, "\u4eb2\uff0c\u91d1\u989d\u5fc5\u987b\u662f\u6574\u6570\u503c\u3002",Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				   // Amounts must be multiples of 10: 30 passes and 35 fails. Zero passes this
				   // check, but the minimum-amount check below rejects it.
				   if(tixianhongbao%10!=0){
					   Toast.makeText(this, "\u4f53\u73b0\u91d1\u989d\u5fc5\u987b\u662f10\u7684\u500d\u6570",Toast.LENGTH_SHORT).show();
			    	   unlockHandler.sendEmptyMessageAtTime(1000,10L);
					   break;
				   }
				if(myhongbao<10){
					Toast.makeText(this, "\u7ea2\u5305\u5c11\u4e8e10\u5143,\u65e0\u6cd5\u63d0\u73b0",Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessageAtTime(1000,10L);
					break;	
				}
				
				// The amount may not exceed the balance: with a balance of 25, an amount of 30 is
				// refused here and 20 is sent.
				if(myhongbao<tixianhongbao){
					Toast.makeText(this, "\u7ea2\u5305\u4e0d\u8db3,\u65e0\u6cd5\u63d0\u73b0",Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessageAtTime(1000,10L);
					break;
				}
				
			    if(tixianhongbao<10){
			    	 Toast.makeText(this, "\u6700\u5c11\u63d0\u73b010\u5143", Toast.LENGTH_SHORT).show();
					 unlockHandler.sendEmptyMessageAtTime(1000, 10L); 
					 break;
			    }
				if(tixianhongbao<=0){
					Toast.makeText(this, "\u8f93\u5165\u91d1\u989d\u9519\u8bef", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessageAtTime(1000, 10L);
					break;
				}
			    // Only the account text is URI-encoded; the account id and amount are appended as
			    // they are.
			    String url="tixian?aid="+accountInfo.getAccountId()+"&hongbao="+tixianhongbao+"&zhifubao="+Uri.encode(etZhifubao.getText().toString().trim());
				final TixianActivityTask  task=new TixianActivityTask(0, this, url);
			    task.execute(new Runnable(){
			    	@Override
			       	public void run() {
			    		// The server result is parsed into an AccountVO. A key of "true" (in any
			    		// case) shows the server's cause, and confirming closes the screen; any
			    		// other key shows the cause and stays open; a null result falls through to
			    		// the generic failure dialog below.
			    		String reslut=task.result;
			    		AccountVO vo= ParseJson.geAccountVO(reslut);
			    		if(vo!=null){
				    	if("true".equalsIgnoreCase(vo.key)){
									final MyAlertDialog dialog= new MyAlertDialog(TixianActivity.this).builder();
									dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
									dialog.setMsg(vo.cause);
									dialog.setCancelable(false);
									dialog.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
											unlockHandler.sendEmptyMessageAtTime(1000, 10L);
										}
									});
									dialog.show();
									unlockHandler.sendEmptyMessageAtTime(1000, 10L);
								    return;
						    }else{
						    	final MyAlertDialog dialog= new MyAlertDialog(TixianActivity.this).builder();
								dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
								dialog.setMsg(vo.cause);
								dialog.setCancelable(false);
								dialog.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										unlockHandler.sendEmptyMessageAtTime(1000, 10L);
									}
								});
								dialog.show();
								unlockHandler.sendEmptyMessageAtTime(1000, 10L);
								return;
						   }
			    		}
			    		MyAlertDialog dialog= new MyAlertDialog(TixianActivity.this).builder(); 
						dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
						dialog.setMsg("\u7f51\u7edc\u539f\u56e0\uff0c\u63d0\u73b0\u5931\u8d25!");
						dialog.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
						dialog.show();
						unlockHandler.sendEmptyMessageAtTime(1000, 10L);
				    }
					
				},new Runnable(){
					// The task's failure callback shows the same generic failure dialog.
					@Override
					public void run() {
						MyAlertDialog dialog= new MyAlertDialog(TixianActivity.this).builder(); 
						dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
						dialog.setMsg("\u7f51\u7edc\u539f\u56e0\uff0c\u63d0\u73b0\u5931\u8d25!");
						dialog.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
						dialog.show();
						unlockHandler.sendEmptyMessageAtTime(1000, 10L);
					}
				});
				
				}
				else{
					// The amount field is empty, so the user is asked to fill it in.
					MyAlertDialog dialog= new MyAlertDialog(this).builder();
					dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
					dialog.setMsg("\u8bf7\u586b\u5199\u63d0\u73b0\u91d1\u989d!");
					dialog.setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				    dialog.show();
				    unlockHandler.sendEmptyMessageAtTime(1000, 10L);
			         break;  
				
				}
					
			default:
				break;
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	    // The check runs only on ACTION_DOWN and before normal dispatch, so the tap still reaches
	    // its target after the keyboard is hidden.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	        View v = getCurrentFocus();  
	        if (isShouldHideInput(v, ev)) {  
	            hideSoftInput(v.getWindowToken());  
	        }  
	    }  
	    return super.dispatchTouchEvent(ev);  
	}  
	
	/** 
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏 
	 */  
	private  boolean isShouldHideInput(View v, MotionEvent event) {  
	    // Compares the tap with the field's rectangle in window coordinates. Points on the edge
	    // count as outside, and when the focused view is not an EditText the keyboard is left
	    // alone.
	    if (v != null && (v instanceof EditText)) {  
	        int[] leftTop = { 0, 0 };  
	        //获取输入框当前的location位置  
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

	/** 
	 * 获取InputMethodManager，隐藏软键盘 
	 */  
	private  void hideSoftInput(IBinder token) {  
	    // A null token means no window to act on, so nothing is hidden.
	    if (token != null) {  
	        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
	    }  
	}  
	
}
