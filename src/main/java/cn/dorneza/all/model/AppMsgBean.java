/*
 * Plain serializable record whose public fields callers read and write directly; it has no
 * behaviour.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class AppMsgBean implements Serializable {
	public String KeyID;
	public long PKID;
	public String UserID;
	public String CreateTime;
	public long CreateTimeL;
	public int IsRead;
	public int HashCode;
}
