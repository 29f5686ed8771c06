/*
 * Supplies the album list rows: each row shows the thumbnail of the album's representative image,
 * loaded asynchronously by Universal Image Loader, and a label of the form "name (count)". Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.smart.webclient.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.android.entity.MediaImage;
import com.smart.webclient.R;

import java.util.ArrayList;

public class SelectImageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MediaImage> mMediaImages;

    private DisplayImageOptions mOptions;

    public SelectImageAdapter(Context context, ArrayList<MediaImage> mediaImages) {
        mContext = context;
        mMediaImages = mediaImages;
        initOptions();
    }

    @Override
    public int getCount() {
        return mMediaImages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the MediaImage, so callers read the backing list themselves,
        // as SelectImageActivity does.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.select_image_adapter_layout, null);
            holder = new ViewHolder();
            holder.mImage = view.findViewById(R.id.image_select_thumbnail);
            holder.mTextView = view.findViewById(R.id.image_select_name);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        MediaImage mediaImage = mMediaImages.get(i);
        ImageLoader.getInstance().displayImage("file://" + mediaImage.getData(), holder.mImage, mOptions);
        holder.mTextView.setText(mediaImage.getBucketDisplayName() + " (" + mediaImage.getCount() +")");
        return view;
    }

    public static class ViewHolder{
        private ImageView mImage;
        private TextView mTextView;
    }

    private void initOptions(){
        // Caches in memory and on disk, honours EXIF rotation, and decodes as RGB_565 at 2 bytes
        // per pixel instead of 4 to save memory.
        mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
