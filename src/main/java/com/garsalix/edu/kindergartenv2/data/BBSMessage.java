package com.garsalix.edu.kindergartenv2.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.dorneza.all.model.MsgBean;

import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;

import java.util.ArrayList;

/**
 * 
 * 消息列表表
 * 
 */
public class BBSMessage {

	protected static final String TABLE_NAME = "bbsmessage";
	protected static final String ID = "_id";
	/**
	 * _msgid stores the logged-in user's ID as the row owner, not a message ID. Every query and
	 * delete filters on it.
	 */
	protected static final String MSGID = "_msgid";
	protected static final String SID = "_sid";
	protected static final String SNAME = "_sname";
	protected static final String SPHOTO = "_sphoto";
	protected static final String RID = "_rid";
	protected static final String RNAME = "_rname";
	protected static final String RPHOTO = "_rphoto";
	protected static final String CONTENT = "_content";
	protected static final String TYPE = "_type";
	protected static final String TIME = "_time";
	protected static final String STATUS = "_status";
	protected static final String STYPE = "_stype";
	protected static final String RTYPE = "_rtype";
	protected static final String FilePath = "_filePath";

	/**
	 * Opened once when the class loads, using the application instance.
	 */
	private static DBHelper dbhelper = DBHelper.open(ShareApp.getInstance());

	public static String getTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(MSGID).append(" text,");
		sql.append(SID).append(" text,");
		sql.append(SNAME).append(" text,");
		sql.append(SPHOTO).append(" text,");
		sql.append(STYPE).append(" text,");
		sql.append(RID).append(" text,");
		sql.append(RNAME).append(" text,");
		sql.append(RPHOTO).append(" text,");
		sql.append(RTYPE).append(" text,");
		sql.append(CONTENT).append(" text,");
		sql.append(TYPE).append(" integer,");
		sql.append(TIME).append(" text,");
		sql.append(FilePath).append(" text,");// 上传文件的本地路径
		sql.append(STATUS).append(" integer");
		sql.append(")");
		return sql.toString();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取对应recvid的所有消息(发送失败的消息列表)
	 */
	public static ArrayList<MsgBean> queryAllFail(String recvid) {
		ArrayList<MsgBean> list = new ArrayList<MsgBean>();

		// Selects this owner's status-3 rows for one receiver, in insertion order by _id.
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + MSGID + "='" + escapeSql(LocalCookie.getUserID()) + "' and " + RID
				+ "='" + escapeSql(recvid) + "' and " + STATUS + "=3 ORDER BY " + ID;

		Cursor cursor = dbhelper.query(sql);
		// The caller always gets a list, empty when nothing matches or the query fails, never
		// null.
		if (cursor == null)
			return list;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return list;
		}

		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			MsgBean msg = new MsgBean();
			// The _id is kept as the local ID so updateMsg and deleteById can address this row
			// later.
			msg.s_LocalId(cursor.getInt(cursor.getColumnIndex(ID)));
			msg.setStuID(cursor.getString(cursor.getColumnIndex(SID)));
			msg.setUserName(cursor.getString(cursor.getColumnIndex(SNAME)));
			msg.setUserPhoto(cursor.getString(cursor.getColumnIndex(SPHOTO)));
			msg.setUserType(cursor.getInt(cursor.getColumnIndex(STYPE)));
			msg.setRecvID(cursor.getString(cursor.getColumnIndex(RID)));
			msg.setRecvName(cursor.getString(cursor.getColumnIndex(RNAME)));
			msg.setRecvPhoto(cursor.getString(cursor.getColumnIndex(RPHOTO)));
			msg.setRecvUType(cursor.getInt(cursor.getColumnIndex(RTYPE)));
			msg.setAllContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			msg.setMsgTime(cursor.getString(cursor.getColumnIndex(TIME)));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			msg.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
			msg.s_UpFilePath(cursor.getString(cursor.getColumnIndex(FilePath)));

			// 添加消息到集合中
			list.add(msg);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * 保存消息
	 * 
	 * @param bean
	 * @return 新记录的ID，失败为-1
	 */
	public static long insertMessage(MsgBean bean) {
		long id = -1;

		// 当前用户ID
		String uid = LocalCookie.getUserID();

		ContentValues values = new ContentValues();
		values.put(MSGID, uid);
		values.put(SID, bean.getStuID());
		values.put(SNAME, bean.getUserName());
		values.put(SPHOTO, bean.getUserPhoto());
		values.put(STYPE, bean.getUserType());

		values.put(RID, bean.getRecvID());
		values.put(RNAME, bean.getRecvName());
		values.put(RPHOTO, bean.getRecvPhoto());
		values.put(RTYPE, bean.getRecvUType());

		values.put(CONTENT, bean.getAllContent());
		values.put(TYPE, bean.getMsgType());
		values.put(TIME, bean.getMsgTime());
		values.put(STATUS, bean.getStatus());
		values.put(FilePath, bean.g_UpFilePath());

		try {
			// 聊天信息保存前，先删除同一会话中状态不为3的记录
			String sql = "delete from " + TABLE_NAME + " where " + MSGID + "='" + escapeSql(uid) + "' and ((" + SID + "='" + escapeSql(bean.getStuID()) + "' and " + RID + "='" + escapeSql(bean.getRecvID())
					+ "') or (" + RID + "='" + escapeSql(bean.getStuID()) + "' and " + SID + "='" + escapeSql(bean.getRecvID()) + "')) and " + STATUS + "<>3";
			dbhelper.execSQL(sql);
			id = dbhelper.insertL(TABLE_NAME, values);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 根据ID删除
	 * 
	 * @param cId
	 * @return
	 */
	public static boolean deleteById(long cId) {
		// A bound argument is used here, so no quote escaping is needed.
		return dbhelper.delete(TABLE_NAME, ID + "=?", new String[] { String.valueOf(cId) });
	}

	/**
	 * 根据ID更新
	 * 
	 * @param bean
	 * @return
	 */
	public static boolean updateMsg(MsgBean bean) {
		boolean updated = false;
		try {
			// Only content, time and status change. The row is matched by g_LocalId, which must
			// hold the _id, as queryAllFail sets it.
			ContentValues values = new ContentValues();
			values.put(CONTENT, bean.getAllContent());
			values.put(TIME, bean.getMsgTime());
			values.put(STATUS, bean.getStatus());
			updated = dbhelper.update(TABLE_NAME, values, ID + "=?", new String[] { String.valueOf(bean.g_LocalId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}
}
