/*
 * Builds a two-list picker: the left list shows regions and the right list shows the plates of the
 * chosen region. A selection string such as "A_B" is split at the underscore to preselect the
 * region and fill its plates when the view is built. Clicking a region refills the plates list
 * from that region and refreshes the right list. Clicking a plate stores its quyuplateCode as the
 * show text and hands it to the OnSelectListener. Both adapters hold this view's own lists, so the
 * lists are changed in place and never replaced.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.vo.PlateVO;
import com.welritra.quhao.vo.RegionVO;

import java.util.ArrayList;

/**
 * 新的筛选 区域城市 选择布局
 * */
public class ViewMiddleForQuyu extends LinearLayout implements ViewBaseAction {

	/**
	 * Only the three-argument constructor sets regions and selectedPos before init. The other two
	 * build with no regions and an empty selection.
	 */
	private ArrayList<RegionVO> regions = new ArrayList<RegionVO>();
	/**
	 * The same object is given to the plate adapter, so clear and addAll here change what the
	 * right list shows.
	 */
	private ArrayList<PlateVO> plates = new ArrayList<PlateVO>();
	private TextAdapterForQuyu earaListViewAdapter;
	private TextAdapterForShangquan plateListViewAdapter;

	private ListView regionListView;
	private ListView plateListView;

	/**
	 * Stays 不限 until a plate is clicked or setShowText is called.
	 */
	private String showString = "不限";// 需要显示给用户的筛选条件

	private OnSelectListener mOnSelectListener;
	private String selectedPos = "";

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewMiddleForQuyu(Context context) {
		super(context);
		init(context);
	}

	public ViewMiddleForQuyu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMiddleForQuyu(Context context, ArrayList<RegionVO> regions,
			String selectedPos) {
		super(context);
		this.regions = regions;
		this.selectedPos = selectedPos;
		init(context);
	}

	/**
	 * The region click listener uses plateListViewAdapter, which init assigns further down. This
	 * is fine because clicks only arrive after init returns.
	 */
	private void init(final Context context) {
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		// 3、设置区域选择的默认选中状态
		earaListViewAdapter = new TextAdapterForQuyu(context, regions,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17f);

		String selectedQuyu = "";
		String selectedShangquan = "";

		// Example: "A_B" gives ["A", "B"], so the region selection is "A" and the plate selection
		// is the whole "A_B". An empty string gives [""], so both selections are empty.
		String selecteds[] = selectedPos.split("_");

		if (selecteds != null || selecteds.length > 1) {
			selectedQuyu = selecteds[0];
			selectedShangquan = selectedPos;
		}

		earaListViewAdapter.setSelectedPositionNoNotify(selectedQuyu);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter
				.setOnItemClickListener(new TextAdapterForQuyu.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Copies plates only for a position inside the region list.
						if (position < regions.size()) {
							plates.clear();// 先清空数据
							plates.addAll(regions.get(position).plates);
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});

		int length = regions.size();
		for (int i = 0; i < length; i++) {// 先找出对应的板块

			// Matches the text before the first underscore against adCode, ignoring case. If
			// several regions match, the last one's plates remain; with no match, the plate list
			// stays empty.
			if (selecteds[0].equalsIgnoreCase(regions.get(i).adCode)) {
				plates.clear();// 先清空数据

				plates.addAll(regions.get(i).plates);

			}
		}

		plateListViewAdapter = new TextAdapterForShangquan(context, plates,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15f);
		// The full selection string is passed, so a plate is highlighted when its code is
		// contained in it.
		plateListViewAdapter.setSelectedPositionNoNotify(selectedShangquan);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new TextAdapterForShangquan.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// The reported value is the plate's code, not its displayed name.
						showString =  plates.get(position).quyuplateCode;
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
						}
					}
				});

		//默认选中
		setDefaultSelect();
	}
	/**
	 * Scrolls both lists to their first row. Highlighting does not change, because it comes from
	 * the adapters' selection strings.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(0);
		plateListView.setSelection(0);

	}

	public String getShowText() {
		return showString;
	}

	public void setShowText(String showString) {
		this.showString = showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * show and hide do nothing, so opening or closing the tab leaves this view unchanged.
	 */
	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

}
