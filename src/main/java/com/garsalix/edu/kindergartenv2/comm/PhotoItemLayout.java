/*
 * One square grid cell: a center-cropped thumbnail with a check mark overlaid at the top-right
 * corner. Whether it is checked is read from the shared PhotoUploadController list each time a
 * photo is bound. A tap only asks the controller to add or remove the photo. The cell's own look
 * changes only when setChecked or setPhotoSelection is called again, for example by a page
 * reacting to the PhotoSelectChangeEvent the controller posts.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;

/**
 * 相册网格里的一格（正方形）；点击经 PhotoUploadController 选中或取消这张照片
 */
public class PhotoItemLayout extends FrameLayout implements View.OnClickListener {
	private final ImageView mImage, mCheck;
	private PhotoUpload mSelection;

	public PhotoItemLayout(Context context) {
		super(context);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCheck = new ImageView(context);
		mCheck.setImageResource(android.R.drawable.checkbox_on_background);
		addView(mCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// New cells start unchecked; setPhotoSelection sets the real state once a photo is bound.
		setChecked(false);
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the cell exactly as tall as it is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public PhotoUpload getPhotoSelection() {
		return mSelection;
	}

	public void setPhotoSelection(PhotoUpload selection) {
		mSelection = selection;
		ImageLoader.loadImageView(getContext(), selection.getOriginalPhotoUri(), mImage, 200);
		// contains relies on PhotoUpload having one instance per Uri, so a recycled cell bound to
		// the same photo finds the same object.
		setChecked(ShareApp.getInstance().getPhotoUploadController().getSelected().contains(selection));
	}

	public void setChecked(boolean checked) {
		mCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
		// A translucent black foreground darkens a selected thumbnail behind the check mark.
		setForeground(checked ? new ColorDrawable(0x66000000) : null);
	}

	@Override
	public void onClick(View v) {
		// When nine photos are already chosen, addSelection only shows a toast and the cell stays
		// unchecked.
		PhotoUploadController controller = ShareApp.getInstance().getPhotoUploadController();
		if (controller.getSelected().contains(mSelection)) {
			controller.removeSelection(mSelection);
		} else {
			controller.addSelection(mSelection);
		}
	}
}
