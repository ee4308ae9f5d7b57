/*
 * Full-screen image gallery. onCreate reads a URL list and a start index from the intent and feeds
 * the list to a ViewPager through the inner adapter. A TextView shows "current/total" and is kept
 * in step with the selected page. For each page the adapter inflates one layout and hands its URL
 * to Universal Image Loader, whose listener shows or hides that page's progress bar.
 */
package com.eltetor.ui.photoshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 图片全屏浏览, 左右滑动切换
 * extras: image_urls (ArrayList<String> 图片地址), image_index (int 先显示第几张)
 */
public class ImagePagerActivity extends Activity {
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// An absent extra becomes an empty list, so getCount returns 0 and showIndicator gets a
		// total of 0 instead of failing on null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps the start index into range, so the indicator reads back getCurrentItem
		// instead of reusing pagerPosition. For example, index 7 with 3 URLs shows page 3.
		mPager.setCurrentItem(pagerPosition);
		showIndicator(mPager.getCurrentItem());
	}

	// 显示 "当前/总数"
	private void showIndicator(int position) {
		indicator.setText(getString(R.string.viewpager_indicator, position + 1,
				urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * One options object serves every page. Memory and disk caching let a page rebuilt after
		 * being swiped away reuse its bitmap, and an empty URI or a failed load shows the loading
		 * drawable.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).build();

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its root view, which instantiateItem returns and destroyItem
			// removes.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) view
					.findViewById(R.id.loading);
			// The listener only toggles this page's progress bar; the loader itself fills the
			// image view.
			ImageLoader.getInstance().displayImage(urls.get(position), image,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			// Under the PagerAdapter contract the adapter attaches each page to the container.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
