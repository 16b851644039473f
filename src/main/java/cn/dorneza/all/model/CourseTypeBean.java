/*
 * Pairs a course type's display name and code with the inherited HttpStatus result fields. It is
 * Serializable, so it can be passed whole between components.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class CourseTypeBean extends HttpStatus implements Serializable {
	private String CourseTypeName;
	private String CourseTypeCode;

	public String getCourseTypeName() {
		return CourseTypeName;
	}

	public void setCourseTypeName(String courseName) {
		CourseTypeName = courseName;
	}

	public String getCourseTypeCode() {
		return CourseTypeCode;
	}

	public void setCourseTypeCode(String courseCode) {
		CourseTypeCode = courseCode;
	}

}
