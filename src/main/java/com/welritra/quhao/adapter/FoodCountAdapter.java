/*
 * Shows the cart: each FoodVO with its name, line total and quantity. Tapping a row toggles it as
 * the single selected row, which exposes plus and minus buttons. Both buttons edit foodCount on
 * the shared item and report the dish to the OnFoodTypeRefreshListener. A minus tap that reaches
 * zero drops the item from vos, the same list object handed to the constructor. getView compares
 * selectIndex, changed only through setSelectIndex, with each position to show or hide the
 * controls.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.listener.OnFoodTypeRefreshListener;
import com.welritra.quhao.vo.FoodVO;

import java.math.BigDecimal;
import java.util.List;

public class FoodCountAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listview;
	public List<FoodVO> vos;
	private OnFoodTypeRefreshListener listener;

	public FoodCountAdapter(Activity activity, ListView listview, List<FoodVO> vos,
			OnFoodTypeRefreshListener listener) {
		this.activity = activity;
		this.listview = listview;
		this.vos = vos;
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
	public View getView(final int position, View view, ViewGroup parent) {
		final FoodVO vo = (FoodVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.food_count_listview_item, null);
				holder.rootLayout = (LinearLayout) view.findViewById(R.id.food_count_root_layout);
				holder.name = (TextView) view.findViewById(R.id.food_name);

				holder.price = (TextView) view.findViewById(R.id.food_price);
				
				holder.foodCount = (TextView) view.findViewById(R.id.food_count);

				holder.btnPlus = (Button) view.findViewById(R.id.btn_plus);

				holder.btnReduce = (Button) view.findViewById(R.id.btn_reduce);
				
				holder.btnOptionLayout = (LinearLayout) view.findViewById(R.id.btn_option_layout);
			}

			if (holder == null) {
				holder = (ViewHolder) view.getTag();
			}
			
			// Tapping the selected row clears the selection to -1, and tapping another row moves
			// the selection there; notifyDataSetChanged then rebinds so only the new selection
			// shows its buttons.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectIndex != position){
						FoodCountAdapter.this.setSelectIndex(position);
					}else{
						FoodCountAdapter.this.setSelectIndex(-1);
					}
					// 数据更新，通知绑定该adapter的listview 刷新
					FoodCountAdapter.this.notifyDataSetChanged();
				}
			});
			
			holder.name.setTag("food_type_name_" + position);
			holder.name.setText(vo.name);

			// The line total is price times count, multiplied in BigDecimal, e.g. price "12.5" and
			// count 3 give 37.5; toPlainString keeps the result out of exponent notation. A null
			// or non-numeric price throws from Double.parseDouble.
			BigDecimal total = BigDecimal.valueOf(Double.parseDouble(vo.price)).multiply(BigDecimal.valueOf(vo.foodCount));
			holder.price.setText(total.toPlainString());
			
			holder.foodCount.setText("" + vo.foodCount);
			holder.foodCount.setVisibility(View.VISIBLE);

			// -1 never equals a position, so with no selection every row hides its controls.
			if (selectIndex != position) {
				holder.btnOptionLayout.setVisibility(View.GONE);
				holder.btnReduce.setVisibility(View.GONE);
				holder.btnPlus.setVisibility(View.GONE);
			} else {
				holder.btnOptionLayout.setVisibility(View.VISIBLE);
				holder.btnReduce.setVisibility(View.VISIBLE);
				holder.btnPlus.setVisibility(View.VISIBLE);
			}

			holder.btnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vo.foodCount++;
					FoodCountAdapter.this.notifyDataSetChanged();
					if (listener != null) {
						listener.onClickItem(vo.type.id, vo.id,"plus");
					}
				}
			});

			holder.btnReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is told before any removal. At zero, the selection is cleared
					// first so it does not land on the row that slides into this position, and
					// then the item is removed.
					if (vo.foodCount > 0) {
						vo.foodCount--;
						if (listener != null) {
							listener.onClickItem(vo.type.id, vo.id,"reduce");
						}
						//如果数量变成0，需要在购物车中去除
						if(vo.foodCount == 0){
							FoodCountAdapter.this.setSelectIndex(-1);
							// Removes from the list passed to the constructor at the index
							// captured when the row was bound, which relies on the list not having
							// shifted since that bind.
							FoodCountAdapter.this.vos.remove(position);
						}
						FoodCountAdapter.this.notifyDataSetChanged();
					}
					
				}
			});
			
			// Stored on every bind, so a freshly inflated row carries its holder into its next
			// reuse.
			view.setTag(holder);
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

	class ViewHolder {
		TextView name;
		TextView price;
		TextView foodCount;
		Button btnPlus;
		Button btnReduce;
		LinearLayout rootLayout;
		LinearLayout btnOptionLayout;
	}

}
