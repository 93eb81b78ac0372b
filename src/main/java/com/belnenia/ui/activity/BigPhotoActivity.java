/*
 * Shows a list of images full screen, one per page, starting at a chosen index.
 * startBigPhotoActivity puts the paths and the index into the intent, and onCreate reads them
 * back. onCreate closes the screen at once when the list is null or empty; otherwise it gives the
 * list to an inner PagerAdapter. The adapter builds a PhotoView for each page when the pager asks
 * for it, loads the image through the shared ImageLoader with the activity's display options, and
 * removes that view when the page is destroyed.
 */
package com.belnenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.view.HackViewPager;
import com.belnenia.ui.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 看大图：小票、商品的照片满屏显示，左右翻页，双指缩放。
 * paths 里是 ImageLoader 认得的地址（http://... 或 file://...），从第 index 张开始。
 */
public class BigPhotoActivity extends BaseActivity {

	/**
	 * Extra keys shared by startBigPhotoActivity and onCreate, so the writer and the reader of the
	 * intent must agree on them.
	 */
	private static final String PATHS = "paths";
	private static final String INDEX = "index";

	private ArrayList<String> pathList;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Scales exactly to the view, caches in memory and on disk, and applies EXIF orientation;
	 * RGB_565 takes 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);
		// The unchecked cast relies on the extra being the ArrayList put there by
		// startBigPhotoActivity.
		pathList = (ArrayList<String>) getIntent().getSerializableExtra(PATHS);
		// 没有图就没什么可看的
		if (pathList == null || pathList.size() < 1) {
			finish();
			return;
		}
		HackViewPager viewPager = (HackViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Without an index extra the pager opens at page 0.
		viewPager.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
	}

	public static void startBigPhotoActivity(Context context, ArrayList<String> paths, int index) {
		Intent intent = new Intent(context, BigPhotoActivity.class);
		intent.putExtra(PATHS, paths);
		intent.putExtra(INDEX, index);
		context.startActivity(intent);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is made for every page; destroyItem drops it, so nothing is reused
			// between pages.
			PhotoView imageView = new PhotoView(BigPhotoActivity.this);
			imageView.setProgressColor(getResources().getColor(R.color.image_default_bg));
			// The null is the loading listener; the PhotoView's own progress listener is passed so
			// it can draw the download progress.
			imageLoader.displayImage(pathList.get(position), imageView, options, null,
					imageView.getImageProgressListener());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is the page key, which is why isViewFromObject can compare by
			// identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}
}
