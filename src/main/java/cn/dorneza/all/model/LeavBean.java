/*
 * Describes one leave request: its reason and type, the applicant's name and photo, the request
 * time and day count, and the sign-off and audit states with their descriptions. It also carries
 * the inherited HttpStatus result fields. It only stores values; the integer status codes are not
 * interpreted in this class.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class LeavBean extends HttpStatus implements Serializable {

	/**
	 * No field is given a default here, so strings start null and numbers start at zero until a
	 * setter runs.
	 */
	private String ID;// 假条id
	private String Reason;// 假条描述
	private String CreatorName;// 申请人
	private String CreateTime;// 申请时间
	/**
	 * Kept as a raw int; the meaning of each value is decided outside this class.
	 */
	private int SignStatus;// 签收状态
	private String SignDescription;// 签收描述
	private int AuditStatus;// 审核状态
	private String AuditDescription;// 审核描述
	/**
	 * A float, so a fractional day count such as 0.5 can be held.
	 */
	private float DayCount;// 请假天数
	private int DaiNumber;// 待签收人数
	private int TiaoNumber;// 代签收人数
	private String HeadImgPath;//申请人头像

	private String ReasonType; // 请假类型

	public String getReasonType() {
		return ReasonType;
	}

	public void setReasonType(String reasonType) {
		ReasonType = reasonType;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getSignStatus() {
		return SignStatus;
	}

	public void setSignStatus(int signStatus) {
		SignStatus = signStatus;
	}

	public String getSignDescription() {
		return SignDescription;
	}

	public void setSignDescription(String signDescription) {
		SignDescription = signDescription;
	}

	public int getAuditStatus() {
		return AuditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		AuditStatus = auditStatus;
	}

	public String getAuditDescription() {
		return AuditDescription;
	}

	public void setAuditDescription(String auditDescription) {
		AuditDescription = auditDescription;
	}

	public float getDayCount() {
		return DayCount;
	}

	public void setDayCount(float dayCount) {
		DayCount = dayCount;
	}

	public int getDaiNumber() {
		return DaiNumber;
	}

	public void setDaiNumber(int daiNumber) {
		DaiNumber = daiNumber;
	}

	public int getTiaoNumber() {
		return TiaoNumber;
	}

	public void setTiaoNumber(int tiaoNumber) {
		TiaoNumber = tiaoNumber;
	}

	public String getHeadImgPath() {
		return HeadImgPath;
	}

	public void setHeadImgPath(String headImgPath) {
		HeadImgPath = headImgPath;
	}
}
