package com.garsalix.edu.kindergartenv2.data;

import android.database.Cursor;

import cn.dorneza.all.model.AppMsgBean;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.NewsTypeBean;
import cn.dorneza.all.model.NoticeBean;
import cn.dorneza.all.model.WeiboBean;

import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppMsgDB extends DBDAOImpl<AppMsgBean, String> {
	private static AppMsgDB mInstance;

	/**
	 * Created lazily on first call, without locking. Each call takes the user now logged in.
	 */
	public static AppMsgDB getInstance() {
		if (mInstance == null) {
			mInstance = new AppMsgDB();
		}
		mInstance.mUserID = LocalCookie.getUserID();
		return mInstance;
	}

	private static Long mLastEndTime_Dingyue;
	private static Long mLastEndTime_Weibo;
	private static Long mLastEndTime_Notice;
	private static Long mLastEndTime_ChatMsg;

	private List<AppMsgBean> noReadList = null;
	/**
	 * Read again by every getInstance call; every statement is scoped to this user ID.
	 */
	private String mUserID = LocalCookie.getUserID();

	private AppMsgDB() {

	}

	public static String getTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("table_AppMsg").append("(");
		sql.append("PKID").append(" integer primary key autoincrement,");
		sql.append("UserID").append(" varchar(50),");
		sql.append("KeyID").append(" varchar(50),");// 消息对应的键值
		sql.append("CreateTime").append(" varchar(20),");// 更新时间
		// CreateTimeL holds epoch milliseconds and is what every time comparison uses. CreateTime
		// is only the text form.
		sql.append("CreateTimeL").append(" timestamp,");// 更新时间，对应createtime
		sql.append("HashCode").append(" integer,");// 消息分类
		sql.append("IsRead").append(" smallint");// 消息是否已读取
		sql.append(")");
		return sql.toString();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a '...' literal, for example a'b becomes
		// a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The clause is appended to the end, so the input must end inside its where clause: "select *
	 * from table_AppMsg where KeyID='k'" becomes "... KeyID='k' and UserID='u' and CreateTimeL>"
	 * followed by getBeginTime().
	 */
	private String getCaseStr(String sqlStr) {
		String caseStr = "%1$s and UserID='%2$s'";
		// A statement that already contains CreateTimeL (updateByKeyID, getNoReadByCode) gets only
		// the user filter. Any other statement also gets the three-day window, so getRecordByKeyID
		// and updateReadByKeyID never see rows older than three days.
		if (sqlStr.indexOf("CreateTimeL") > 0) {
			sqlStr = String.format(caseStr, sqlStr, escapeSql(mUserID));
		} else {
			long beginTime = getBeginTime();
			caseStr += " and CreateTimeL>%3$s";
			sqlStr = String.format(caseStr, sqlStr, escapeSql(mUserID), beginTime);// 新增判断建立时间
		}
		return sqlStr;
	}

	// 起始时间：当前时间往前3天
	private long getBeginTime() {
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(new Date());
		todayCalendar.add(Calendar.DAY_OF_MONTH, -3);// 减去3天
		return todayCalendar.getTimeInMillis();
	}

	/**
	 * 新增消息 微博
	 * 
	 * @param hashCode
	 * @param datalist
	 * @return 新增数
	 */
	public int InsertWeibo(int hashCode, List<WeiboBean> datalist) {
		// The watermark persists in LocalCookie across runs. On first use it starts three days
		// back, so only newer items count.
		mLastEndTime_Weibo = LocalCookie.getObject("LastEndTime_Weibo", null);
		if (mLastEndTime_Weibo == null) {
			mLastEndTime_Weibo = getBeginTime();
			LocalCookie.saveObject(mLastEndTime_Weibo, "LastEndTime_Weibo");
		}

		// Weibo items are only counted; nothing is written to the table.
		int icount = 0;
		if (datalist == null || datalist.size() <= 0)
			return icount;

		long tempMaxTime = 0;
		for (WeiboBean bean : datalist) {
			String createTime = bean.getCreateTime();
			if (StringUtil.isEmpty(createTime))
				continue;

			Date dt = TimeUtil.parseDate(createTime);
			if (dt == null)
				continue;

			// The break treats datalist as ordered newest first. The first dated item at or before
			// the watermark ends the scan, and older items after it are never counted.
			if (dt.getTime() <= mLastEndTime_Weibo)
				break;

			if (dt.getTime() > tempMaxTime)
				tempMaxTime = dt.getTime();
			icount++;
		}
		// The watermark only moves forward. tempMaxTime stays 0 when nothing newer was seen.
		if (tempMaxTime > mLastEndTime_Weibo) {
			mLastEndTime_Weibo = tempMaxTime;
			LocalCookie.saveObject(mLastEndTime_Weibo, "LastEndTime_Weibo");
		}

		return icount;
	}

	/**
	 * 新增消息 通知
	 * 
	 * @param hashCode
	 * @param datalist
	 * @return 新增数
	 */
	public int InsertNotice(int hashCode, List<NoticeBean> datalist) {
		mLastEndTime_Notice = LocalCookie.getObject("LastEndTime_Notice", null);
		if (mLastEndTime_Notice == null) {
			mLastEndTime_Notice = getBeginTime();
			LocalCookie.saveObject(mLastEndTime_Notice, "LastEndTime_Notice");
		}

		// 查询阅读状态初始数据
		clearList();

		int icount = 0;
		if (datalist == null || datalist.size() <= 0)
			return icount;

		long tempMaxTime = 0;
		long beginTime = getBeginTime();
		long endTime = 0;
		// The last item is taken as the oldest. Its time becomes the lower bound of the
		// read-status window, and the first valid item's time becomes the upper bound. If it is
		// null or its time does not parse, the window starts three days back.
		NoticeBean nb = datalist.get(datalist.size() - 1);
		for (int i = 0; i < datalist.size(); i++) {
			NoticeBean bean = datalist.get(i);
			if (bean == null)
				continue;
			String createTime = bean.getCreateTime();
			String KeyID = bean.getID();
			if (StringUtil.isEmpty(createTime) || StringUtil.isEmpty(KeyID))
				continue;

			Date dt = TimeUtil.parseDate(createTime);
			if (dt == null)
				continue;

			if (endTime == 0) {
				endTime = dt.getTime();

				if (nb != null && !StringUtil.isEmpty(nb.getCreateTime())) {
					Date dtTemp = TimeUtil.parseDate(nb.getCreateTime());
					if (dtTemp != null)
						beginTime = dtTemp.getTime();
				}
			}
			// Read status is looked up before the watermark check, so already-seen items keep
			// their stored state. Newer items are reset to unread below when InsertOne succeeds.
			bean.IsRead = getReadStatus(hashCode, beginTime, endTime, KeyID);

			if (dt.getTime() <= mLastEndTime_Notice)
				continue;

			if (dt.getTime() > tempMaxTime)
				tempMaxTime = dt.getTime();
			// InsertOne returns true both when it inserts and when it updates an existing row. A
			// swallowed database error returns false and leaves the item uncounted.
			if (InsertOne(hashCode, dt.getTime(), createTime, KeyID)) {
				bean.IsRead = 0;
				icount++;
			}
		}
		if (tempMaxTime > mLastEndTime_Notice) {
			mLastEndTime_Notice = tempMaxTime;
			LocalCookie.saveObject(mLastEndTime_Notice, "LastEndTime_Notice");
		}

		return icount;
	}

	/**
	 * 新增消息 订阅
	 * 
	 * @param hashCode
	 * @param datalist
	 * @return 新增数
	 */
	public int InsertDingyue(int hashCode, List<NewsTypeBean> datalist) {
		// LastEndTime
		mLastEndTime_Dingyue = LocalCookie.getObject("LastEndTime_Dingyue", null);
		if (mLastEndTime_Dingyue == null) {
			mLastEndTime_Dingyue = getBeginTime();
			LocalCookie.saveObject(mLastEndTime_Dingyue, "LastEndTime_Dingyue");
		}

		// 查询阅读状态初始数据
		clearList();

		int icount = 0;
		if (datalist == null || datalist.size() <= 0)
			return icount;

		long tempMaxTime = 0;
		long beginTime = getBeginTime();
		long endTime = 0;
		NewsTypeBean n = datalist.get(datalist.size() - 1);
		for (int i = 0; i < datalist.size(); i++) {
			NewsTypeBean bean = datalist.get(i);
			String createTime = bean.getLastNewsPublishTime();
			String KeyID = bean.getNewsTypeCode();
			if (StringUtil.isEmpty(createTime) || StringUtil.isEmpty(KeyID))
				continue;

			Date dt = TimeUtil.parseDate(createTime);
			if (dt == null)
				continue;
			if (endTime == 0) {
				endTime = dt.getTime();

				if (n != null && !StringUtil.isEmpty(n.getLastNewsPublishTime())) {
					Date dtTemp = TimeUtil.parseDate(n.getLastNewsPublishTime());
					if (dtTemp != null)
						beginTime = dtTemp.getTime();
				}
			}
			bean.IsRead = getReadStatus(hashCode, beginTime, endTime, KeyID);

			if (dt.getTime() <= mLastEndTime_Dingyue)
				continue;

			if (dt.getTime() > tempMaxTime)
				tempMaxTime = dt.getTime();
			if (InsertOne(hashCode, dt.getTime(), createTime, KeyID)) {
				bean.IsRead = 0;
				icount++;
			}
		}
		if (tempMaxTime > mLastEndTime_Dingyue) {
			mLastEndTime_Dingyue = tempMaxTime;
			LocalCookie.saveObject(mLastEndTime_Dingyue, "LastEndTime_Dingyue");
		}

		return icount;
	}

	/**
	 * 新增消息 聊天
	 * 
	 * @param hashCode
	 * @param datalist
	 * @return 新增数
	 */
	public int InsertChatMsg(int hashCode, List<MsgBean> datalist) {
		// LastEndTime
		mLastEndTime_ChatMsg = LocalCookie.getObject("LastEndTime_ChatMsg", null);
		if (mLastEndTime_ChatMsg == null) {
			mLastEndTime_ChatMsg = getBeginTime();
			LocalCookie.saveObject(mLastEndTime_ChatMsg, "LastEndTime_ChatMsg");
		}

		// 查询阅读状态初始数据
		clearList();

		int icount = 0;
		if (datalist == null || datalist.size() <= 0)
			return icount;

		long tempMaxTime = 0;
		long beginTime = getBeginTime();
		long endTime = 0;
		MsgBean n = datalist.get(datalist.size() - 1);
		for (int i = 0; i < datalist.size(); i++) {
			MsgBean bean = datalist.get(i);
			long createTime = bean.getTimestamp();

			// 发送方是当前用户，直接让其设置为已读
			if (mUserID.equals(bean.getStuID())) {
				bean.setStatus(1);
				if (createTime > tempMaxTime)
					tempMaxTime = createTime;
				continue;
			}

			String KeyID = bean.getConvId();
			if (createTime <= 0 || StringUtil.isEmpty(KeyID))
				continue;

			if (endTime == 0) {
				endTime = createTime;

				if (n != null && n.getTimestamp() > 0)
					beginTime = n.getTimestamp();
			}
			int status = getReadStatus(hashCode, beginTime, endTime, KeyID);
			bean.setStatus(status);

			// The timestamp is compared directly with the millisecond watermark, so getTimestamp
			// must be in epoch milliseconds.
			if (createTime <= mLastEndTime_ChatMsg)
				continue;

			if (createTime > tempMaxTime)
				tempMaxTime = createTime;
			if (InsertOne(hashCode, createTime, TimeUtil.TimestampToString(createTime, "yyyy-MM-dd HH:mm:ss"), KeyID)) {
				bean.setStatus(0);
				icount++;
			}
		}
		if (tempMaxTime > mLastEndTime_ChatMsg) {
			mLastEndTime_ChatMsg = tempMaxTime;
			LocalCookie.saveObject(mLastEndTime_ChatMsg, "LastEndTime_ChatMsg");
		}

		return icount;
	}

	private void clearList() {
		if (noReadList != null) {
			noReadList.clear();
			noReadList = null;
		}
	}

	private int getReadStatus(int hashCode, Long beginTimeL, Long endTimeL, String KeyID) {
		int s = 1;
		// The unread list loads once per batch, on the first call. Later calls reuse it and their
		// time arguments are ignored until clearList runs. An item with no matching unread row
		// counts as read (1).
		if (noReadList == null)
			noReadList = getNoReadByCode(hashCode, beginTimeL, endTimeL);
		if (noReadList == null || noReadList.size() <= 0)
			return s;

		for (AppMsgBean bean : noReadList) {
			if (bean == null)
				continue;
			if (bean.KeyID.equals(KeyID)) {
				s = bean.IsRead;
				break;
			}
		}
		return s;
	}

	private void updateByKeyID(int hashCode, Long createTimeL, String createTime, String KeyID) {
		String sqlStr = "update %1$s set IsRead=0,CreateTimeL=%4$s,createTime='%5$s'"
				+ " where KeyID='%2$s' and HashCode=%3$s";
		sqlStr = String.format(sqlStr, tableName, escapeSql(KeyID), hashCode, createTimeL, escapeSql(createTime));
		sqlStr = getCaseStr(sqlStr);
		try {
			execSql(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A row with the same KeyID and HashCode, within this user and the three-day window, is
	 * overwritten by reusing its PKID. Otherwise a new row is saved.
	 */
	public boolean SaveOneEntity(AppMsgBean entity) {
		boolean saved = false;
		Cursor c = null;
		try {
			c = getRecordByKeyID(entity.KeyID, entity.HashCode);
			if (c != null && c.moveToFirst()) {
				entity.PKID = c.getLong(0);
				update(entity);
				saved = true;
			} else {
				saved = save(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return saved;
	}

	private boolean InsertOne(int hashCode, Long createTimeL, String createTime, String KeyID) {
		boolean saved = false;
		Cursor c = null;
		try {
			// 查询是否存在
			c = getRecordByKeyID(KeyID, hashCode);
			if (c != null && c.moveToFirst()) {
				// 更新
				updateByKeyID(hashCode, createTimeL, createTime, KeyID);
				saved = true;
			} else {
				// 新增
				AppMsgBean entity = new AppMsgBean();
				entity.KeyID = KeyID;
				entity.UserID = mUserID;
				entity.HashCode = hashCode;
				entity.CreateTime = createTime;
				entity.CreateTimeL = createTimeL;

				entity.IsRead = 0;
				saved = save(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return saved;
	}

	private Cursor getRecordByKeyID(String KeyID, int hashCode) {
		Cursor cursor = null;
		String sqlStr = "select * from %1$s where KeyID='%2$s' and HashCode=%3$s";
		sqlStr = String.format(sqlStr, tableName, escapeSql(KeyID), hashCode);
		sqlStr = getCaseStr(sqlStr);
		try {
			cursor = findRecord(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 根据HashCode查询未读数据
	private List<AppMsgBean> getNoReadByCode(int hashCode, long beginTimeL, long endTimeL) {
		List<AppMsgBean> list = null;
		try {
			// 先删除开始时间以前的数据
			String sqlStr = "delete from %1$s where HashCode=%2$s and (CreateTimeL<%3$s)";
			sqlStr = String.format(sqlStr, tableName, hashCode, beginTimeL);
			sqlStr = getCaseStr(sqlStr);
			execSql(sqlStr);

			sqlStr = "select * from %1$s where IsRead=0 and HashCode=%2$s and (CreateTimeL>=%3$s and CreateTimeL<=%4$s)";
			sqlStr = String.format(sqlStr, tableName, hashCode, beginTimeL, endTimeL);
			sqlStr = getCaseStr(sqlStr);
			list = find(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 设置某条资讯为已读
	 */
	public void updateReadByKeyID(String KeyID, int hashCode) {
		// Only unread rows flip to read, and getCaseStr limits this to rows from the last three
		// days.
		String sqlStr = "update %1$s set IsRead=1 where IsRead=0 and KeyID='%2$s' and HashCode=%3$s";
		sqlStr = String.format(sqlStr, tableName, escapeSql(KeyID), hashCode);
		sqlStr = getCaseStr(sqlStr);
		try {
			execSql(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
