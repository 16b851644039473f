/*
 * Binds MediaStore image rows to PhotoItemLayout cells, turning each row id into the interned
 * PhotoUpload for that photo's content Uri.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * 相册照片网格的适配器，每格一个 PhotoItemLayout
 */
public class UsersPhotosCursorAdapter extends CursorAdapter {

	public UsersPhotosCursorAdapter(Context context, Cursor c) {
		// Flags 0 means the adapter registers no content observer and never requeries; new data
		// arrives only when a new cursor is swapped in.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new PhotoItemLayout(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cursor must include the _ID column, as PHOTOS_PROJECTION does, or this throws.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		((PhotoItemLayout) view).setPhotoSelection(
				PhotoUpload.getSelection(ContentUris.withAppendedId(MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI, id)));
	}
}
