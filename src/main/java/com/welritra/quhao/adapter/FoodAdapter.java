/*
 * Lists dishes in a ListView with name, image, price, like count and an order quantity. Plus and
 * minus buttons change that quantity in place on each FoodVO. Every such click edits foodCount on
 * the shared item and calls notifyDataSetChanged so the visible rows rebind. It then reports the
 * dish's type id, its id and the action to the OnFoodTypeRefreshListener, if one was given.
 * Tapping the row body opens a FoodItemDetailDialog only for dishes with a description, and the
 * image options come from the caller.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.R;
import com.welritra.quhao.listener.OnFoodTypeRefreshListener;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.dialog.FoodItemDetailDialog;
import com.welritra.quhao.vo.FoodVO;

import java.util.List;

public class FoodAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listview;
	public List<FoodVO> vos;
	private DisplayImageOptions options;
	private OnFoodTypeRefreshListener listener;

	public FoodAdapter(Activity activity, ListView listview, List<FoodVO> vos,
			DisplayImageOptions options, OnFoodTypeRefreshListener listener) {
		this.activity = activity;
		this.listview = listview;
		this.vos = vos;
		this.options = options;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return vos.size();
	}

	@Override
	public Object getItem(int position) {
		return vos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final FoodVO vo = (FoodVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.food_listview_item, null);
				holder.name = (TextView) view.findViewById(R.id.food_name);

				holder.img = (ImageView) view.findViewById(R.id.food_img);

				holder.mark = (ImageView) view.findViewById(R.id.food_mark);
				
				holder.price = (TextView) view.findViewById(R.id.food_price);
				
				holder.zan = (TextView) view.findViewById(R.id.food_zan);
				
				holder.foodCount = (TextView) view.findViewById(R.id.food_count);

				holder.btnPlus = (Button) view.findViewById(R.id.btn_plus);

				holder.btnReduce = (Button) view.findViewById(R.id.btn_reduce);

				holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_item_layout);
				
				// Tagged right after inflation, so the getTag fallback below runs only for
				// recycled rows.
				view.setTag(holder);
			}

			if (holder == null) {
				holder = (ViewHolder) view.getTag();
			}
			
			// Rebound each time so the dialog shows the item now at this position, not the one the
			// recycled row last held.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isNotNull(vo.desc)){
						FoodItemDetailDialog dialog = new FoodItemDetailDialog(activity,vo.image,vo.name,vo.desc);
						dialog.builder();
						dialog.show();
					}
				}
			});
			
			holder.name.setTag("food_type_name_" + position);
			holder.name.setText(vo.name);

			// no_logo is the fallback drawable handed to the loader for this row's image.
			AsynImageLoader.showImageAsyn(holder.img, vo.image,
					options, null,R.drawable.no_logo);
			
			// The price string is shown as stored with a yuan sign in front, e.g. 28 shows ￥28.
			holder.price.setText("￥"+vo.price);
			
			holder.zan.setText(vo.zanCount+"");
			
			// A count of zero hides both the minus button and the count, leaving only plus; any
			// positive count shows them, e.g. after one plus tap the row shows 1 and a minus
			// button.
			if (vo.foodCount == 0) {
				holder.btnReduce.setVisibility(View.GONE);
				holder.foodCount.setVisibility(View.GONE);
			}else{
				holder.btnReduce.setVisibility(View.VISIBLE);
				holder.foodCount.setText("" + vo.foodCount);
				holder.foodCount.setVisibility(View.VISIBLE);
			}

			holder.btnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The change goes into the FoodVO itself, so anyone holding the same object
					// sees it; the rows rebind before the listener is told.
					vo.foodCount++;
					FoodAdapter.this.notifyDataSetChanged();
					if (listener != null) {
						// vo.type is dereferenced here, so every FoodVO that can receive a plus or
						// minus click with a listener set needs a non-null type.
						listener.onClickItem(vo.type.id, vo.id,"plus");
					}
				}
			});

			holder.btnReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps the count from going below zero; a minus tap at 0 changes nothing and
					// notifies no one.
					if (vo.foodCount > 0){
						vo.foodCount--;
						FoodAdapter.this.notifyDataSetChanged();
						if (listener != null) {
							listener.onClickItem(vo.type.id, vo.id,"reduce");
						}
					}
					
				}
			});

		}
		return view;
	}

	private int selectIndex = -1;

	public void setSelectIndex(int index) {
		this.selectIndex = index;
	}

	public int getSelectIndex() {
		return this.selectIndex;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		ImageView img;
		ImageView mark;
		TextView price;
		TextView zan;
		TextView foodCount;
		Button btnPlus;
		Button btnReduce;
		LinearLayout rootLayout;
	}

}
