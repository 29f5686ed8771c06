/*
 * Shows a swipeable, zoomable full-screen preview of a list of image URIs. onCreate takes the list
 * from the IMAGE_URIS extra and the start index from CURRENT_IMAGE_URI. It opens the pager at that
 * index and keeps a position label in step with page changes. Each page is a PhotoView created on
 * demand, its image loaded through the shared ImageLoader while a single progress bar shows
 * loading.
 */
package com.smart.webclient.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.smart.webclient.BaseActivity;
import com.smart.webclient.R;
import com.smart.webclient.weight.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends BaseActivity {
	private ViewPager mViewPager;
	private ArrayList<String> mImageUris;
	private int currentUriId;
	/**
	 * Extra key whose value is the zero-based index of the page to open, read with getInt.
	 */
	public final static String CURRENT_IMAGE_URI = "CURRENT_IMAGE_URI";
	/**
	 * Extra key for the ArrayList of image URI strings to page through.
	 */
	public final static String IMAGE_URIS = "IMAGE_URIS";
	private ProgressBar mProgressBar;
	private TextView mIndexTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity_layout);

		mIndexTv = findViewById(R.id.page_index_tv);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			mImageUris = bundle.getStringArrayList(IMAGE_URIS);
			currentUriId = bundle.getInt(CURRENT_IMAGE_URI);
			initActionBar("图片预览");
			mProgressBar = findViewById(R.id.page_load);
			mViewPager = (HackyViewPager) findViewById(R.id.preview_vp);
			mViewPager.setAdapter(new SamplePagerAdapter());
			// The adapter has to be set before jumping to currentUriId, or the pager has no pages
			// to select.
			mViewPager.setCurrentItem(currentUriId);

			if (mImageUris.size() > 0) {
				// The label is one-based: index 2 of 5 images shows 3/5.
				mIndexTv.setText((currentUriId + 1) + "/" + mImageUris.size());

			} else {
				// With an empty list the label is hidden.
				mIndexTv.setVisibility(View.GONE);
			}

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// Updates the label on each page selection, in the same one-based format.
					mIndexTv.setText((position + 1) + "/" + mImageUris.size());
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			delayHideTitleBar();
		}
	}

	private void initActionBar(String title) {
		ImageView backBg = findViewById(R.id.back_actionbar_back_iv);
		backBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewActivity.this.finish();
			}
		});
		TextView titleTv = findViewById(R.id.back_actionbar_title_tv);
		titleTv.setText(title);
	}

	private void delayHideTitleBar() {
	}

	public class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageUris.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					delayHideTitleBar();
				}
			});
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Initializes the global loader with default settings if nothing has done so yet,
			// since displayImage needs an initialized instance.
			if (!imageLoader.isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						getApplicationContext()).build();
				imageLoader.init(config);
			}
			// Loads run asynchronously. The single progress bar is shared by all pages, so any
			// load start shows it and any finish or failure hides it.
			imageLoader.displayImage(mImageUris.get(position), photoView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							mProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			// The page has to be added to the container here, and the view itself is returned as
			// the page key.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager drops it from its kept range.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check that matches the key returned by instantiateItem.
			return view == object;
		}

	}
}
