/*
 * Wraps a Tencent X5 WebView and its progress bar for a host activity, finding both inside a given
 * view or in the activity. The constructor reads optional map coordinates from the launching
 * intent and chooses a cache mode from connectivity. It also installs the chrome and navigation
 * clients and registers on EventBus, so onDestroy must be called to unregister. loadUrl appends
 * user parameters and records the result in lastUrl, which the link handler compares against to
 * decide whether to reload a same-site link. Progress travels through a Handler to the bar, and a
 * file-chooser request opens VideoSelectAct, whose result returns as a DataBackEvent.
 */
package com.garsalix.edu.kindergartenv2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.act.VideoSelectAct;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.events.DataBackEvent;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.NetUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import org.holoeverywhere.app.Activity;

public class WebViewCore {
	
    private Activity mAct;
    private WebViewListener mListener;
    /**
     * Last URL handed to the WebView after parameters were added; while it is null every link gets
     * default handling.
     */
    private String lastUrl;

    private ProgressBar mProgressBar;
    private WebView mWebView;
	private WebSettings mWebSettings;
	/**
	 * All three stay empty unless the intent carries both _x_point and _y_point; _x_point is read
	 * as longitude and _y_point as latitude.
	 */
	private String longitude,latitude,addr;
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewCore(Activity act, View v,  WebViewListener listener){
		mAct = act;
		longitude = "";
		latitude = "";
		addr = "";
		Intent intent = mAct.getIntent();
		if(intent.hasExtra("_x_point")&& intent.hasExtra("_y_point")) {
			longitude = intent.getStringExtra("_x_point");
			latitude = intent.getStringExtra("_y_point");
			addr = intent.getStringExtra("_map_name");
		}

		mListener = listener;
		// With no view given, both widgets are looked up in the activity's own layout.
		if(v!=null) {
			mProgressBar = (ProgressBar)v.findViewById(R.id.id_web_progressbar);
			mWebView = (WebView)v.findViewById(R.id.id_webview);
		}else {
			mProgressBar = (ProgressBar)act.findViewById(R.id.id_web_progressbar);
			mWebView = (WebView)act.findViewById(R.id.id_webview);
		}
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  // 滚动条风格，为0就是不给滚动条留空间，不影响页面数据。
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAppCacheEnabled(true);  //是否使用缓存  
		mWebSettings.setAppCacheMaxSize(10);  //设置缓冲大小
		//设置缓存模式
		if(NetUtils.isConnected(act))
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mWebSettings.setDomStorageEnabled(true); // 设置是否启用了DOM存储API。默认false
		
		//开启 Application Caches 功能
		String appCacheInfo = act.getCacheDir().getAbsolutePath();
	    mWebSettings.setAppCachePath(appCacheInfo);
		
		mWebSettings.setAllowFileAccess(true);
		// 监听加载返回视图
		mWebView.setWebChromeClient(myChromeClient);
		// 监听跳转url
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Empty, "undefined" and about:blank links get default handling.
				if(StringUtil.isEmpty(url) || url.equalsIgnoreCase("undefined")|| url.equalsIgnoreCase("about:blank")){
					return super.shouldOverrideUrlLoading(view, url);
				}
				// 拦截tel:链接，打开拨打电话界面
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mAct.startActivity(intent);
					return true;
				}
				
				// 忽略协议和www.前缀后与上次地址不同，才重新加载；只有与上次地址同一站点的链接才带用户参数，外站链接原样打开
				if(url.startsWith("http") && !url.equals(lastUrl)) {
					String reNewUrl = url.replace("https://","").replace("http://","").replace("www.","");
					String lastNewUrl = lastUrl;
					if(lastNewUrl!=null && lastNewUrl.startsWith("http"))
						lastNewUrl  = lastNewUrl.replace("https://","").replace("http://","").replace("www.","");
					// String.valueOf turns a null host into "null" so the comparison cannot throw.
					if(lastNewUrl == null || !String.valueOf(Uri.parse("http://" + reNewUrl).getHost()).equalsIgnoreCase(Uri.parse("http://" + lastNewUrl).getHost()))
						return super.shouldOverrideUrlLoading(view, url);
					if(!reNewUrl.equals(lastNewUrl)) {
						loadUrl(url);
						return true;
					}
				}
					
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		EventBus.getDefault().register(this);	
	}
	
	public void onDestroy(){
		EventBus.getDefault().unregister(this);
	}

	public void loadUrl(String mUrl){
		if(StringUtil.isEmpty(mUrl)) {
			return;
		}
		//http：开头补偿
		if(!mUrl.startsWith("http")) {
			mUrl = "http://" + mUrl;
		}
		UserBean_New user = LocalCookie.getUser();
		if(user!=null){
			String uidStr = "userid=" + user.getUserID();
			if(!mUrl.contains("userid") ){
				if(mUrl.indexOf("?")>0){
					mUrl += "&"+uidStr;
				}else{
					mUrl += "?"+uidStr;
				}
			}

			// The token is added only when a query string exists, which the userid step above
			// normally guarantees.
			if(!mUrl.contains("userToken") && mUrl.indexOf("?")>0) {
				mUrl += "&" + "userToken=" + user.getUserToken();
			}

			//each page default class Value && Student name
			if(user.getUserType() == Constants.USER_TEACHER) {
				if(!mUrl.contains("classid"))
					mUrl += "&classid="+LocalCookie.getClassId();
			}else if(user.getUserType() == 2) {
				if(!mUrl.contains("studentid")) {
					mUrl += "&studentid="+user.getDefaultStuID();
				}
			}
		}
		LogUtil.e(mUrl);
		// Records the parameterised URL, so the next link is compared against what was actually
		// loaded.
		lastUrl = mUrl;
		mWebView.loadUrl(mUrl);
		if(mListener != null)
			mListener.onLoadUrl(mUrl);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 进度
			case 200:
				int newProgress = (Integer)msg.obj;
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
				if (newProgress < 100) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else {
					mProgressBar.setVisibility(View.GONE);
					
					//页面加载完成后传入位置信息
					if(!StringUtil.isEmpty(longitude) && !StringUtil.isEmpty(latitude)){
						// Sent each time progress reaches 100, so it repeats for every later page
						// load. The coordinates are inserted as bare numbers and the address in
						// single quotes.
						mWebView.loadUrl("javascript:setLocation("+longitude+","+latitude+",'"+addr+"');");
					}
				
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 监听网页回调判断
	 */
	private WebChromeClient myChromeClient = new WebChromeClient() {

		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
			choosePicture(uploadFile, acceptType);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Message msg = new Message();
			msg.what = 200;
			msg.obj = newProgress;
			handler.sendMessage(msg);
		}
		
		public void onReceivedTitle(WebView view, String title) {
			if(StringUtil.isEmpty(title)||title.equalsIgnoreCase("undefined")|| title.equalsIgnoreCase("about:blank"))
				return;
			// Titles that match the end of the URL are skipped, since such a title is only the
			// address and not a real page title.
			if(view.getUrl() != null && view.getUrl().endsWith(title))
				return;
			if(mListener != null) {
				LogUtil.e("webCore====>onReceivedTitle："+title);
				mListener.onReceivedTitle(view, title);
			}
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage,  
		        long quota, WebStorage.QuotaUpdater quotaUpdater) {  
		    // Grants twice the requested size each time the cache quota is reached.
		    quotaUpdater.updateQuota(requiredStorage * 2);
		}  
	};
	/**
	 * Holds the page's pending file callback until one DataBackEvent answers it; a new chooser
	 * request replaces it.
	 */
	private ValueCallback<Uri> m_fileChooseBack;

	// upload img
	public void onEvent(DataBackEvent<Uri> event) {
		if (m_fileChooseBack == null || event == null)
			return;
		// Target must equal the class hashCode that choosePicture sent as formType; every
		// WebViewCore shares that value, so any instance with a pending callback accepts the
		// event.
		if (event.Target != this.getClass().hashCode())
			return;
		m_fileChooseBack.onReceiveValue(event.Result);
		m_fileChooseBack = null;
	}

	// 选择图片
	private void choosePicture(ValueCallback<Uri> uploadFile, String acceptType) {
		m_fileChooseBack = uploadFile;
		Intent intent = new Intent(mAct, VideoSelectAct.class);
		// Without an accept type from the page, any file type may be picked.
		String accept_type = "*/*";
		if (!StringUtil.isEmpty(acceptType))
			accept_type = acceptType;
		intent.putExtra("formType", this.getClass().hashCode());
		intent.putExtra("acceptType", accept_type);
		mAct.startActivity(intent);
	}
	///////////////////////////////////////////////////////////////////////////////////////////

	public WebView getWebView() {
		return mWebView;
	}
	
	public interface WebViewListener {
		void onLoadUrl(String url);
		void onReceivedTitle(WebView webView, final String title);
	}
}
