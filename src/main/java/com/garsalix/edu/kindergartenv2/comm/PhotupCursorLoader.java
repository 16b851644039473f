/*
 * CursorLoader whose automatic reload on content change can be switched off per instance.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * 照片查询的 CursorLoader；observeChanges 为 false 时数据变化不自动重查（由调用方 restartLoader）
 */
public class PhotupCursorLoader extends CursorLoader {
	private final boolean mObserveChanges;

	public PhotupCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, boolean observeChanges) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		mObserveChanges = observeChanges;
	}

	@Override
	public void onContentChanged() {
		// When observing is off, the change is dropped completely: there is no reload, and no
		// pending change is recorded for a later start.
		if (mObserveChanges) {
			super.onContentChanged();
		}
	}
}
