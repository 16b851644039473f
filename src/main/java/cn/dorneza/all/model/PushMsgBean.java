/*
 * Push payload carrying the sender's id and name, a message type and text, an optional nested
 * MsgBean and a tag, on top of HttpStatus. It keeps two type fields, msgType and mt, which are set
 * independently. p, u and mt are stored as given without interpretation.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class PushMsgBean extends HttpStatus implements Serializable {
	private String p;
	private String userId;
	private String userName;
	/**
	 * Stays null unless setMsgEntity runs; its fields are not copied into allContent or msgType
	 * here.
	 */
	private MsgBean msgEntity;
	private int msgType;
	private String allContent;
	private String u;
	private String tag;
	private int mt;
	public String getP() {
		return p;
	}

	public void setP(String objectId) {
		this.p = objectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAllContent() {
		return allContent;
	}

	public void setAllContent(String allContent) {
		this.allContent = allContent;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMt() {
		return mt;
	}

	public void setMt(int _mt) {
		this.mt = _mt;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public MsgBean getMsgEntity() {
		return msgEntity;
	}

	public void setMsgEntity(MsgBean msgEntity) {
		this.msgEntity = msgEntity;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
