package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu auto-update SDK: always answers, on the main thread, that no update exists. */
public class BDAutoUpdateSDK {
	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback, boolean silence) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCheckUpdateCallback(null, null);
			}
		});
	}

	public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback, boolean silence) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onNoUpdateFound();
				callback.onCheckComplete();
			}
		});
	}
}
