/*
 * One receipt entry, holding the student's name, image path and creation time as strings stored
 * without checks. It is the element type of NoticeReceiptList.
 */
package cn.dorneza.all.model;

public class NoticeReceiptBean extends HttpStatus {
	private String StudentImgPath;
	private String CreateTime;
	private String StudentName;
	public String getStudentImgPath() {
		return StudentImgPath;
	}
	public void setStudentImgPath(String studentHeadPhoto) {
		StudentImgPath = studentHeadPhoto;
	}
	public String getStudentName() {
		return StudentName;
	}
	public void setStudentName(String studentName) {
		StudentName = studentName;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
}
