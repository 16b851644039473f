/*
 * Immutable message posted by PhotoUploadController. For clearSelected it carries a null target,
 * isAdd false and single false.
 */
package com.garsalix.edu.kindergartenv2.comm;

/**
 * 已选照片变化的事件：single 为 true 时只有 target 一张被选中(isAdd)或取消，否则整个选择都变了
 */
public class PhotoSelectChangeEvent {
	private final PhotoUpload mTarget;
	private final boolean mIsAdd, mSingle;

	public PhotoSelectChangeEvent(PhotoUpload target, boolean isAdd, boolean single) {
		mTarget = target;
		mIsAdd = isAdd;
		mSingle = single;
	}

	public PhotoUpload getTarget() {
		return mTarget;
	}

	public boolean getIsAdd() {
		return mIsAdd;
	}

	public boolean isSingleChange() {
		return mSingle;
	}
}
