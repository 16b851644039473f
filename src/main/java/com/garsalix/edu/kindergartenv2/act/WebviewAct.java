/*
 * Shows a web page in a titled screen, with a WebViewCore supplying the WebView. The url comes
 * from the "_url" extra, and the title comes from "_title" or a default string, and later from
 * each page's title. The WebView is paused and resumed with the activity, and WebViewCore is
 * released in onDestroy. The title bar's right button and the back key both depend on whether the
 * WebView has history.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.os.Bundle;
import android.view.View;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.WebViewCore;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.tencent.smtt.sdk.WebView;

public class WebviewAct extends HoloBaseActivity {
	// 操作类
	WebViewCore webCore ;
	protected WebView mWebView;
	protected String mWebUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_title);
		
		if (getIntent().hasExtra("_title"))
			setAppTitle(getIntent().getStringExtra("_title"));
		else
			setAppTitle(R.string.content_details);
		
		// Every page title that is not empty goes through setAppTitle, which also resets the title
		// bar button for the current history state.
		webCore = new WebViewCore(this, null, new WebViewCore.WebViewListener() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!StringUtil.isEmpty(title))
					setAppTitle(title);
			}

			@Override
			public void onLoadUrl(String url) {
				
			}
		});
		mWebView = webCore.getWebView();
		
		// bundles
		Bundle bundle = getIntent().getExtras();
		// web url
		if (bundle!=null && bundle.containsKey("_url")){
			mWebUrl = bundle.getString("_url");
			webCore.loadUrl(mWebUrl);
		}
	}

	@Override
	protected void onDestroy() {
		if (webCore != null) {
			webCore.onDestroy();
			webCore = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void setAppTitle(String title) {
		super.setAppTitle(title);
		if (mTitleBar != null) {
			// Pages with history get an exit button, while the first page gets a refresh button
			// that reloads mWebUrl. onCreate sets the title before mWebView exists, so at first
			// the button is always refresh.
			if (mWebView != null && mWebView.canGoBack()) {
				mTitleBar.setOKBtnClickListener("退出", new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				mTitleBar.setOKBtnClickListener("刷新", new View.OnClickListener() {
					public void onClick(View v) {
						webCore.loadUrl(mWebUrl);
					}
				});
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key steps back through page history and only closes the screen from the first
		// page.
		AppUtil.hideSoftInput(this);
		//返回
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}
}
