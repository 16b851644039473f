/*
 * Holds a class roster on top of the inherited HttpStatus result fields: a teacher count with a
 * list of UserBean_New and a student count with a list of PersonBean. Nothing here keeps either
 * count equal to its list's size.
 */
package cn.dorneza.all.model;

import java.util.ArrayList;

/**
 * @function : 班级成员列表实体
 */
public class ClassMemberList extends HttpStatus {
	private int TeacherCount;
	/**
	 * Starts as an empty list, so a fresh object returns an empty list rather than null unless a
	 * setter later stores null.
	 */
	private ArrayList<UserBean_New> TeacherList = new ArrayList<UserBean_New>();
	private int StudentCount;
	private ArrayList<PersonBean> StudentList = new ArrayList<PersonBean>();

	public int getTeacherCount() {
		return TeacherCount;
	}

	public void setTeacherCount(int teacherCount) {
		TeacherCount = teacherCount;
	}

	public ArrayList<UserBean_New> getTeacherList() {
		return TeacherList;
	}

	public void setTeacherList(ArrayList<UserBean_New> teacherList) {
		TeacherList = teacherList;
	}

	public int getStudentCount() {
		return StudentCount;
	}

	public void setStudentCount(int studentCount) {
		StudentCount = studentCount;
	}

	public ArrayList<PersonBean> getStudentList() {
		return StudentList;
	}

	public void setStudentList(ArrayList<PersonBean> studentList) {
		StudentList = studentList;
	}
}
