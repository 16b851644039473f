/*
 * Describes one news or notice category: its name, code, id, image, display mode, flag, type,
 * parent name, latest item preview, and sign and audit counts, on top of HttpStatus. IsRead is a
 * public field that defaults to 0 and has no accessor, while every other field goes through a
 * getter and setter.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class NewsTypeBean extends HttpStatus implements Serializable {

	private String ImgPath;
	private String NewsTypeName;
	private String NewsTypeCode;
	private int ShowMode;
	private int NewsTypeFlag;
	private String LastNewsContent;
	/**
	 * Kept as a string; no parsing or format check happens here.
	 */
	private String LastNewsPublishTime;
	/**
	 * Read and written directly by callers; it is the only field here with a non-zero-or-null
	 * starting value set explicitly.
	 */
	public int IsRead = 0;
	private int SignCount;
	private String NewTitle;
	private String ParentName;
	private int AuditCount;
	private String NewsTypeId;
	/**
	 * Separate from ShowMode and NewsTypeFlag; each of the three int codes is set on its own.
	 */
	private int type;

	/**
	 * Counts are plain ints with no bounds enforced here.
	 */
	public int getSignCount() {
		return SignCount;
	}

	public void setSignCount(int signCount) {
		SignCount = signCount;
	}

	public int getAuditCount() {
		return AuditCount;
	}

	public void setAuditCount(int auditCount) {
		AuditCount = auditCount;
	}

	public String getImgPath() {
		return ImgPath;
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}

	public String getLastNewsContent() {
		return LastNewsContent;
	}

	public void setLastNewsContent(String lastNewsContent) {
		LastNewsContent = lastNewsContent;
	}

	public String getLastNewsPublishTime() {
		return LastNewsPublishTime;
	}

	public void setLastNewsPublishTime(String lastNewsPublishTime) {
		LastNewsPublishTime = lastNewsPublishTime;
	}

	public String getNewsTypeName() {
		return NewsTypeName;
	}

	public void setNewsTypeName(String newsTypeName) {
		NewsTypeName = newsTypeName;
	}

	public String getNewsTypeCode() {
		return NewsTypeCode;
	}

	public void setNewsTypeCode(String newsTypeCode) {
		NewsTypeCode = newsTypeCode;
	}

	public int getShowMode() {
		return ShowMode;
	}

	public void setShowMode(int showMode) {
		ShowMode = showMode;
	}

	public String getNewTitle() {
		return NewTitle;
	}

	public void setNewTitle(String newTitle) {
		NewTitle = newTitle;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getParentName() {
		return ParentName;
	}

	public void setParentName(String parentName) {
		ParentName = parentName;
	}

	public int getNewsTypeFlag() {
		return NewsTypeFlag;
	}

	public void setNewsTypeFlag(int newsTypeFlag) {
		NewsTypeFlag = newsTypeFlag;
	}

	public String getNewsTypeId() {
		return NewsTypeId;
	}

	public void setNewsTypeId(String newsTypeId) {
		NewsTypeId = newsTypeId;
	}

}
