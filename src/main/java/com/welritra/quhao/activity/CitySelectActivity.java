/*
 * Lets the user pick the current city. It fetches the open cities once in onCreate and fills a
 * name list. A tap stores the matching CityVO as the application's default city, broadcasts the
 * change and closes the screen.
 */
package com.welritra.quhao.activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.AllCitiesTask;
import com.welritra.quhao.vo.CityVO;

/**
 * 切换城市：开通的城市从服务器 allCities 取得。选中后它成为默认城市，并发出
 * city_changed 广播（首页收到后重新加载）。
 */
public class CitySelectActivity extends QuhaoBaseActivity implements AdapterView.OnItemClickListener {

	private static final String CITY_CHANGED = "android.intent.action.quhao.city_changed";

	private TextView currentCity;
	private ListView cityList;

	/**
	 * Index-aligned with the names shown in the list, so a row position picks its CityVO directly.
	 */
	private List<CityVO> cities = new ArrayList<CityVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.city_select_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		currentCity = (TextView) findViewById(R.id.current_city);
		currentCity.setText("当前城市：" + QHClientApplication.getInstance().defaultCity.cityName);
		cityList = (ListView) findViewById(R.id.city_list);
		cityList.setOnItemClickListener(this);

		initCities();
	}

	private void initCities() {
		final AllCitiesTask task = new AllCitiesTask(R.string.waitting, this, "allCities");
		task.execute(new Runnable() {
			@Override
			public void run() {
				List<String> names = new ArrayList<String>();
				try {
					JSONArray array = new JSONArray(task.jsonPack.getObj());
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						// Both getString calls succeed before add runs, and the same key is read
						// again for names, so the two lists grow in step.
						cities.add(new CityVO(jo.getString("cityCode"), jo.getString("cityName")));
						names.add(jo.getString("cityName"));
					}
				} catch (JSONException e) {
					// On a malformed reply, entries parsed before the error are still shown,
					// because the adapter is set after the try block.
					Toast.makeText(CitySelectActivity.this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
				}
				cityList.setAdapter(new ArrayAdapter<String>(CitySelectActivity.this,
						android.R.layout.simple_list_item_1, names));
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CitySelectActivity.this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// isClick blocks a second tap from selecting twice while the first selection is still
		// finishing.
		if (!isClick) {
			isClick = true;
			onCitySelected(cities.get(position));
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
		}
	}

	/**
	 * 选中的城市成为默认城市
	 */
	protected void onCitySelected(CityVO city) {
		QHClientApplication.getInstance().defaultCity = city;
		// The broadcast is sent after the field is updated, so receivers that reload read the new
		// city.
		sendBroadcast(new Intent(CITY_CHANGED));
		finish();
	}

}
