/*
 * Runs a prize-wheel draw screen. onCreate registers a broadcast receiver, fetches the prize list
 * over HTTP and blocks the screen if a win was stored less than eight hours ago. The network
 * callbacks post messages to myHandler, which builds the wheel or shows a closed notice. Pressing
 * start picks a stop slot from the prize ratios and hands it to the wheel. A broadcast carrying a
 * non-empty title then shows the win and saves it to shared preferences as "time|title", the same
 * record that onCreate and onClick check.
 */
package com.welritra.quhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welritra.quhao.R;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.luckypanview.CircleviewFive;
import com.welritra.quhao.view.luckypanview.DensityUtil;
import com.welritra.quhao.vo.JiangxiangVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CircleActivity extends QuhaoBaseActivity implements View.OnClickListener{
	private TextView tv_show;
	private Button btn_start,btn_comback;
	private CircleviewFive claert;
	private ArrayList<JiangxiangVO> jiangxiangs;
	
	/**
	 * Message codes for myHandler: 3 shows and saves a win, 4 hides the controls while the wheel
	 * turns; 200 and 300 are used literally for fetch success and failure.
	 */
	private static final int GIFT_MESSAGETHREE = 3;
    private static final int GIFT_MESSAGEFOUR= 4;
   
    private static final String GIFT_GIVING_ACTION_TWO = "CircleActivitytwo";
	private TextView tv_showget;
	/**
	 * Prize name taken from the last win broadcast; read by the message 3 branch.
	 */
	private String title="";
    private static final String TAG = CircleActivity.class.getName();
    private RequestQueue mVolleyQueue;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before any content is set, so this precedes
	    // setContentView.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift1_giving_layout);
		super.onCreate(savedInstanceState);
		mVolleyQueue = Volley.newRequestQueue(this);	
		jiangxiangs=new ArrayList<JiangxiangVO>();
		findViewById();
		initView();
		getjiangxiang();
		String lastTimeChoujiang=SharedprefUtil.get(getApplicationContext(), QuhaoConstant.LAST_TIME_ZHONGJIANG, "");
		if(StringUtils.isNotNull(lastTimeChoujiang)){
			String[] strs=lastTimeChoujiang.split("\\|");
			long cur=System.currentTimeMillis();
			// 28800000 ms is 8 hours; strs[1] is the title half of the "time|title" record written
			// in myHandler. The dialog cannot be cancelled, and its OK button closes the activity.
			if((cur-Long.valueOf(strs[0]))<28800000L){
			final MyAlertDialog dialog = new MyAlertDialog(CircleActivity.this);
			dialog.builder().setTitle("")
			.setMsg("你已经抽过了，你抽的奖品是:"+strs[1]);
			dialog.setCancelable(false);
			dialog.setPositiveButton("OK", new View.OnClickListener() {					
			@Override
				public void onClick(View v) {
					CircleActivity.this.finish();	
			}
		});
		    dialog.show();	
				
			}
		}
		
	}
	
	private void setzhuanpan() {
		// Only a list of exactly 4 or 5 prizes builds a wheel; an empty list, including one left
		// empty by a blank or "[]" response, takes the toast branch.
		if(jiangxiangs!=null&&jiangxiangs.size()>0&&(jiangxiangs.size()==4||jiangxiangs.size()==5)){
			RelativeLayout content = (RelativeLayout) this.findViewById(R.id.Lottery);
			ScreenInfo screenInfo = new ScreenInfo(this);// 获取屏幕的高，宽
		    int screnWidth=screenInfo.getWidth();
		    claert = new CircleviewFive(CircleActivity.this,jiangxiangs.size(),screnWidth);
		    content.addView(claert, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(CircleActivity.this, screnWidth))); 
		         
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.gift1_lotterypoint);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, screnWidth));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.leftMargin=screnWidth/2-img.getWidth()/2;		
			content.addView(img,params);
			
			// The container becomes a square plus a fifth of its width, for example 1080 wide
			// gives 1080 by 1296.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screnWidth, screnWidth*6/5);
			content.setLayoutParams(params1);
			
		}else{
			Toast.makeText(this, "抱歉，该抽奖暂时关闭！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void getjiangxiang() {
		try {
				String url = QuhaoConstant.HTTP_URL+ "game/jiangxiang";
				StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {	
								// On a blank or "[]" body the list stays as it was, yet 200 is
								// still sent, so setzhuanpan decides whether to show the wheel or
								// the toast.
								if (StringUtils.isNotNull(response)&& !"[]".equals(response)) {
								    jiangxiangs = ParseJson.getJiangxiangVOs(response);	
								} 
								CircleActivity.this.myHandler.sendEmptyMessage(200);								
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (error instanceof NetworkError) {
								} else if (error instanceof ClientError) {
								} else if (error instanceof ServerError) {
								} else if (error instanceof AuthFailureError) {
								} else if (error instanceof ParseError) {
								} else if (error instanceof NoConnectionError) {
								} else if (error instanceof TimeoutError) {
								}
								// Every error type ends here the same way, showing the closed
								// dialog through message 300.
								myHandler.sendEmptyMessage(300);
							}
						}) {
					/**
					 * Passing some request headers
					 * */
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> headers = super.getHeaders();
						if (headers == null || headers.isEmpty()) {
							headers = new HashMap<String, String>();
						}
						// Adds the client identifier on top of any headers the base request
						// supplies.
						headers.put("user-agent", "QuhaoAndroid");
						return headers;
					}
				};
				// Each attempt waits 30 seconds and is retried once, with the default backoff
				// multiplier.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
						1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				stringRequest.setShouldCache(false);
				// The tag lets onStop cancel this request, so its callbacks do not arrive after
				// the screen stops.
				stringRequest.setTag(TAG);
				mVolleyQueue.add(stringRequest);
		} catch (Exception e) {
		   myHandler.sendEmptyMessage(300);
		}
	}
	private Handler myHandler = new Handler(){
	    public void handleMessage(Message msg) {
	        // Every message, whatever its code, first posts 1000 to unlockHandler. This happens
	        // before the switch, so a spin started in onClick sends 1000 through message 4.
	        unlockHandler.sendEmptyMessage(1000);
	        switch(msg.what){
	          case GIFT_MESSAGETHREE://更新礼物信息	           
	        	  tv_show.setVisibility(View.VISIBLE);
	        	  tv_showget.setVisibility(View.VISIBLE);
	        	  tv_showget.setText(title+"");
	        	  btn_start.setVisibility(View.VISIBLE);
	        	  MyAlertDialog dialog = new MyAlertDialog(CircleActivity.this);
			      dialog.builder().setTitle("恭喜中奖")
				  .setMsg("恭喜您中了"+title);
				  dialog.setCancelable(false);
				  dialog.show();
				  long time = System.currentTimeMillis();
				  // Stores the draw time and prize as "time|title"; onCreate and onClick split it
				  // on "|" to enforce the eight-hour wait.
				  SharedprefUtil.put(getApplicationContext(), QuhaoConstant.LAST_TIME_ZHONGJIANG, time+"|"+title);
	            break;
	          case GIFT_MESSAGEFOUR://更新礼物信息
	            btn_start.setVisibility(View.INVISIBLE);
	            tv_show.setVisibility(View.INVISIBLE);
	        	tv_showget.setText("");
	        	tv_showget.setVisibility(View.INVISIBLE);
	            break; 
	          case 200:
	        	  setzhuanpan(); 
	        	  break;  
	          case 300:
	        		MyAlertDialog dialogMsg = new MyAlertDialog(CircleActivity.this);
				    dialogMsg.builder();
				    dialogMsg.setMsg("抱歉，该抽奖暂时关闭");
				    dialogMsg.show();	  
					break;  	 
	        }  
	        
	    };
	};
	
	public void findViewById() {
		tv_show = (TextView) this.findViewById(R.id.gift1_congration);
		tv_showget=(TextView) this.findViewById(R.id.gift1_tv_showget);
		btn_start = (Button) this.findViewById(R.id.begin_btn);
		btn_comback = (Button) this.findViewById(R.id.gift1_back_btn);
		btn_comback.setOnClickListener(this);
	}

	public void initView() {
		btn_start.setOnClickListener(this);
	    // 注册中奖广播接收器
	    IntentFilter inFilter = new IntentFilter();
		inFilter.addAction(GIFT_GIVING_ACTION_TWO);
		// This registration is undone in onDestroy; the receiver only acts on
		// GIFT_GIVING_ACTION_TWO broadcasts.
		registerReceiver(myreciver, inFilter);
	}

	 private BroadcastReceiver myreciver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(GIFT_GIVING_ACTION_TWO)) {
					 Bundle bundle = intent.getExtras();
					 // A win is reported only for a non-empty title; an empty one leaves the
					 // screen as it is.
					 title = bundle.getString("title");
					 if(!title.equals(""))
					 myHandler.sendEmptyMessage(GIFT_MESSAGETHREE);
				} 
			}
		};
	/**
	 * 指定抽奖概率
	 */
	public int setProbability() {
		// Fixed split of random 0 to 99. Values 1 to 4 give slot 0 (4%), 5 to 14 give slot 3
		// (10%), and 15 to 39 give slot 2 (25%). The rest, 0 and 40 to 99, give slot 1 (61%).
		int i = 0;
		Random random = new Random();
		int num = random.nextInt(100);
		if(num>=1 && num<5){
			i=0;				
		}else if(num>=5 && num<15){
			i=3;				
		}else if(num>=15 && num<40){
			i=2;				
		}else{
			i=1;				
		}
		return i;
	}
	// 根据服务器返回的数据，指定抽奖概率
	public int setProbabilityByData(ArrayList<JiangxiangVO> jiangxiangs) {
		// Walks k from 0 to 99, moving j to the next prize whenever k reaches the running ratio
		// sum. For example, with ratios 10,20,30,40 and num 25, j becomes 1 at k 10, so the result
		// is 4-1=3, while num 5 gives 0. Once j reaches the last prize it stays there, so any
		// shortfall below 100 goes to that prize. The list must not be empty, because get(0) runs
		// first.
		int i = 0;
		int count = jiangxiangs.size();
		Random random = new Random();
		int num = random.nextInt(100);
		int j = 0;
		int temp = jiangxiangs.get(j).ratio;
		for (int k = 0; k < 100; k++) {
			if (k == temp && j < count - 1) {
				j++;
				temp = temp + jiangxiangs.get(j).ratio;
			}
			if (num == k) {
				if (j == 0) {
					i = 0;
				} else {
					i = count - j;
				}
				break;
			}
		}
		return i;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onClick(View v) {		
		// isClick blocks further clicks until something sends 1000 to unlockHandler; each branch
		// below either finishes or leads to such a message.
		if(!isClick){
			isClick=true;
			switch(v.getId()){
			   case R.id.gift1_back_btn:
				CircleActivity.this.finish();
				break;
			   case R.id.begin_btn://开始抽奖
				int i;
				String lastTimeChoujiang=SharedprefUtil.get(getApplicationContext(), QuhaoConstant.LAST_TIME_ZHONGJIANG, "");
				if(StringUtils.isNotNull(lastTimeChoujiang)){
					String[] strs=lastTimeChoujiang.split("\\|");
					long cur=System.currentTimeMillis();
					if((cur-Long.valueOf(strs[0]))<28800000L){						
						final MyAlertDialog dialog = new MyAlertDialog(CircleActivity.this);
						dialog.builder().setTitle("")
						.setMsg("你已经抽过了，你抽的奖品是:"+strs[1]);
						dialog.setCancelable(false);
						dialog.setPositiveButton("OK", new View.OnClickListener() {					
						@Override
							public void onClick(View v) {
								unlockHandler.sendEmptyMessage(1000);
						}
					   });
					   dialog.show();	
					   // Leaves the lock set until the dialog's OK sends 1000.
					   break;
					}
				}			
			    // 转盘未创建时无法抽奖
			    if(jiangxiangs==null||jiangxiangs.size()==0||claert==null){
			    	// Clears the lock right away, since no wheel exists to spin.
			    	unlockHandler.sendEmptyMessage(1000);
			    	break;
			    }
				i = setProbabilityByData(jiangxiangs);
				Log.e("当前的位置", i+"");
				// Sets the slot chosen from the prize ratios and starts the wheel, then message 4
				// hides the start button and texts.
				claert.setStopPlace(i);
				claert.setStopRoter(false);
				myHandler.sendEmptyMessage(4);
				break;			
			}
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mVolleyQueue != null) {
			// Drops any prize-list request still pending, matched by TAG.
			mVolleyQueue.cancelAll(TAG);
		}
	}
	
	@Override
	public void onDestroy() {
    	// Pairs with the registerReceiver call in initView.
    	unregisterReceiver(myreciver);
		mVolleyQueue.stop();
		super.onDestroy();  	
	}
}
