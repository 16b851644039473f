/*
 * Stores download records in a SQLite table through the shared DBHelper, with the url as the
 * lookup key. Each record holds a url, file name, size, downloaded amount and creation time.
 * getInstance returns a single eagerly built instance, and every query and write names its table
 * through GET_TABLE_NAME. A subclass that overrides GET_TABLE_NAME therefore reuses all of these
 * methods on another table created by getTableSql with that name. Url conditions are passed as
 * bound ? arguments and are not embedded in the SQL text.
 */
package com.garsalix.edu.kindergartenv2.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dorneza.all.model.DownloadBean;

import com.garsalix.edu.kindergartenv2.ShareApp;

import java.util.HashMap;

/**
 * @ClassName DownloadInfo
 * 
 * @Description 下载信息存储
 */
public class DownloadInfo {
	
	private static DownloadInfo mInstance = new DownloadInfo();
	
	/**
	 * This field has no initializer, and static fields initialize in declaration order. The value
	 * the constructor sets while mInstance is being created is therefore not overwritten
	 * afterwards.
	 */
	private static DBHelper dbhelper;
	
	private static final String TABLE_NAME = "_download_info";

	private static final String ID = "id";// id
	private static final String URL = "url";// url
	private static final String NAME = "name";// 文件名称
	private static final String SIZE = "filesize";// 文件大小
	private static final String DOWN = "download";// 已下载大小
	private static final String TIME = "time";// 文件创建时间
	
	protected String GET_TABLE_NAME() {
		return TABLE_NAME;
	};
	
	/**
	 * Builds the create statement for any table name; because of IF NOT EXISTS, running it again
	 * does nothing once the table exists.
	 */
	public static String getTableSql(String table_Name) {
		StringBuilder sb = new StringBuilder();
		sb.append("create TABLE IF NOT EXISTS ").append(table_Name).append("(");
		sb.append(ID).append(" integer primary key autoincrement,");
		sb.append(URL).append(" text,");// url
		sb.append(NAME).append(" text,");// 文件名称
		sb.append(SIZE).append(" integer,");// 文件大小
		sb.append(DOWN).append(" integer,");// 已下载量
		sb.append(TIME).append(" text");// 文件创建时间
		sb.append(")");
		return sb.toString();
	}
	
	public static String getTableSql() {
		return getTableSql(TABLE_NAME);
	}
	
	protected DownloadInfo() {
		dbhelper = DBHelper.open(ShareApp.getInstance());
	}
	
	public static DownloadInfo getInstance(){
		return DownloadInfo.mInstance;
	}
	
	/**
	 * 是否已经存在下载里面 true 未下载
	 */
	public boolean isDownLoad(String url){
		String itemSQL = "select count(*)  from " + GET_TABLE_NAME() + " where " + URL + "=?";
		Cursor cursor = dbhelper.query(itemSQL,new String[]{ url });// 查询并获得游标
		// count(*) always yields exactly one row, so moveToFirst lands on it; true means the url
		// has no record yet.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count==0;
	}
	
	/**
	 * 开始下载
	 */
	public boolean startDownload(DownloadBean info){
		ContentValues cv = new ContentValues();
		cv.put(NAME, info.getFileName());
		cv.put(URL, info.getFilePath());
		cv.put(SIZE, info.getSize());
		cv.put(DOWN, info.getDown());
		cv.put(TIME, info.getCreateTime());
		boolean flag = false;
		try {
			// False when the row could not be inserted.
			flag = dbhelper.insertB(GET_TABLE_NAME(),cv);
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 获取下载列表
	 */
	public HashMap<String,DownloadBean>  getDownLoadList(){
		HashMap<String,DownloadBean> maps = new HashMap<String,DownloadBean>();
		//查询所有
		String sql = "select * from " + GET_TABLE_NAME();
		Cursor cursor = dbhelper.query(sql);// 查询并获得游标
		if (cursor != null) {
			// Rows are keyed by file path, so when two rows share a url the later row read
			// replaces the earlier one; a null cursor gives an empty map.
			while (cursor.moveToNext()) {
				DownloadBean dto = new DownloadBean();
				dto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				dto.setFilePath(cursor.getString(cursor.getColumnIndex(URL)));
				dto.setFileName(cursor.getString(cursor.getColumnIndex(NAME)));
				dto.setSize(cursor.getInt(cursor.getColumnIndex(SIZE)));
				dto.setDown(cursor.getInt(cursor.getColumnIndex(DOWN)));
				dto.setCreateTime(cursor.getString(cursor.getColumnIndex(TIME)));
				//放在表里
				maps.put(dto.getFilePath(), dto);
			}
			cursor.close();
		}
		return maps;
	}
	
	/**
	 * 获取下载实体
	 */
	public DownloadBean getDownLoadBean(String url){
		DownloadBean dto = null;
		String sql = "select * from " + GET_TABLE_NAME() + " where " + URL + "=?";
		Cursor cursor = dbhelper.query(sql,new String[]{ url });// 查询并获得游标
		if (cursor != null) {
			// Only the first matching row is read, and null is returned when no row matches.
			if (cursor.moveToFirst()) {
				dto = new DownloadBean();
				dto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				dto.setFilePath(cursor.getString(cursor.getColumnIndex(URL)));
				dto.setFileName(cursor.getString(cursor.getColumnIndex(NAME)));
				dto.setSize(cursor.getInt(cursor.getColumnIndex(SIZE)));
				dto.setDown(cursor.getInt(cursor.getColumnIndex(DOWN)));
				dto.setCreateTime(cursor.getString(cursor.getColumnIndex(TIME)));
			}
			cursor.close();
		}
		return dto;
	}
	
	/**
	 *  更新下载进度
	 */
	public boolean updateProgress(String uri,int progress){
		boolean flag = false;
		ContentValues cv = new ContentValues();
		cv.put(DOWN, progress);
		try {
			// True means the update ran without an exception, even when no row has this url.
			flag = dbhelper.update(GET_TABLE_NAME(),cv, URL + "=?", new String[]{uri});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 删除下载数据
	 */
	public boolean deleteDownload(String uri){
		// A null or empty url returns false without touching the database; otherwise true only
		// reports that the delete did not throw.
		return !TextUtils.isEmpty(uri) ? dbhelper.delete(GET_TABLE_NAME(), URL + "=?", new String[]{uri}) : false;
	}
	
}
