/*
 * Row adapter for picking a merchant. Each row shows name, address and a distance text. A tap ends
 * the hosting activity with RESULT_OK and that merchant's id and address. Rows are recycled
 * through a ViewHolder kept in the row's tag.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.vo.Merchant;

import java.text.NumberFormat;
import java.util.List;

/**
 * 选择商户（附近商户、商户搜索）列表的行：名称、地址、距离。
 * 点一行把商户的merchantId、merchantAddress作为结果返回给打开本界面的调用者，并关闭本界面。
 */
public class FujinMerchantAdapter extends BaseAdapter {

	public List<Merchant> merchants;

	private Activity activity;

	class ViewHolder {
		TextView merchantName;
		TextView merchantAddress;
		TextView distance;
		LinearLayout root;
	}

	public FujinMerchantAdapter(Activity activity, ListView listView, List<Merchant> merchants) {
		this.activity = activity;
		this.merchants = merchants;
	}

	@Override
	public int getCount() {
		return merchants.size();
	}

	@Override
	public Object getItem(int position) {
		return merchants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Merchant merchant = (Merchant) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.fujin_merchant_list_item, null);
			holder = new ViewHolder();
			holder.merchantName = (TextView) convertView.findViewById(R.id.merchant_name);
			holder.merchantAddress = (TextView) convertView.findViewById(R.id.merchant_address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.merchantName.setText(merchant.name);
		holder.merchantAddress.setText(merchant.address);
		// Above 1000, the distance shows in kilometres with at most one fraction digit in the
		// default locale. From above 0 up to exactly 1000 it shows whole metres, with any fraction
		// dropped. At 0 or below it shows nothing. Examples: 2000 gives "2km", 1000 gives "1000m",
		// 350 gives "350m".
		if (merchant.distance > 1000) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(1);
			holder.distance.setText(nf.format(merchant.distance / 1000) + "km");
		} else if (merchant.distance > 0) {
			holder.distance.setText((int) merchant.distance + "m");
		} else {
			holder.distance.setText("");
		}
		// Set on every bind, so a recycled row returns the merchant it now shows, not the one it
		// was built for.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("merchantId", merchant.id);
				data.putExtra("merchantAddress", merchant.address);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return convertView;
	}

}
