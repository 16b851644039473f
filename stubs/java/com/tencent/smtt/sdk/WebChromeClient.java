package com.tencent.smtt.sdk;

import android.net.Uri;

/**
 * Stand-in for the Tencent X5 SDK: WebView hands the framework chrome client's calls on to it,
 * the file chooser request as openFileChooser. The framework no longer has an app cache, so
 * onReachedMaxAppCacheSize is never called.
 */
public class WebChromeClient {
	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(quota);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
		uploadFile.onReceiveValue(null);
	}
}
