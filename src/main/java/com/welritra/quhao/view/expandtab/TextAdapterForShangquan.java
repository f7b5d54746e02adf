/*
 * Binds plates to text rows for the right-hand list of the picker and highlights the chosen plate.
 * A row is highlighted when the selection string contains its quyuplateCode. The selection starts
 * empty, so nothing is highlighted until a selection is set or a row is clicked. A click stores
 * that row's code, redraws the list and then reports the position to the OnItemClickListener. The
 * plates list is used directly, so an owner can swap its contents and call notifyDataSetChanged to
 * show another region's plates.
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
import com.welritra.quhao.vo.PlateVO;

import java.util.ArrayList;

/**
 * 用于expandTab右边的list,适配器需要实现显示被选中元素的功能，右边的list被选中元素的状态由外界显式管理 <br>
 * */
public class TextAdapterForShangquan extends ArrayAdapter<PlateVO> {

	/**
	 * The default is empty, so no row matches until a selection is set.
	 */
	private String selectedPos = "";
	/**
	 * isOriginPSelected and selectedText are never read or changed in this class.
	 */
	private boolean isOriginPSelected = false;
	private String selectedText = "";
	private Context mContext;
	public ArrayList<PlateVO> plates;
	private float textSize;
	private Drawable selectedDrawble;
	private int normalDrawbleId;
	private View.OnClickListener onClickListener;

	public TextAdapterForShangquan(Context context,
			ArrayList<PlateVO> plates, int sId, int nId) {
		// getView is overridden, so ArrayAdapter never uses the second argument as a row layout.
		super(context, R.string.no_data, plates);
		mContext = context;
		this.plates = plates;
		selectedDrawble = mContext.getResources().getDrawable(sId);
		normalDrawbleId = nId;
	}

	public void setSelectedPosition(String selectPos) {
		selectedPos = selectPos;
		notifyDataSetChanged();
	}

	/**
	 * Sets the selection without a redraw, for use before the adapter is attached.
	 */
	public void setSelectedPositionNoNotify(String selectPos) {
		selectedPos = selectPos;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	class RegionVOViewHolder {

		TextView view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PlateVO vo = getItem(position);
		synchronized (vo) {
			RegionVOViewHolder holder = null;
			// New rows are inflated from plate_list_choose_item and given a holder tag. Recycled
			// rows reuse the tagged holder.
			if (convertView == null) {
				holder = new RegionVOViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.plate_list_choose_item, parent, false);
				holder.view = (TextView) convertView
						.findViewById(R.id.plate_list_item_name_textview);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (RegionVOViewHolder) convertView.getTag();
			}

			String mString = vo.plateName;
			// Names containing 不限 are shown as exactly 不限.
			if (mString.contains("不限")) {
				holder.view.setText("不限");
			} else {
				holder.view.setText(mString);
			}

			holder.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Example: with selection "A_B", a plate whose quyuplateCode is "A_B" is highlighted,
			// and so is any plate whose code appears inside that string.
			if (StringUtils.isNotNull(selectedPos)
					&& selectedPos.contains(vo.quyuplateCode)) {
				holder.view.setBackgroundDrawable(selectedDrawble);
			} else {
				holder.view.setBackgroundDrawable(mContext.getResources()
						.getDrawable(normalDrawbleId));
			}
			// Padding is set on every bind, right after the background.
			holder.view.setPadding(20, 0, 0, 0);
			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click records the plate code and requests a redraw before the listener
					// is told.
					setSelectedPosition(vo.quyuplateCode);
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
		// Reads the plates list on each call, so its current size is always used.
		return plates.size();
	}

	@Override
	public PlateVO getItem(int position) {
		return plates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
