/*
 * Runs every inherited DownloadInfo operation on its own notice_download_info table by overriding
 * GET_TABLE_NAME. Its static dbhelper hides the parent's, and the inherited methods use the
 * parent's helper, which the superclass constructor sets first.
 */
package com.garsalix.edu.kindergartenv2.data;

import com.garsalix.edu.kindergartenv2.ShareApp;

/**
 * @ClassName DownloadInfo_Notice
 * 
 * @Description 通知公告下载
 */
public class DownloadInfo_Notice extends DownloadInfo {

	private static final String TABLE_NAME = "notice_download_info";
	
	private static DownloadInfo_Notice mInstance = new DownloadInfo_Notice();
	protected static DBHelper dbhelper;

	@Override
	protected String GET_TABLE_NAME() {
		return TABLE_NAME;
	};
	
	public static String getTableSql() {
		return DownloadInfo.getTableSql(TABLE_NAME);
	}
	
	protected DownloadInfo_Notice() {
		dbhelper = DBHelper.open(ShareApp.getInstance());
	}
	
	public static DownloadInfo_Notice getInstance(){		
		return mInstance;
	}
	
}
