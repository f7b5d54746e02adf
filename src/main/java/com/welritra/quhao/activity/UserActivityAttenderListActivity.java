/*
 * Shows everyone signed up for an activity in a grid, using the list, title and aid extras passed
 * by the caller. A missing list becomes an empty one, so the adapter always gets a non-null list.
 * aid is handed to the adapter unchanged.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.adapter.UserActivityAttenderAdapter;
import com.welritra.quhao.vo.UserActivityAttenerVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名的全部人：list（报名的人）、title（活动主题）、aid（发起人，点头像可联系报名的人）
 */
public class UserActivityAttenderListActivity extends QuhaoBaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity_attender_list_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		// Unchecked cast: the extra must be a serialized List of UserActivityAttenerVO.
		List<UserActivityAttenerVO> list = (List<UserActivityAttenerVO>) getIntent().getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<UserActivityAttenerVO>();
		}
		((TextView) findViewById(R.id.attender_list_title)).setText(getIntent().getStringExtra("title"));
		GridView gridView = (GridView) findViewById(R.id.attender_list_gridview);
		gridView.setAdapter(new UserActivityAttenderAdapter(this, gridView, list, getIntent().getStringExtra("aid")));
	}
}
