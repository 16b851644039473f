/*
 * Shared constants so every photo query and every Uri built from a row id use the same external
 * images table.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * 查询系统相册照片用的 Uri 和列
 */
public class MediaStoreCursorHelper {
	public static final Uri MEDIA_STORE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Only the row id is read; UsersPhotosCursorAdapter appends it to MEDIA_STORE_CONTENT_URI to
	 * get each photo's Uri.
	 */
	public static final String[] PHOTOS_PROJECTION = { MediaStore.Images.Media._ID };
}
