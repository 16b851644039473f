/*
 * Fixes the database file name and schema version, and collects each table's CREATE statement,
 * built when this class first loads.
 */
package com.garsalix.edu.kindergartenv2.data;

public class TableConfig {
	public static final String DATABASE_NAME = "share.db";
	public static final int DATABASE_VERSION = 3;

	// 系统表创建SQL集合
	public static final String[] TableSqlList = {
			BBSMessage.getTableSql(),
			DownloadInfo.getTableSql(),
			DownloadInfo_Notice.getTableSql(),	
			MUCMessage.getTableSql(),
			AppMsgDB.getTableSql()
			};
	
	// 表配置类是否初始化过
	public static boolean IsCreated = false;
}
