package com.baidu.autoupdatesdk;

/** Stand-in for the Baidu auto-update SDK. */
public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
