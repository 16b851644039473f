/*
 * Shows a QR code for the app's download link. The image is cached as a JPEG in the photo storage
 * directory. The file name joins the package name, the version name and "_qrcode.jpg", so each
 * version gets its own file.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorneza.all.model.HttpStatus;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.ZxingUtil;

import java.io.File;

import org.holoeverywhere.LayoutInflater;

public class InstallQRcode extends HoloBaseFragment<HttpStatus> {

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.install);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View view = super.LoadView(inflater, container, R.layout.qrcode_install);
		File file = new File(LocalCookie.getStoragePathPhoto()
				+ AppUtil.getPackageName() + AppUtil.getVerName()
				+ "_qrcode.jpg");
		try {
			ImageView mQrcode = (ImageView) view.findViewById(R.id.id_img_qrcode);
			// The image is generated only when the cached file is missing. Later visits decode the
			// existing file.
			if (!file.exists()) {
				ZxingUtil.createImage(getString(R.string.downloadUrl), file.getAbsolutePath());
			}
			mQrcode.setImageBitmap(BitmapFactory.decodeFile(file
					.getAbsolutePath()));

		} catch (Exception exp) {
		}
		return view;
	}
}
