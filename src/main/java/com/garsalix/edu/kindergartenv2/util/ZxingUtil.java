/*
 * Encodes text as a fixed 400x400 black-and-white QR code and saves it as a PNG file.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码生成
 */
public class ZxingUtil {

	/**
	 * 把 content 编成二维码，以 PNG 写入 filePath
	 */
	public static void createImage(String content, String filePath) throws WriterException, IOException {
		int size = 400;
		// The returned matrix has the requested size in pixels, quiet margin included, so it can
		// be copied pixel for pixel.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major layout: pixel (x, y) is at y * size + x. Set modules are opaque black
				// and all others opaque white.
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed in finally, even when compress throws.
			out.close();
		}
	}
}
