/*
 * Lets the user pick one or more photos from a media-store grid filtered by bucket, or take a
 * camera photo, then sends, uploads or crops the result depending on formType and userId. onCreate
 * reads formType, userId and uploadUrl from saved state or intent extras, requests camera
 * permission, and then opens either the camera directly or a source-choice dialog. On the gallery
 * path, initView builds the grid and spinner and starts an async bucket load; onBucketsLoaded
 * restores the last bucket, and each spinner selection restarts the cursor loader. Camera and crop
 * results come back through onActivityResult, and selection changes arrive at onSelectChange.
 * tempPhotoFile holds the camera capture and mPhotoFile holds the crop output; both are deleted in
 * onDestroy.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.comm.MediaStoreBucket;
import com.garsalix.edu.kindergartenv2.comm.MediaStoreBucketsAsyncTask;
import com.garsalix.edu.kindergartenv2.comm.MediaStoreCursorHelper;
import com.garsalix.edu.kindergartenv2.comm.PhotoItemLayout;
import com.garsalix.edu.kindergartenv2.comm.PhotoSelectChangeEvent;
import com.garsalix.edu.kindergartenv2.comm.PhotoUpload;
import com.garsalix.edu.kindergartenv2.comm.PhotupCursorLoader;
import com.garsalix.edu.kindergartenv2.comm.UsersPhotosCursorAdapter;
import com.garsalix.edu.kindergartenv2.comm.Utils;
import com.garsalix.edu.kindergartenv2.util.HttpUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.baron.gpermission.GPermisson;
import me.baron.gpermission.PermissionCallback;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.Spinner;

public class PhotoSelectAct extends AbsPhotoSelectAct implements MediaStoreBucketsAsyncTask.MediaStoreBucketsResultListener,
		AdapterView.OnItemSelectedListener, MediaScannerConnection.OnScanCompletedListener {

	/**
	 * Request code for the camera capture, matched in onActivityResult; it must differ from
	 * REQUEST_CROP_PHOTO so the two results are told apart.
	 */
	final int RESULT_CAMERA = 101;
	final int REQUEST_CROP_PHOTO = 200;
	/**
	 * Bundle key that carries the bucket id from loadBucketId into onCreateLoader.
	 */
	final static String LOADER_PHOTOS_BUCKETS_PARAM = "bucket_id";
	/**
	 * Loader id; restartLoader with this same id replaces the previous bucket query instead of
	 * adding a second one.
	 */
	final static int LOADER_USER_PHOTOS_EXTERNAL = 1;
	String userId, uploadUrl;
	/**
	 * -1 means no form type was given, and onSaveInstanceState stores only values above -1; 3
	 * selects the camera-only chat-photo flow.
	 */
	int formType = -1;
	/**
	 * Set only in initView, so onSelectChange touches the grid and title only after the gallery
	 * layout exists.
	 */
	boolean isShow;
	private SharedPreferences mPrefs;
	private GridView mPhotoGrid;
	private Spinner mBucketSpinner;
	private UsersPhotosCursorAdapter mPhotoAdapter;
	private ArrayAdapter<MediaStoreBucket> mBucketAdapter;
	private final ArrayList<MediaStoreBucket> mBuckets = new ArrayList<MediaStoreBucket>();
	private File mPhotoFile, tempPhotoFile;

	LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader;
			switch (id) {
			case LOADER_USER_PHOTOS_EXTERNAL:
				String selection = null;
				String[] selectionArgs = null;
				// Without a bucket id, selection and args stay null, so every image under
				// MEDIA_STORE_CONTENT_URI is queried.
				if (args != null && args.containsKey(LOADER_PHOTOS_BUCKETS_PARAM)) {
					// Filter by bucket id
					selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
					selectionArgs = new String[] { args.getString(LOADER_PHOTOS_BUCKETS_PARAM) };
				}

				// Rows are ordered by date_added descending, so the newest photos come first in
				// the grid.
				loader = new PhotupCursorLoader(PhotoSelectAct.this, MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI,
						MediaStoreCursorHelper.PHOTOS_PROJECTION, selection, selectionArgs, "date_added desc",
						false);
				break;

			default:
				// Any other id gets a null loader; only LOADER_USER_PHOTOS_EXTERNAL is ever
				// requested here.
				loader = null;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			switch (loader.getId()) {
			case LOADER_USER_PHOTOS_EXTERNAL:
				mPhotoAdapter.swapCursor(data);
				mPhotoGrid.setSelection(0); // Force scroll to top of the list
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			switch (loader.getId()) {
			case LOADER_USER_PHOTOS_EXTERNAL:
				// Drops the adapter's reference so it stops reading a cursor the loader is about
				// to release.
				mPhotoAdapter.swapCursor(null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 恢复数据
			if (savedInstanceState.containsKey("formType")) {
				formType = savedInstanceState.getInt("formType");
			}
			if (savedInstanceState.containsKey("userId")) {
				userId = savedInstanceState.getString("userId");
			}
			if (savedInstanceState.containsKey("uploadUrl")) {
				uploadUrl = savedInstanceState.getString("uploadUrl");
			}
			// Returning here skips the intent read and the permission request, so recreating the
			// activity after a crop file was created does not reopen the dialog or the camera; the
			// fields restored above are kept.
			if (savedInstanceState.containsKey("mPhotoFile")) {
				mPhotoFile = new File(savedInstanceState.getString("mPhotoFile"));
				return;
			}
		}
		Intent it = getIntent();
		// Reached with no state or without a saved crop file; any extra present here overwrites
		// the value restored above.
		if (it != null && it.hasExtra("formType")) {
			formType = it.getIntExtra("formType", -1);
		}
		if (it != null && it.hasExtra("userId")) {
			userId = it.getStringExtra("userId");
		}
		if (it != null && it.hasExtra("uploadUrl")) {
			uploadUrl = it.getStringExtra("uploadUrl");
		}
		LogUtil.d(getClass().getSimpleName(), " onCreate formType:" + formType);
		// Only a grant continues to doSomeThing; a rationale or a rejection only shows an alert,
		// and the activity is left without a content layout.
		GPermisson.with(this).permisson(new String[] { "android.permission.CAMERA" }).callback(new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				doSomeThing();
			}

			@Override
			public void shouldShowRational(String permisson) {
				getToastUtil().Alert("抱歉，您未授权，无法访问相册！");
			}

			@Override
			public void onPermissonReject(String permisson) {
				getToastUtil().Alert("抱歉，您未授权，无法访问相册！");
			}
		}).request();
	}

	private void doSomeThing() {
		if (formType == 3) {
			takePhoto();
		} else {
			ShowDialog();
		}
	}

	/**
	 * 选择照片来源对话框
	 */
	public void ShowDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_tit_txt);
		// The item order fixes the which values in onClick: 0 gallery, 1 camera, 2 cancel.
		dialog.setItems(new String[] { getString(R.string.photo_local), getString(R.string.photo_camera), getString(android.R.string.cancel) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							// 从相册中获取
							initView();
						} else if (which == 1) {
							// 从相机获取
							takePhoto();
						} else if (which == 2) {
							// 取消
							finish();
						}
					}
				});
		// The dialog cannot be dismissed with back, so the user must pick one of the three items.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Runs only on the gallery path, so mPrefs, the grid and the spinner stay null on the camera
	 * path; getSelectedBucket and saveSelectedBucketToPrefs check for that null.
	 */
	void initView() {
		isShow = true;
		setContentView(R.layout.photoselect);
		mTitleBar.setTitle(R.string.selected_Please);
		// 顶部确定按钮监听事件
		mTitleBar.setOKBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 顶部取消按钮监听事件
		mTitleBar.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first cancel press clears a non-empty selection; only a press with nothing
				// selected leaves.
				if (mPhotoController.getSelectedCount() > 0) {
					mPhotoController.clearSelected();
				} else {
					onBackPressed();
				}
			}
		});

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPhotoAdapter = new UsersPhotosCursorAdapter(this, null);
		mBucketAdapter = new ArrayAdapter<MediaStoreBucket>(this, R.layout.spinner_item, mBuckets);
		mBucketAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
		// 照片列表
		mPhotoGrid = (GridView) findViewById(R.id.gv_photos);
		mPhotoGrid.setAdapter(mPhotoAdapter);
		// spinner
		mBucketSpinner = (Spinner) findViewById(R.id.sp_buckets);
		mBucketSpinner.setAdapter(mBucketAdapter);
		mBucketSpinner.setOnItemSelectedListener(this);
		refreshSelectedPhotosTitle();
		// The buckets arrive in onBucketsLoaded, which picks a bucket and so triggers the first
		// photo load.
		new MediaStoreBucketsAsyncTask(this, this).execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}
		LogUtil.d(getClass().getSimpleName(), " onSaveInstanceState ");
		// A saved crop path is what makes onCreate return early on recreation.
		if (mPhotoFile != null) {
			outState.putString("mPhotoFile", mPhotoFile.getAbsolutePath());
		}
		if (formType > -1) {
			outState.putInt("formType", formType);
		}
		if (!StringUtil.isEmpty(userId)) {
			outState.putString("userId", userId);
		}
		if (!StringUtil.isEmpty(uploadUrl)) {
			outState.putString("uploadUrl", uploadUrl);
		}
	}

	@Override
	public void onDestroy() {
		if (mPhotoFile != null) {
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			mPhotoFile = null;
		}
		if (tempPhotoFile != null) {
			if (tempPhotoFile.exists()) {
				tempPhotoFile.delete();
			}
			tempPhotoFile = null;
		}
		// Runs before super.onDestroy so the spinner's current bucket is remembered for the next
		// open.
		saveSelectedBucketToPrefs();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Load photos from bucket
		MediaStoreBucket bucket = (MediaStoreBucket) adapterView.getItemAtPosition(position);
		if (bucket != null) {
			loadBucketId(bucket.getId());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {
	}

	@Override
	public void onBucketsLoaded(List<MediaStoreBucket> buckets) {
		// A null or empty result keeps the current list and starts no photo load.
		if (buckets != null && !buckets.isEmpty()) {
			mBuckets.clear();
			mBuckets.addAll(buckets);
			mBucketAdapter.notifyDataSetChanged();
			setSelectedBucketFromPrefs();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAMERA:
			LogUtil.d(getClass().getSimpleName(), " onActivityResult:" + requestCode + "formType:" + formType);
			if (tempPhotoFile != null) {
				if (resultCode == RESULT_OK) {
					Utils.ImgDoDegree(tempPhotoFile);
					if (formType == 3) {
						LogUtil.d(getClass().getSimpleName(), " onActivityResult 聊天照片================> ");
						MsgBusiness.getInstance().sendPhotos(tempPhotoFile);
					} else {
						// When userId is set, break skips both clearing tempPhotoFile and finish,
						// so the activity stays open; tempPhotoFile is then deleted in the
						// REQUEST_CROP_PHOTO branch.
						PhotoUpload upload = PhotoUpload.getSelection(Uri.fromFile(tempPhotoFile));
						mPhotoController.addSelection(upload);
						// 需要裁剪时等待裁剪结果
						if (!StringUtil.isEmpty(userId)) {
							break;
						}
					}
				} else {
					// A cancelled or failed capture deletes its file.
					tempPhotoFile.delete();
				}
				tempPhotoFile = null;
			}
			// Reached after a chat photo is sent, after a selection with no userId, after a
			// cancel, or when no capture file exists; each of these ends the activity.
			finish();
			break;
		case REQUEST_CROP_PHOTO:
			// The camera file is no longer needed once the crop returns, whatever its result.
			if (tempPhotoFile != null) {
				if (tempPhotoFile.exists()) {
					tempPhotoFile.delete();
				}
				tempPhotoFile = null;
			}
			// Any result other than RESULT_OK only breaks, so the activity stays open with the
			// selection unchanged.
			if (resultCode == RESULT_OK) {
				if (mPhotoFile != null && mPhotoFile.exists()) {
					HttpUtil.doUploadImgAction(this, userId, mPhotoFile, formType, uploadUrl);
					mPhotoController.reset();
					finish();
					break;
				} else {
					ToastUtil.showMessage(R.string.data_null);
				}
			}
			break;
		}
	}

	/**
	 * Checks only the grid's attached child views and stops at the first one whose selection
	 * equals upload.
	 */
	private void updateUploadView(PhotoUpload upload, boolean added) {
		int count = mPhotoGrid.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mPhotoGrid.getChildAt(i);
			if (view instanceof PhotoItemLayout) {
				PhotoItemLayout layout = (PhotoItemLayout) view;
				if (upload.equals(layout.getPhotoSelection())) {
					layout.setChecked(added);
					return;
				}
			}
		}
	}

	@Override
	public void onSelectChange(PhotoSelectChangeEvent event) {
		// A userId of "updateBgImg" uploads the original file without cropping; any other
		// non-empty userId goes to cropping; an empty userId only refreshes the grid and title,
		// and only once the gallery layout is shown.
		if (!StringUtil.isEmpty(userId)) {
			if (userId.equals("updateBgImg")) {
				// 背景，无需裁剪
				HttpUtil.doUploadImgAction(this, userId, new File(event.getTarget().getOriginalFilePath()), formType, uploadUrl);
				mPhotoController.reset();
				finish();
			} else {
				cropPhoto(event.getTarget().getOriginalPhotoUri());
			}
		} else if (isShow) {
			refreshSelectedPhotosTitle();
			// A single change updates one visible cell; other changes redraw the whole adapter.
			if (event.isSingleChange()) {
				LogUtil.d(getClass().getSimpleName(), " test_2 onEvent " + event.getIsAdd());
				updateUploadView(event.getTarget(), event.getIsAdd());
			} else {
				mPhotoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 裁剪照片
	 */
	private void cropPhoto(Uri u) {
		// Any earlier crop output is deleted before a fresh file is made.
		if (mPhotoFile != null) {
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			mPhotoFile = null;
		}
		mPhotoFile = Utils.getCameraPhotoFile();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		intent.putExtra("crop", "true");
		// Requests a 1:1 crop scaled to 800x800 JPEG, written to mPhotoFile through EXTRA_OUTPUT
		// rather than returned in the result intent (return-data false).
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		this.startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Moves to the UI thread before it reads the spinner and restarts the loader.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MediaStoreBucket bucket = getSelectedBucket();
				if (bucket != null) {
					loadBucketId(bucket.getId());
				}
			}
		});
	}

	private MediaStoreBucket getSelectedBucket() {
		// Null until initView has created the spinner.
		return mBucketSpinner != null ? (MediaStoreBucket) mBucketSpinner.getSelectedItem() : null;
	}

	private void loadBucketId(String id) {
		Bundle params = new Bundle();
		if (id != null) {
			params.putString(LOADER_PHOTOS_BUCKETS_PARAM, id);
		}
		// An IllegalStateException from restartLoader is only printed, so that load is skipped.
		try {
			LogUtil.d(getClass().getSimpleName(), " test_3 loadBucketId " + id);
			getSupportLoaderManager().restartLoader(LOADER_USER_PHOTOS_EXTERNAL, params, loaderCallbacks);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void saveSelectedBucketToPrefs() {
		MediaStoreBucket bucket = getSelectedBucket();
		if (bucket != null && mPrefs != null) {
			// commit writes synchronously, so the id is stored before onDestroy continues.
			mPrefs.edit().putString("selected_media_store_bucket", bucket.getId()).commit();
		}
	}

	private void setSelectedBucketFromPrefs() {
		if (mBucketSpinner != null) {
			// Falls back to position 0 when no id is saved or the saved id matches no bucket.
			int newSelection = 0;
			if (mPrefs != null) {
				String lastBucketId = mPrefs.getString("selected_media_store_bucket", null);
				if (lastBucketId != null) {
					int count = mBuckets.size();
					for (int i = 0; i < count; i++) {
						MediaStoreBucket bucket = mBuckets.get(i);
						if (lastBucketId.equals(bucket.getId())) {
							newSelection = i;
							break;
						}
					}
				}
			}
			// Spinner does not call its listener when the position is unchanged, so the same
			// position calls onItemSelected directly; for example, with no match and the spinner
			// already at 0, the call below still loads bucket 0.
			if (newSelection != mBucketSpinner.getSelectedItemPosition()) {
				mBucketSpinner.setSelection(newSelection);
			} else {
				onItemSelected(mBucketSpinner, null, newSelection, 0);
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// A previous capture file is deleted before a new one is created.
		if (tempPhotoFile != null) {
			if (tempPhotoFile.exists()) {
				tempPhotoFile.delete();
			}
			tempPhotoFile = null;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempPhotoFile = Utils.getCameraPhotoFile();
		takePictureIntent.putExtra("scale", true);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getFileUri(this, tempPhotoFile));
		startActivityForResult(takePictureIntent, RESULT_CAMERA);
	}

	/**
	 * Hides the animated view at the end of the animation, then posts its removal from the parent
	 * so that it runs after this callback returns.
	 */
	static class ScaleAnimationListener implements Animation.AnimationListener {

		private final ViewGroup mParent;
		private final ImageView mAnimatedView;

		public ScaleAnimationListener(ViewGroup parent, ImageView view) {
			mParent = parent;
			mAnimatedView = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimatedView.setVisibility(View.GONE);
			mParent.post(new Runnable() {
				@Override
				public void run() {
					mAnimatedView.destroyDrawingCache();
					mParent.removeView(mAnimatedView);
				}
			});
		}
	}

	private void refreshSelectedPhotosTitle() {
		mTitleBar.setTitle(formatSelectedFragmentTitle());
	}

	private CharSequence formatSelectedFragmentTitle() {
		int num = mPhotoController.getSelectedCount();
		// Shows the selected count when at least one photo is chosen, otherwise the prompt title.
		return num > 0 ? getString(R.string.selected_photos, num) : getString(R.string.selected_Please);
	}

}
