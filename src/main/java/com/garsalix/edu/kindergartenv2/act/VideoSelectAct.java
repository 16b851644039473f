/*
 * Lets the user pick a local file or take a photo, then reports the result and closes. Camera
 * permission is requested first; only a grant opens the chooser dialog, and refusal goes straight
 * to the file chooser. The file picker or camera returns to onActivityResult, which posts a
 * DataBackEvent tagged with formType carrying a Uri, or null when nothing was chosen, on EventBus
 * and then finishes. formType, acceptType and the two File fields are saved in onSaveInstanceState
 * and restored in onCreate, so a recreated screen still delivers its result; onDestroy deletes
 * files still held when the screen closes.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Utils;
import com.garsalix.edu.kindergartenv2.events.DataBackEvent;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import me.baron.gpermission.GPermisson;
import me.baron.gpermission.PermissionCallback;

import org.holoeverywhere.app.AlertDialog;

/**
 * 视频选择Activity，通过Dialog选择本地文件或拍照
 *
 */

public class VideoSelectAct extends HoloBaseActivity {

	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult's switch.
	 */
	final int RESULT_CAMERA = 1001;
	final int REQUEST_CROP_PHOTO = 2000;
	final int REQUEST_CHOOSE_PHOTO = 2001;
	private File mPhotoFile;
	private File tempPhotoFile;
	/**
	 * Stays -1 when the intent has no "formType" extra, and it is only saved to the bundle when
	 * above -1.
	 */
	private int formType = -1;
	private String acceptType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("formType"))
				formType = savedInstanceState.getInt("formType");
			if (savedInstanceState.containsKey("acceptType"))
				acceptType = savedInstanceState.getString("acceptType");
			if (savedInstanceState.containsKey("tempPhotoFile"))
				tempPhotoFile = new File(savedInstanceState.getString("tempPhotoFile"));
			// A restored mPhotoFile or camera file ends setup here: the intent is not reread, and
			// neither the permission request nor the dialog is repeated.
			if (savedInstanceState.containsKey("mPhotoFile")) {
				mPhotoFile = new File(savedInstanceState.getString("mPhotoFile"));
				return;
			}
			if (tempPhotoFile != null)
				return;
		}
		
		// Only a fresh start, or a restore holding neither file, gets this far, so the intent's
		// extras are read and the permission flow runs.
		Intent it = getIntent();

		if (it != null && it.hasExtra("formType")) {		
			formType = it.getIntExtra("formType", -1);
		}
		if (it != null && it.hasExtra("acceptType")) {
			acceptType = it.getStringExtra("acceptType"); 
		}

		// 调用相机之前，申请权限
		GPermisson.with(this)
		.permisson(new String[]{Manifest.permission.CAMERA})
		.callback(new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				// The chooser dialog opens only after camera permission is granted. Both other
				// callbacks show a message and go straight to the local file choice.
				ShowDialog();
			}
			@Override
			public void shouldShowRational(String permisson) {
				getToastUtil().Alert("抱歉，您未授权，无法访问相册！");
				chooseFile();
			}
			@Override
			public void onPermissonReject(String permisson) {
				getToastUtil().Alert("抱歉，您未授权，无法访问相册！");
				chooseFile();
			}
		}).request();
	}
	
	public void ShowDialog() {		
		// The dialog cannot be dismissed with back or an outside tap, so the user must choose one
		// of the three items.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_tit_txt);
		dialog.setItems(new String[] { getString(R.string.photo_local), getString(R.string.photo_camera),
				getString(android.R.string.cancel) }, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					chooseFile();
				} else if (which == 1) {
					takePhoto();
				} else if(which == 2) {
					// Cancel still posts an event, with a null Uri, so whoever listens for this
					// formType always gets an answer.
					DataBackEvent backEvent = new DataBackEvent<Uri>(formType, null);
					EventBus.getDefault().post(backEvent);
					finish();
				}
			}
		
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (StringUtil.isEmpty(acceptType))
			acceptType = "*/*";
		intent.setType(acceptType);// file format
		// The chooser's result is handled under REQUEST_CHOOSE_PHOTO in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "请选择"), REQUEST_CHOOSE_PHOTO);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Adds a marker key so the saved bundle is never empty, even when the superclass and the
		// fields add nothing.
		if (outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}
		if (mPhotoFile != null)
			outState.putString("mPhotoFile", mPhotoFile.getAbsolutePath());
		if (tempPhotoFile != null)
			outState.putString("tempPhotoFile", tempPhotoFile.getAbsolutePath());
		if (formType > -1)
			outState.putInt("formType", formType);
		if (!StringUtil.isEmpty(acceptType))
			outState.putString("acceptType", acceptType);
	}
	
	 @Override
	 public void onDestroy() {
		 // The camera branch nulls tempPhotoFile before finish(), so the photo handed back is not
		 // deleted here; nor is the camera's file while the screen is only being recreated.
		 if (mPhotoFile != null) {
			 if (mPhotoFile.exists()) 
				 mPhotoFile.delete();
			 mPhotoFile = null;
		 }
		 // The camera file is only deleted when the activity is finishing, not during a
		 // configuration change.
		 if (tempPhotoFile != null && isFinishing()) {
			 if (tempPhotoFile.exists())
				 tempPhotoFile.delete();
			 tempPhotoFile = null;
		 }
		 super.onDestroy();
	 }
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri backUri = null;
		// Any other result code, such as a cancel, leaves backUri null, and the event is still
		// posted below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSE_PHOTO:
				if (data != null) {
					backUri = data.getData();
					// When Utils resolves the content Uri to a real path, the result is replaced
					// by a file Uri for that path; otherwise the picker's own Uri is returned.
					String path = Utils.getFilePathByUri(this, backUri);
					if (!StringUtil.isEmpty(path))
						backUri = Uri.fromFile(new File(path));
				}
				break;
			case RESULT_CAMERA: //相机
				if (tempPhotoFile != null) {
					if (resultCode == Activity.RESULT_OK) {
						// The captured file goes through Utils.ImgDoDegree before its Uri is
						// handed back.
						Utils.ImgDoDegree(tempPhotoFile);
						Uri.fromFile(tempPhotoFile);
						backUri = Uri.fromFile(tempPhotoFile);

					} else {
						tempPhotoFile.delete();
					}
					// Cleared so that onDestroy does not delete the photo that was just returned.
					tempPhotoFile = null;
				}
				break;
			case REQUEST_CROP_PHOTO:
				if (tempPhotoFile != null) {
					if (tempPhotoFile.exists())
						tempPhotoFile.delete();
					tempPhotoFile = null;
				}
				if (mPhotoFile != null && mPhotoFile.exists())
					backUri = Uri.fromFile(mPhotoFile);
				else
					ToastUtil.showMessage(R.string.data_null);
				break;
			}
		}
		//通知回去
		DataBackEvent backEvent = new DataBackEvent<Uri>(formType, backUri);
		EventBus.getDefault().post(backEvent);
		finish();
	}
	
	private void takePhoto() {
		// Deletes any earlier camera file before a new one is made, so repeated attempts leave at
		// most one file behind.
		if (tempPhotoFile != null) {
			if (tempPhotoFile.exists())
				tempPhotoFile.delete();
			tempPhotoFile = null;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempPhotoFile = Utils.getCameraPhotoFile();
		LogUtil.d(getClass().getSimpleName(), " takePhoto " + tempPhotoFile.getAbsolutePath());
		takePictureIntent.putExtra("scale", true);
		// The camera writes the full image to tempPhotoFile rather than returning it in the result
		// intent, which is why onActivityResult reads the file.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getFileUri(this, tempPhotoFile));
		startActivityForResult(takePictureIntent, RESULT_CAMERA);
	}
}
