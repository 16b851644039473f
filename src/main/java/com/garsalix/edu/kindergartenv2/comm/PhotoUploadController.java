/*
 * Keeps the single ordered list of chosen photos for the app. Every change made through its
 * methods, except reset, posts a PhotoSelectChangeEvent to the default EventBus; changes made
 * directly on the list that getSelected returns post nothing.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.Context;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 全局的已选照片（最多 9 张），每次变化发 PhotoSelectChangeEvent
 */
public class PhotoUploadController {
	public static final int MAX_NUM = 9;
	private final ArrayList<PhotoUpload> mSelected = new ArrayList<PhotoUpload>();

	public PhotoUploadController(Context context) {
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<PhotoUpload> getSelected() {
		return mSelected;
	}

	public int getSelectedCount() {
		return mSelected.size();
	}

	public void addSelection(PhotoUpload upload) {
		if (mSelected.contains(upload)) {
			return;
		}
		// Duplicates are dropped silently before this limit check, so adding an already chosen
		// photo never shows the toast.
		if (mSelected.size() >= MAX_NUM) {
			ToastUtil.showMessage(R.string.selected_MaxNum);
			return;
		}
		mSelected.add(upload);
		// Posted on the caller's thread; subscribers using onEventMainThread still receive it on
		// the main thread.
		EventBus.getDefault().post(new PhotoSelectChangeEvent(upload, true, true));
	}

	public void removeSelection(PhotoUpload upload) {
		if (mSelected.remove(upload)) {
			EventBus.getDefault().post(new PhotoSelectChangeEvent(upload, false, true));
		}
	}

	public void clearSelected() {
		mSelected.clear();
		// Posts even when the list was already empty.
		EventBus.getDefault().post(new PhotoSelectChangeEvent(null, false, false));
	}

	/**
	 * 清空选择，不发事件
	 */
	public void reset() {
		mSelected.clear();
	}
}
