/*
 * Base activity for photo-picking pages. It takes the single app-wide PhotoUploadController from
 * ShareApp, registers with the default EventBus for the whole onCreate-to-onDestroy lifetime, and
 * forwards each PhotoSelectChangeEvent to the subclass's onSelectChange.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.os.Bundle;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.PhotoSelectChangeEvent;
import com.garsalix.edu.kindergartenv2.comm.PhotoUploadController;

import de.greenrobot.event.EventBus;

/**
 * 选照片相关页面的基类：从创建到销毁都收听已选照片的变化（在别的页面上改的也能收到）
 */
public abstract class AbsPhotoSelectAct extends HoloBaseActivity {
	protected PhotoUploadController mPhotoController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already non-null for any code that runs inside
		// the super call.
		mPhotoController = ShareApp.getInstance().getPhotoUploadController();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from arriving after the page is torn
		// down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus 2 finds this method by its name and calls it on the main thread, so onSelectChange
	 * may touch views directly.
	 */
	public void onEventMainThread(PhotoSelectChangeEvent event) {
		onSelectChange(event);
	}

	public abstract void onSelectChange(PhotoSelectChangeEvent event);
}
