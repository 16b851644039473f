package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the Tencent X5 SDK: the framework WebView needs no core to be loaded. */
public class QbSdk {
	public interface PreInitCallback {
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
	}
}
