package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Umeng analytics SDK: records nothing beyond a log line. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean open) {
		Log.d(TAG, "openActivityDurationTrack " + open);
	}

	/**
	 * Only logs; Umeng's onResume starts timing a session that the SDK later reports.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onProfileSignIn(String id) {
		Log.d(TAG, "onProfileSignIn " + id);
	}
}
