package com.baidu.autoupdatesdk;

/** Stand-in for the Baidu auto-update SDK. */
public interface UICheckUpdateCallback {
	void onNoUpdateFound();

	void onCheckComplete();
}
