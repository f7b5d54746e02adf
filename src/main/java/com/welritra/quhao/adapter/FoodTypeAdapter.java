/*
 * Lists food categories, highlighting the one at selectIndex and badging each with how many of its
 * dishes are selected. getView builds a row, a ViewHolder and a BadgeView anchored to the name
 * only when no recycled view is given, and reuses them otherwise. setSelectIndex only stores the
 * index, so the highlight moves on the next rebind, e.g. after the caller invokes
 * notifyDataSetChanged.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.view.viewbadger.BadgeView;
import com.welritra.quhao.vo.FoodTypeVO;

import java.util.List;

public class FoodTypeAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listview;
	public List<FoodTypeVO> vos;

	public FoodTypeAdapter(Activity activity, ListView listview, List<FoodTypeVO> vos) {
		this.activity = activity;
		this.listview = listview;
		this.vos = vos;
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
		final FoodTypeVO vo = (FoodTypeVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.food_type_list_item, null);
				holder.name = (TextView) view.findViewById(R.id.food_type_name);
				holder.layout = (LinearLayout) view.findViewById(R.id.layout);
				// The badge is created once per inflated row and kept in the holder, so recycled
				// rows reuse the same BadgeView.
				holder.badge = new BadgeView(activity, holder.name);
				holder.badge.setTextColor(Color.WHITE);
			}
			if (holder == null) {
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setTag("food_type_name_" + position);
			holder.name.setText(vo.name);

			// The selected row gets the yellow underline and zonghuang text; every other row is
			// reset to gray and black, which also clears colours left on a recycled row.
			if(position==selectIndex){
				holder.layout.setBackgroundResource(R.drawable.ic_bg_underline_yellow);
				holder.name.setTextColor(activity.getResources().getColor(R.color.zonghuang));
			}else{
				holder.layout.setBackgroundResource(R.drawable.ic_bg_underline_gray);
				holder.name.setTextColor(activity.getResources().getColor(R.color.black));
			}
			
			// The badge shows the size of selectedFoodIds, e.g. two selected dishes show 2; a null
			// or empty collection hides it.
			if(vo.selectedFoodIds!=null && !vo.selectedFoodIds.isEmpty()){
				holder.badge.setText(String.valueOf(vo.selectedFoodIds.size()));
				holder.badge.show();
			}else{
				holder.badge.hide();	
			}
			
			view.setTag(holder);

		}
		return view;
	}

	/**
	 * -1 means no category is highlighted, since positions start at 0.
	 */
	private int selectIndex = -1;
	
	public void setSelectIndex(int index){
		this.selectIndex=index;
	}
	
	public int getSelectIndex(){
		return this.selectIndex;
	}
	
	class ViewHolder {
		TextView name;
		LinearLayout layout;
		BadgeView badge;
	}

}
