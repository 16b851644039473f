/*
 * Extends PersonBean with a class id and a list of parent ids. ParentID starts as an empty list,
 * but setParentID may replace it, even with null.
 */
package cn.dorneza.all.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentBean extends PersonBean implements Serializable {
	private String ClassID;
	private ArrayList<String> ParentID = new ArrayList<String>();

	public ArrayList<String> getParentID() {
		return ParentID;
	}

	public void setParentID(ArrayList<String> parentID) {
		ParentID = parentID;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}
}
