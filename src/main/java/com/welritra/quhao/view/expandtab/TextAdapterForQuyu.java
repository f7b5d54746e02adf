/*
 * Binds regions to text rows for the region column of a two-list picker and highlights the
 * selected region. The selection is a string, and a row is highlighted when that string contains
 * the row's adCode. So a combined key like "A_B" still marks region "A". Clicking a row stores its
 * adCode, redraws the list and then passes the position to the registered OnItemClickListener.
 * Counts and items come straight from the list passed in, so changes to it show after
 * notifyDataSetChanged.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.RegionVO;

import java.util.ArrayList;

/**
 * 用于expandTab对应的区域的list,适配器需要实现显示被选中元素的功能，需要状态的记录 <br>
 * */
public class TextAdapterForQuyu extends ArrayAdapter<RegionVO> {
	private Context mContext;
	public ArrayList<RegionVO> regions;
	/**
	 * Matched as a substring against each row's adCode. When StringUtils.isNotNull rejects it, no
	 * row is highlighted.
	 */
	private String selectedRegion;
	private float textSize;
	/**
	 * The normal background is kept as a resource id and loaded for each row. The selected
	 * background is one Drawable shared by every highlighted row.
	 */
	private int normalDrawbleId;
	private Drawable selectedDrawble;
	private View.OnClickListener onClickListener;

	public TextAdapterForQuyu(Context context, ArrayList<RegionVO> regions,
			int sId, int nId) {
		// The second argument fills ArrayAdapter's resource slot, but getView is overridden, so
		// rows come from region_list_choose_item instead.
		super(context, R.string.no_data, regions);
		mContext = context;
		this.regions = regions;
		selectedDrawble = mContext.getResources().getDrawable(sId);
		normalDrawbleId = nId;
	}

	public void setSelectedPosition(String selectPos) {
		selectedRegion = selectPos;
		notifyDataSetChanged();
	}

	/**
	 * Sets the selection without a redraw, for use before the adapter is attached to a list.
	 */
	public void setSelectedPositionNoNotify(String selectedR) {
		selectedRegion = selectedR;
	}

	public String getSelectedPosition() {
		return selectedRegion;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	class RegionVOViewHolder {

		TextView view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RegionVO vo = getItem(position);
		synchronized (vo) {
			// A new row inflates the layout and stores its holder as the tag. A recycled row gets
			// its holder back from that tag.
			RegionVOViewHolder holder = null;
			if (convertView == null) {
				holder = new RegionVOViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.region_list_choose_item, parent, false);
				holder.view = (TextView) convertView
						.findViewById(R.id.region_list_name_textview);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (RegionVOViewHolder) convertView.getTag();
			}

			String mString = vo.adName;
			// Any name containing 不限 is shown as exactly 不限, e.g. a name with text before or after
			// it collapses to that word.
			if (mString.contains("不限")) {
				holder.view.setText("不限");
			} else {
				holder.view.setText(mString);
			}

			holder.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Example: with selection "A_B", the row whose adCode is "A" gets the selected
			// drawable and the other rows get a fresh copy of the normal one.
			if (StringUtils.isNotNull(selectedRegion)
					&& selectedRegion.contains(vo.adCode)) {
				holder.view.setBackgroundDrawable(selectedDrawble);
			} else {
				holder.view.setBackgroundDrawable(mContext.getResources()
						.getDrawable(normalDrawbleId));
			}
			holder.view.setPadding(20, 0, 0, 0);
			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection is set, and a redraw requested, before the listener runs.
					setSelectedPosition(vo.adCode);
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, position);
					}
				}
			});
		}
		return convertView;
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public RegionVO getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order changes.
		return position;
	}

}
