/*
 * Shows a full-screen pager over the image URLs passed in the Intent, one ImageView per page
 * loaded by ImageLoader, and keeps a position label in sync on each page change. Tapping any image
 * closes the screen.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.quhao.R;

/**
 * 大图浏览：左右滑动查看 image_urls 中的图片，从第 image_index 张开始；点图片返回。
 */
public class ImagePagerActivity extends QuhaoBaseActivity {

	private ViewPager pager;
	private TextView indicator;

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.image_pager_layout);
		super.onCreate(savedInstanceState);

		urls = getIntent().getStringArrayExtra("image_urls");
		// A missing extra becomes an empty array so the adapter and label can read its length; the
		// pager then has no pages and the label is blank.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);

		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps the index to the page range and the label reads the item back, so index
		// 5 with 3 images shows the last page as 3/3.
		pager.setCurrentItem(index);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Position is 0-based and the label is 1-based; for example, position 0 of 4 shows 1/4.
		indicator.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so pages are matched
			// by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(ImagePagerActivity.this);
			ImageLoader.getInstance().displayImage(urls[position], imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
