/*
 * Only forwards its constructor arguments to ReservationAdapter, so its rows and the rule that
 * codes win over prefix are the same.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.welritra.quhao.vo.ReservationVO;

import java.util.List;

/**
 * 娱乐场商户详情里我的号码，与 ReservationAdapter 相同。
 */
public class YlcReservationAdapter extends ReservationAdapter {

	public YlcReservationAdapter(Activity activity, ListView listView, List<ReservationVO> rvos, List<String> codes) {
		super(activity, listView, rvos, codes);
	}
}
