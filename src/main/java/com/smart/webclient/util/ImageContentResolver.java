/*
 * Reads images from the external MediaStore for the album picker. getAllImageItem groups every
 * image by bucket display name into one MediaImage per album, with a per-album count.
 * getImageByBucketDisplayName lists the images of a single album. Both methods sort newest _id
 * first.
 */
package com.smart.webclient.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.smart.android.entity.MediaImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ImageContentResolver {

	public static ArrayList<MediaImage> getAllImageItem(ContentResolver contentResolver){
		ArrayList<MediaImage> tempArray = new ArrayList<>();
		String[] projections={MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.ORIENTATION};
		// 按 _id 倒序查出全部图片，在代码中按相册分组计数：每个相册取其最新一张，相册按最新一张的 _id 倒序
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projections, 
				null,
				null,
				MediaStore.Images.Media._ID + " DESC");
		// Insertion order follows the cursor, so the first row seen for each album sets its path
		// and id. Later rows only add to the count. For example, rows 9(A), 8(B), 7(A) yield A
		// (image 9, two increments) then B (image 8, one increment).
		LinkedHashMap<String, MediaImage> albums = new LinkedHashMap<>();
		// An empty result skips the loop and returns an empty list.
		if(cursor.moveToFirst()){
			do {
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				// Albums are keyed only by display name, so images in different folders that share
				// a name are counted as one album.
				MediaImage mediaImage = albums.get(bucketDisplayName);
				if (mediaImage == null) {
					mediaImage = new MediaImage();
					mediaImage.setData(imagePath);
					mediaImage.setBucketDisplayName(bucketDisplayName);
					mediaImage.setId(id);
					albums.put(bucketDisplayName, mediaImage);
				}
				mediaImage.setCount(mediaImage.getCount() + 1);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before building the result, since the values are already copied
		// into the map.
		cursor.close();
		tempArray.addAll(albums.values());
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
		// Passing the name as a selection argument keeps quotes or other special characters in it
		// from altering the SQL.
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
                // One entry per image, newest first; count is not set on these entries.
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
