package com.tencent.smtt.sdk;

/** Stand-in for the Tencent X5 SDK: WebView hands the framework client's calls on to it. */
public class WebViewClient {
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
