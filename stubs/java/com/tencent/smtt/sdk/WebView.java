package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent X5 SDK: a FrameLayout (usable from XML) holding a framework
 * android.webkit.WebView as its only child, to which every call is handed on.
 */
public class WebView extends FrameLayout {
	private final android.webkit.WebView mWeb;
	private WebSettings mSettings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWeb = new android.webkit.WebView(context);
		addView(mWeb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setScrollBarStyle(int style) {
		super.setScrollBarStyle(style);
		if (mWeb != null)
			mWeb.setScrollBarStyle(style);
	}

	public WebSettings getSettings() {
		if (mSettings == null)
			mSettings = new WebSettings(mWeb.getSettings());
		return mSettings;
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only shouldOverrideUrlLoading reaches the client here; page start, page finish and error
		// callbacks keep the framework defaults, unlike X5, whose WebViewClient also receives
		// those.
		mWeb.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		mWeb.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				client.onReceivedTitle(WebView.this, title);
			}

			// 页面的 <input type=file> 交给 openFileChooser，如 X5 所做
			@Override
			public boolean onShowFileChooser(android.webkit.WebView view,
					final android.webkit.ValueCallback<Uri[]> callback, FileChooserParams params) {
				client.openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri == null ? null : new Uri[] { uri });
					}
				}, TextUtils.join(",", params.getAcceptTypes()), params.isCaptureEnabled() ? "*" : "");
				return true;
			}
		});
	}

	public void loadUrl(String url) {
		mWeb.loadUrl(url);
	}

	public boolean canGoBack() {
		return mWeb.canGoBack();
	}

	public void goBack() {
		mWeb.goBack();
	}

	public String getUrl() {
		return mWeb.getUrl();
	}

	public String getTitle() {
		return mWeb.getTitle();
	}

	public void onPause() {
		mWeb.onPause();
	}

	public void onResume() {
		mWeb.onResume();
	}
}
