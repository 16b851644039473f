/*
 * Interns photo Uris: getSelection returns the same object for equal Uris, so list lookups and
 * contains checks match by identity. The file path is looked up once on first use and cached.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.net.Uri;

import com.garsalix.edu.kindergartenv2.util.AppUtil;

import java.util.HashMap;

/**
 * 一张待上传的照片，每个 Uri 只有一个实例
 */
public class PhotoUpload {
	/**
	 * Entries are added and never removed, and every access goes through the synchronized
	 * getSelection.
	 */
	private static final HashMap<Uri, PhotoUpload> sSelections = new HashMap<Uri, PhotoUpload>();
	private final Uri mUri;
	private String mPath;

	private PhotoUpload(Uri uri) {
		mUri = uri;
	}

	public static synchronized PhotoUpload getSelection(Uri uri) {
		PhotoUpload upload = sSelections.get(uri);
		if (upload == null) {
			upload = new PhotoUpload(uri);
			sSelections.put(uri, upload);
		}
		return upload;
	}

	public Uri getOriginalPhotoUri() {
		return mUri;
	}

	/**
	 * 文件的绝对路径（content:// 经 MediaStore 查得）
	 */
	public String getOriginalFilePath() {
		if (mPath == null) {
			// A null result is not cached, so a failed lookup is tried again on the next call.
			mPath = Utils.getFilePathByUri(AppUtil.getAppContext(), mUri);
		}
		return mPath;
	}
}
