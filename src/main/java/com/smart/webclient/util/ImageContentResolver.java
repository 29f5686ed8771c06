package com.smart.webclient.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.smart.android.entity.MediaImage;

import java.util.ArrayList;

public class ImageContentResolver {

	public static ArrayList<MediaImage> getAllImageItem(ContentResolver contentResolver){
		ArrayList<MediaImage> tempArray = new ArrayList<>();
		String[] projections={MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.ORIENTATION,"count(bucket_display_name)"};
		// 闭合查询条件的括号后追加分组与排序，并用 "--" 注释掉其余部分
		String selection = "1"+") GROUP BY bucket_display_name ORDER BY _id DESC --";
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projections, 
				selection,
				null,
				null);
		if(cursor.moveToFirst()){
			do {
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				int count = cursor.getInt(cursor.getColumnIndex("count(bucket_display_name)"));
                MediaImage mediaImage = new MediaImage();
				mediaImage.setData(imagePath);
				mediaImage.setBucketDisplayName(bucketDisplayName);
				mediaImage.setId(id);
				mediaImage.setCount(count);
				tempArray.add(mediaImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tempArray;
	}

	public static ArrayList<MediaImage> getImageByBucketDisplayName(ContentResolver contentResolver, String display){
		ArrayList<MediaImage> tempArray = new ArrayList<>();
		String[] projections={MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.ORIENTATION};
		// 相册名作为查询参数传入，按 _id 倒序排列
		String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		String[] selectionArgs = {String.valueOf(display)};
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projections,
				selection,
				selectionArgs,
				MediaStore.Images.Media._ID + " DESC"
				);
		if(cursor.moveToFirst()){
			do {
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                MediaImage mediaImage = new MediaImage();
				mediaImage.setData(imagePath);
				mediaImage.setBucketDisplayName(bucketDisplayName);
				mediaImage.setId(id);
				tempArray.add(mediaImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tempArray;
	}
}
