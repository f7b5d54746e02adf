/*
 * Shows a list of petitions to merchants, each row with merchant, initiator, address, description,
 * date, a like count and an optional "first" badge. Tapping the like area of a row not yet liked
 * runs a CreateQingyuanNiceTask against the "qingyuan/up" path if the user is logged in, and opens
 * LoginActivity if not. Every outcome of the task posts a map to refreshNiceHandler. On success
 * the handler calls updateView with the new count, and on failure it shows a toast. updateView
 * changes the shared qingyuans entries in place and redraws the row if it is on screen, so later
 * getView calls also render the liked state.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.task.CreateQingyuanNiceTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.QingyuanVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QingyuanAdapter extends BaseAdapter {

	private ListView listView;
	private Activity activity;

	/**
	 * getCount and getItem read this list directly, and updateView mutates its elements in place.
	 */
	public List<QingyuanVO> qingyuans;
	
	/**
	 * 是否把每个商家分享的第一个打标识
	 */
	private boolean isDisplayFirst;
	
	/**
	 * A Handler built with no Looper argument is bound to the thread that constructs the adapter,
	 * so messages from the task callbacks are handled on that thread. Each message's map carries
	 * "position", plus "up" and, on failure, "cause".
	 */
	private Handler refreshNiceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, String> obj = (Map<String, String>)msg.obj;
			// Success messages carry the new count in "up", for example {"position":"2","up":"6"},
			// which leads to updateView(2, 6). Every failure path sets "up" to an empty string and
			// supplies a "cause".
			if(StringUtils.isNotNull(obj.get("up"))){
				int	openNum = Integer.valueOf(obj.get("up"));
				int	position = Integer.valueOf(obj.get("position"));
				
				updateView(position, openNum);
			} else {
				if(StringUtils.isNotNull(obj.get("cause"))){
					Toast.makeText(activity, obj.get("cause"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "亲，网络有点异常哦。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	public QingyuanAdapter(Activity activity, ListView listView, List<QingyuanVO> qingyuans
			, boolean isDisplayFirst) {
		super();
		this.listView = listView;
		this.qingyuans = qingyuans;
		this.activity = activity;
		this.isDisplayFirst = isDisplayFirst;
	}
	
	
	@Override
	public int getCount() {
		return qingyuans.size();
	}

	@Override
	public Object getItem(int position) {
		return qingyuans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QingyuanVO vo = (QingyuanVO)getItem(position);
		synchronized (vo) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.merchant_xuanshang_qingyuan_list_item, null);

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.faqiren = (TextView) convertView.findViewById(R.id.faqiren);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.qingyuanshuoming = (TextView) convertView.findViewById(R.id.qingyuanshuoming);
				holder.date = (TextView) convertView.findViewById(R.id.created);
				holder.upLayout = (LinearLayout) convertView.findViewById(R.id.up_layout);
				holder.upImg = (ImageView) convertView.findViewById(R.id.up_img);
				holder.up = (TextView) convertView.findViewById(R.id.up);
				holder.firstImg = (ImageView) convertView.findViewById(R.id.first_img);
			}
			
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// When isDisplayFirst is set, row 0 gets the badge if it has any likes, and a later
			// row gets it only if its likes are non-zero and at least row 0's. For example, if row
			// 0 has 5 likes, a row with 5 shows the badge and a row with 4 does not. If every
			// count is 0, no badge appears.
			if(isDisplayFirst){
				if(position==0){
					if(vo.up==0){
						holder.firstImg.setVisibility(View.GONE);
					} else {
						holder.firstImg.setVisibility(View.VISIBLE);
					}
				} else {
					if(vo.up>=qingyuans.get(0).up&&vo.up!=0){
						holder.firstImg.setVisibility(View.VISIBLE);
					} else {
						holder.firstImg.setVisibility(View.GONE);
					}
				}
			} else {
				holder.firstImg.setVisibility(View.GONE);
			}
			
			// Each text view is tagged with a field prefix and an underscore, followed by the
			// position or, for date and up, the field value.
			holder.name.setTag("name"+"_"+position);
			holder.name.setText(vo.merchantName);

			holder.faqiren.setTag("faqiren"+"_"+position);
			holder.faqiren.setText("发起人:"+vo.userName);

			holder.address.setTag("address"+"_"+position);
			holder.address.setText("商家地址:"+vo.merchantAddress);

			holder.qingyuanshuoming.setTag("qingyuanshuoming"+"_"+position);
			holder.qingyuanshuoming.setText("请愿说明:"+vo.description);

			holder.date.setTag("date"+"_"+vo.created);
			holder.date.setText(vo.created);
			
			
			holder.up.setTag("up"+"_"+vo.up);
			holder.up.setText(vo.up+"");
			
			
			
			// These are captured as finals so that the listener and the task callbacks report the
			// row and the count as they were when the row was bound.
			final String positionStr = String.valueOf(position);
			final String qyid = vo.qyid;
			final long count = vo.up;
			
			// A liked row shows red text and a red icon, and its like area is disabled so it no
			// longer takes clicks.
			if(vo.shareNiced){
				holder.up.setTextColor(this.activity.getResources().getColor(R.color.red_text));
				holder.upImg.setImageResource(R.drawable.ic_good_red);
				holder.upLayout.setEnabled(false);
			} else {
				
				holder.up.setTextColor(this.activity.getResources().getColor(R.color.black_little));
				holder.upImg.setImageResource(R.drawable.ic_good_gray);
				
				
				holder.upLayout.setEnabled(true);
				holder.upLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The request is made only when both the login flag and the account info
						// are present.
						if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo != null) {
							final String aid = QHClientApplication.getInstance().getAccountInfo().getAccountId();
							final String url = "qingyuan/up?"+"qyid="+qyid+"&aid="+aid;
							final CreateQingyuanNiceTask task = new CreateQingyuanNiceTask(R.string.waitting, activity, url);
							task.execute(new Runnable(){
								@Override 
								public void run() {
									JsonPack jsonPack = task.jsonPack;
									if(jsonPack!=null&&StringUtils.isNotNull(jsonPack.getObj())){
										ErrorVO errorVO = ParseJson.getErrorVO(jsonPack.getObj());
										if(errorVO!=null){
											// A key of "true" means the like was accepted. The
											// reported count is the captured count plus one, so 4
											// is reported as "5".
											if("true".equals(errorVO.key)){
												
												Message msg = refreshNiceHandler.obtainMessage();
												Map<String, String> obj = new HashMap<String, String>();
												obj.put("position", positionStr);
												obj.put("up", ""+(count+1));
												msg.obj  = obj;
												msg.sendToTarget();
											} else {
												
												// The server rejected the like, and its cause text
												// is passed on to the toast.
												Message msg = refreshNiceHandler.obtainMessage();
												Map<String, String> obj = new HashMap<String, String>();
												obj.put("position", positionStr);
												obj.put("up", "");
												obj.put("cause", errorVO.cause);
												msg.obj  = obj;
												msg.sendToTarget();
												
											}
										} else {
											
											// The body could not be parsed into an ErrorVO, so a
											// generic network message is sent instead.
											Message msg = refreshNiceHandler.obtainMessage();
											Map<String, String> obj = new HashMap<String, String>();
											obj.put("position", positionStr);
											obj.put("up", "");
											obj.put("cause", "亲，网络异常");
											msg.obj  = obj;
											msg.sendToTarget();
											
										}
									} else {
										
										// There is no response or its body is empty, so this path
										// reports the same network message.
										Message msg = refreshNiceHandler.obtainMessage();
										Map<String, String> obj = new HashMap<String, String>();
										obj.put("position", positionStr);
										obj.put("up", "");
										obj.put("cause", "亲，网络异常");
										msg.obj  = obj;
										msg.sendToTarget();
										
									}
								}
							} , new Runnable(){
								@Override
								public void run() {
									// The task's failure callback reports the same network message
									// as an unusable response.
									Message msg = refreshNiceHandler.obtainMessage();
									Map<String, String> obj = new HashMap<String, String>();
									obj.put("position", positionStr);
									obj.put("up", "");
									obj.put("cause", "亲，网络异常");
									msg.obj  = obj;
									msg.sendToTarget();
								}
							});
						} else {
							//提示去登陆
							Intent intentGetNumber = new Intent(activity, LoginActivity.class);
							// With CLEAR_TOP, if a LoginActivity is already in the task, the
							// activities above it are finished and it is brought to the front.
							intentGetNumber.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intentGetNumber);
						}
					}
				});
				
			}

			// Saving the holder here lets a recycled row reuse it and lets updateView reach the
			// row's views.
			convertView.setTag(holder);
		}
		
		return convertView;

	}
	
	class ViewHolder {
		ImageView firstImg;//第一条请愿
		
		TextView name;//商家名称
		
		TextView faqiren;//发起人
		
		TextView address;//商家地址

		TextView qingyuanshuoming;//请愿说明

		TextView date;//分享时间
		
		LinearLayout upLayout;//点赞
		ImageView upImg;
		TextView up;//赞数
	}
	
	/**
	 * The model is updated first so that a row currently off screen renders as liked when it is
	 * next bound. Then the row is patched directly if it is visible. The child index is the offset
	 * from the first visible position: position 7 with first visible 5 gives child 2. A negative
	 * offset means the row has scrolled above the top.
	 */
	private void updateView(int position, int up) {
		int visiblePos = listView.getFirstVisiblePosition();
		
		qingyuans.get(position).up=up;
		qingyuans.get(position).shareNiced = true;
		
		int offset = position - visiblePos;
		if (offset >= 0) {
			View view = listView.getChildAt(offset);
			// the row may have scrolled out of view meanwhile
			if (view != null) {
				// The tag is the ViewHolder that getView stored on this row.
				ViewHolder holder = (ViewHolder) view.getTag();
				
				holder.up.setText(""+up);
				holder.up.setTextColor(this.activity.getResources().getColor(R.color.red_text));
				holder.upImg.setImageResource(R.drawable.ic_good_red);
				
				holder.upLayout.setEnabled(false);
			}
		}
		
	}

}
