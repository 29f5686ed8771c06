/*
 * Feeds a grid of local image thumbnails in which each tile toggles its file path in a selection
 * list shared with SelectImageActivity. The list passed to the constructor is changed in place, so
 * the activity sees every add and remove. After each tap the adapter calls refreshBottomSendView
 * with whether any path is selected. Thumbnails load through the global ImageLoader with options
 * built once in initOptions.
 */
package com.smart.webclient.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.smart.android.entity.MediaImage;
import com.smart.android.util.DisplayUtil;
import com.smart.webclient.R;
import com.smart.webclient.weight.SquareLayout;

import java.util.ArrayList;

public class ListImageAdapter extends BaseAdapter {
	private DisplayImageOptions mOptions;
	private ArrayList<MediaImage> mImages;
	/**
	 * Paths of selected images; membership is tested by string equality on MediaImage.getData().
	 */
	private ArrayList<String> mSelectedImageList;
	private SelectImageActivity mActivity;
	private int mSpacing = 0;

	/**
	 * Cached child views of one tile, stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView mCheckBox;
		public SquareLayout mLayout;
		public ImageView mMaskImageView;
	}

	public ListImageAdapter(SelectImageActivity context,
			ArrayList<MediaImage> images, ArrayList<String> selectedImageList) {
		mActivity = context;
		mImages = images;
		mSelectedImageList = selectedImageList;
		initOptions();
		mSpacing = DisplayUtil.dip2px(context, 5);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MediaImage.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Inflates and tags a new tile only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.select_image_list_adapter_layout, null);
			holder.mCheckBox = convertView
					.findViewById(R.id.image_select_list_cb);
			holder.mImageView = convertView
					.findViewById(R.id.image_select_list_thumbnail);
			holder.mMaskImageView = convertView
					.findViewById(R.id.image_select_mask);
			holder.mLayout = convertView
					.findViewById(R.id.image_select_list_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MediaImage mediaImage = mImages.get(position);

		// The listener is set again on every bind because a recycled tile may now show a different
		// image; it captures this position's MediaImage.
		holder.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on a selected image deselects it: check icon at level 1, mask hidden, path
				// removed. Otherwise the icon goes to level 2, the mask is shown and the path is
				// added. The inner checks keep duplicates out of the list.
				if (isImageSave(mediaImage.getData())) {
					holder.mCheckBox.setImageLevel(1);
					if (isImageSave(mediaImage.getData())) {
						mSelectedImageList.remove(mediaImage.getData());
					}
					holder.mMaskImageView.setVisibility(View.INVISIBLE);
				} else {
					holder.mCheckBox.setImageLevel(2);
					if (!isImageSave(mediaImage.getData())) {
						mSelectedImageList.add(mediaImage.getData());
					}
					holder.mMaskImageView.setVisibility(View.VISIBLE);
				}
				// Example: removing the last selected path leaves size 0, so false is passed.
				if (mSelectedImageList != null
						&& mSelectedImageList.size() > 0) {
					mActivity.refreshBottomSendView(true);
				} else {
					mActivity.refreshBottomSendView(false);
				}
			}
		});

		// Restores the check icon and mask from the list on every bind, since a recycled tile
		// still shows the previous image's state.
		holder.mCheckBox.setImageLevel(isImageSave(mediaImage.getData()) ? 2
				: 1);
		holder.mMaskImageView
				.setVisibility(isImageSave(mediaImage.getData()) ? View.VISIBLE
						: View.INVISIBLE);
		ImageLoader.getInstance().displayImage("file://" + mediaImage.getData(),
				holder.mImageView, mOptions);
		return convertView;
	}

	private DisplayImageOptions getOptions(final String path) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap arg0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 100;
						return BitmapFactory.decodeFile(path,
								options);
					}
				}).postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return bitmap;
					}
				}).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Built once and shared by all tiles. Options are memory caching, EXIF orientation applied and
	 * RGB_565 at 2 bytes per pixel; both processors return the bitmap unchanged.
	 */
	private void initOptions() {
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return bitmap;
					}
				}).postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return bitmap;
					}
				}).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * A null list counts as nothing selected.
	 */
	private boolean isImageSave(String path) {
		return mSelectedImageList == null ? false : mSelectedImageList
				.contains(path);
	}
}
