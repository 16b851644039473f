package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 SDK: hands on to the framework WebView's settings. The framework
 * dropped the app cache (API 33), so its three setters do nothing.
 */
public class WebSettings {
	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

	private final android.webkit.WebSettings mSettings;

	WebSettings(android.webkit.WebSettings settings) {
		mSettings = settings;
	}

	public void setJavaScriptEnabled(boolean enabled) {
		mSettings.setJavaScriptEnabled(enabled);
	}

	public void setDomStorageEnabled(boolean enabled) {
		mSettings.setDomStorageEnabled(enabled);
	}

	public void setAllowFileAccess(boolean allow) {
		mSettings.setAllowFileAccess(allow);
	}

	public void setCacheMode(int mode) {
		mSettings.setCacheMode(mode);
	}

	public void setAppCacheEnabled(boolean enabled) {
	}

	public void setAppCacheMaxSize(long size) {
	}

	public void setAppCachePath(String path) {
	}
}
