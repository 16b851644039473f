/*
 * Photo helpers that work together: getCameraPhotoFile names a temporary file, getFileUri exposes
 * it to another app, and getFilePathByUri turns a picked Uri back into a path. ImgDoDegree
 * rewrites a JPEG upright by calling decodeImage, which limits memory, and scanMediaJpegFile makes
 * a saved file visible to the media store.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 照片相关的工具方法
 */
public class Utils {

	/**
	 * 按 EXIF 方向把 JPEG 转正并写回原文件
	 */
	public static void ImgDoDegree(File file) {
		try {
			String path = file.getAbsolutePath();
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored orientations map to 0 below and
			// are left as they are.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degree == 0) {
				return;
			}
			// The rewritten image is decoded with downsampling, so a large photo can come back
			// with fewer pixels than the original.
			Bitmap src = decodeImage(path, FileUtils.imgMAX_DIM);
			Matrix m = new Matrix();
			m.postRotate(degree);
			Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			FileOutputStream out = new FileOutputStream(file);
			// Bitmap.compress writes no EXIF data, so the rewritten file has no orientation tag
			// and a second call leaves it unchanged. Any failure, including running out of memory,
			// is caught and only logged.
			dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Throwable e) {
			LogUtil.e("Utils", "ImgDoDegree", e);
		}
	}

	/**
	 * 拍照/裁剪用的临时文件，ptstemp_ 开头的文件上传后会被删除
	 */
	public static File getCameraPhotoFile() {
		return new File(LocalCookie.getStoragePathPhoto(), "ptstemp_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 交给相机等外部应用的文件 Uri，7.0 起经 FileProvider
	 */
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// getUriForFile throws unless a FileProvider with exactly this authority is declared
			// and its configured paths cover the file.
			return FileProvider.getUriForFile(context, "com.garsalix.edu.kindergartenv2.fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * file:// 直接取路径，content:// 查 DATA 列，查不到返回 null
	 */
	public static String getFilePathByUri(Context context, Uri uri) {
		// A null scheme falls through to the content query.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			// If the provider has no DATA column or the query fails, the exception is logged and
			// null is returned.
			Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			LogUtil.e("Utils", "getFilePathByUri", e);
		}
		return path;
	}

	/**
	 * 让相册看到新保存的图片
	 */
	public static void scanMediaJpegFile(File file) {
		MediaScannerConnection.scanFile(AppUtil.getAppContext(), new String[] { file.getAbsolutePath() },
				new String[] { "image/jpeg" }, null);
	}

	/**
	 * 按 2 的幂缩小解码，使像素数不超过 maxPixels
	 */
	public static Bitmap decodeImage(String path, int maxPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves each side until the pixel count fits. Example: 4000x3000 is 12,000,000 pixels;
		// with maxPixels 2,000,000, sample 2 gives 3,000,000 (too many) and sample 4 gives
		// 750,000, so 4 is used. The long cast keeps width times height from overflowing int.
		while ((long) opts.outWidth * opts.outHeight / ((long) sample * sample) > maxPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		// An unreadable file leaves the sample at 1, and this second decodeFile then returns null.
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
