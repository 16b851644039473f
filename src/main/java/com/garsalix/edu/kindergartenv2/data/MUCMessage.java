/*
 * Stores group-chat messages in the SQLite table mucmessage and maps its rows to and from MsgBean,
 * using the shared DBHelper that opens when the class loads. getTableSql supplies the schema.
 * insertMessage writes a message after clearing the sender's earlier unfinished rows for that
 * group. updateMsg and deleteById act on a row by its local _id, and queryAllFail reads back a
 * group's rows. Values built into raw SQL pass through escapeSql; the other statements use ?
 * arguments.
 */
package com.garsalix.edu.kindergartenv2.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.dorneza.all.model.MsgBean;

import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.util.ArrayList;

public class MUCMessage {
	protected static final String TABLE_NAME = "mucmessage";
	protected static final String ID = "_id";
	protected static final String MSGID = "_msgid";
	protected static final String SID = "_sid";
	protected static final String SNAME = "_sname";
	protected static final String SPHOTO = "_sphoto";
	protected static final String STYPE = "_stype";
	protected static final String CONTENT = "_content";
	protected static final String MsgTYPE = "_msgtype";
	protected static final String TIME = "_time";
	protected static final String STATUS = "_status";
	protected static final String FilePath = "_filePath";
	protected static final String GroupID = "_groupid";
	protected static final String GroupName = "_groupname"; 
	protected static final String GroupHead = "_grouphead";
	/**
	 * Opened once, on first use of the class, with the application instance; every method here
	 * goes through it.
	 */
	private static DBHelper dbhelper = DBHelper.open(ShareApp.getInstance());
	
	/**
	 * IF NOT EXISTS lets the statement run on every start without failing on an existing table;
	 * _id is the autoincrement local key that deleteById and updateMsg match on.
	 */
	public static String getTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(MSGID).append(" text,");
		sql.append(SID).append(" text,");
		sql.append(SNAME).append(" text,");
		sql.append(SPHOTO).append(" text,");
		sql.append(STYPE).append(" text,");		
		sql.append(CONTENT).append(" text,");
		sql.append(MsgTYPE).append(" integer,");
		sql.append(TIME).append(" text,");
		sql.append(FilePath).append(" text,");
		sql.append(STATUS).append(" integer,");
		sql.append(GroupID).append(" text,");
		sql.append(GroupName).append(" text,");
		sql.append(GroupHead).append(" text");
		sql.append(")");
		return sql.toString();
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// Example: a'b becomes a''b, so the value cannot end the quoted literal early; null passes
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Rows come ordered by _id. With a stored user ID, only that user's status-3 rows of the group
	 * match; otherwise all of the group's rows match. Returns an empty list when nothing matches.
	 */
	public static ArrayList<MsgBean> queryAllFail(String groupID)
	{
		ArrayList<MsgBean> list = new ArrayList<MsgBean>();
		       
		String whereCase =GroupID+"='"+escapeSql(groupID)+"'";
		String uid =LocalCookie.getUserID();
		if (!StringUtil.isEmpty(uid))
		{
			// _msgid holds the local user ID written by insertMessage, so this picks the current
			// user's own rows.
			whereCase+=" and "+MSGID+"='"+escapeSql(uid)+"' and "+STATUS+"=3";
		}
		
	    String sql = "SELECT * FROM " + TABLE_NAME + " where ("+whereCase+") ORDER BY "+ID;
		Cursor cursor = null;
		cursor = dbhelper.query(sql);
		if (cursor != null && cursor.moveToFirst())
		{
			// The cursor already sits on row one, so each pass reads a row and then moveToNext
			// advances.
			int count =cursor.getCount();
			for (int i = 0; i < count; i++)
			{
				MsgBean bean = new MsgBean();
				bean.s_LocalId(cursor.getInt(cursor.getColumnIndex(ID)));
				bean.setMsg(cursor.getString(cursor.getColumnIndex(MSGID)));
				bean.setStuID(cursor.getString(cursor.getColumnIndex(SID)));			
				bean.setUserName(cursor.getString(cursor.getColumnIndex(SNAME)));
				bean.setUserPhoto(cursor.getString(cursor.getColumnIndex(SPHOTO)));
				bean.setUserType(cursor.getInt(cursor.getColumnIndex(STYPE)));
				bean.setAllContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				bean.setMsgTime(cursor.getString(cursor.getColumnIndex(TIME)));
				bean.setMsgType(cursor.getInt(cursor.getColumnIndex(MsgTYPE)));
				bean.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));	
				bean.s_UpFilePath(cursor.getString(cursor.getColumnIndex(FilePath)));
				bean.setRecvName(cursor.getString(cursor.getColumnIndex(GroupName)));
				bean.setRecvID(cursor.getString(cursor.getColumnIndex(GroupID)));
				bean.setRecvPhoto(cursor.getString(cursor.getColumnIndex(GroupHead)));
				bean.isMucMsg=true;
				list.add(bean);
				cursor.moveToNext();	
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}
	

	/**
	 * Returns the new row ID from insertL, or -1 when the message type is -1 or lower or when any
	 * step throws, since exceptions are swallowed here.
	 */
	public static long insertMessage(MsgBean bean)
	{
		long Msgid =-1;
		ContentValues values = new ContentValues();
		values.put(MSGID, LocalCookie.getUserID());
		values.put(SID, bean.getStuID());
		values.put(SNAME, bean.getUserName());
		values.put(SPHOTO, bean.getUserPhoto());
		values.put(STYPE, bean.getUserType());
		values.put(CONTENT, bean.getAllContent());
		values.put(MsgTYPE, bean.getMsgType());
		values.put(TIME, bean.getMsgTime());
		values.put(STATUS, bean.getStatus());
		values.put(FilePath, bean.g_UpFilePath());
		values.put(GroupName, bean.getRecvName());
		values.put(GroupID, bean.getRecvID());
		values.put(GroupHead, bean.getRecvPhoto());
		try {
			String uid = LocalCookie.getUserID();
			if (bean.getMsgType()>-1)
			{
				// Before inserting, drops this user's rows for the same group whose status is not
				// 3, so such rows do not pile up; rows with status 3 are kept.
				String sql ="delete from "+TABLE_NAME+" where "+
		 				GroupID+"='"+escapeSql(bean.getRecvID())+"' and "+MSGID+"='"+escapeSql(uid)+"' and "+STATUS+
		 				"<>3";
				dbhelper.execSQL(sql);			
				Msgid =dbhelper.insertL(TABLE_NAME, values);
			}			
		} catch (Exception e) {

		}
		return Msgid;
	}

	public static boolean deleteById(long Msgid) {		
		return dbhelper.delete(TABLE_NAME, ID + "=?",
				new String[] { String.valueOf(Msgid) });
	}
	
	/**
	 * Rewrites only content, time and status of the row whose _id equals the bean's local ID;
	 * returns false if the update throws, else whatever DBHelper.update reports.
	 */
	public static boolean updateMsg(MsgBean bean)
	{
		boolean flag = false;	
		try {
			ContentValues values = new ContentValues();
			values.put(CONTENT, bean.getAllContent());
			values.put(TIME, bean.getMsgTime());
			values.put(STATUS, bean.getStatus());
			LocalCookie.getUserID();
			flag = dbhelper.update(TABLE_NAME, values, ID + "=?",new String[] { String.valueOf(bean.g_LocalId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
}
