/*
 * Chat message model holding sender, receiver, content, type, conversation id, time and local
 * bookkeeping, on top of HttpStatus. getMsgTime prefers timestamp: when it is positive, the time
 * string is rebuilt from it through TimeUtil and written back into MsgTime, so a value stored by
 * setMsgTime only comes back when timestamp is zero or negative. The local id and upload path are
 * reached through g_ and s_ methods, and the g_ getters and the display fields carry
 * @JSONField(serialize = false).
 */
package cn.dorneza.all.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.io.Serializable;

public class MsgBean extends HttpStatus implements Serializable {

	private String msgId; // 消息id
	/**
	 * Starts at -1, so a message whose type was never set can be told apart from one whose type
	 * was set.
	 */
	private int msgtype = -1; // 消息类型
	private String allContent = ""; // 消息内容
	// 发送者信息
	private String stuID;
	private int userType;
	private String userName; // 当前用户姓名
	private String userPhoto; // 当前头像路径
	private String MsgTime; // 聊天时间

	private String convId;
	// 接收者信息
	private String recvID; // 接收者id
	private int recvUType; // 接收者身份
	private String recvName;
	private String recvPhoto; // 接受者头像
	private long timestamp;

	/**
	 * Stays -1 until s_LocalId assigns an id.
	 */
	private long localid = -1;
	private int status;
	private String path;

	/**
	 * Public field that callers read and write directly, with no accessor.
	 */
	public boolean isMucMsg = false;

	@JSONField(serialize = false)
	public long g_LocalId() {
		return localid;
	}

	public void s_LocalId(long id) {
		this.localid = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String id) {
		msgId = id;
	}

	public int getMsgType() {
		return msgtype;
	}

	public void setMsgType(int type) {
		msgtype = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAllContent() {
		return allContent;
	}

	public void setAllContent(String allContent) {
		this.allContent = allContent;
	}

	public String getStuID() {
		return stuID;
	}

	public void setStuID(String stuID) {
		this.stuID = stuID;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getMsgTime() {
		// Example: with timestamp 0 the stored MsgTime string is returned unchanged; with any
		// positive value it is overwritten by TimeUtil's output, called with an empty second
		// argument.
		if (timestamp > 0) {
			MsgTime = TimeUtil.TimestampToString(timestamp, "");
		}
		return MsgTime;
	}

	public void setMsgTime(String msgTime) {
		this.MsgTime = msgTime;
	}

	public String getRecvID() {
		return recvID;
	}

	public void setRecvID(String recvID) {
		this.recvID = recvID;
	}

	public int getRecvUType() {
		return recvUType;
	}

	public void setRecvUType(int recvType) {
		recvUType = recvType;
	}

	public String getRecvName() {
		return recvName;
	}

	public void setRecvName(String recvName) {
		this.recvName = recvName;
	}

	public String getRecvPhoto() {
		return recvPhoto;
	}

	public void setRecvPhoto(String recvPhoto) {
		this.recvPhoto = recvPhoto;
	}

	/**
	 * These public fields are excluded from fastjson output, so they never appear in JSON written
	 * from this object.
	 */
	@JSONField(serialize = false)
	public boolean isRepeat = false;
	@JSONField(serialize = false)
	public String MsgShowTime;

	@JSONField(serialize = false)
	public String g_UpFilePath() {
		return this.path;
	}

	public void s_UpFilePath(String path) {
		this.path = path;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getConvId() {
		return convId;
	}

	public void setConvId(String convId) {
		this.convId = convId;
	}

}
