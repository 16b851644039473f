/*
 * Holds one class as a plain bean with accessors: its ID, name and grade, plus the IsBZR and
 * IsOwner flags. UserBean.getOwnerClass keeps only entries whose IsOwner is true, and UserBean_New
 * builds entries with it set true.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class TeachClass extends HttpStatus implements Serializable {

	private String ClassID;
	private String ClassName;
	private String Grad;
	private boolean IsBZR;
	/**
	 * Public and read or written directly; unlike the other fields it has no accessor pair.
	 */
	public boolean onChecked;

	public boolean isIsBZR() {
		return IsBZR;
	}

	public void setIsBZR(boolean isBZR) {
		IsBZR = isBZR;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public String getGrad() {
		return Grad;
	}

	public void setGrad(String grad) {
		Grad = grad;
	}

    private boolean IsOwner ;

    public boolean getIsOwner() {
        return IsOwner;
    }
    public void setIsOwner(boolean isOwener) {
        IsOwner = isOwener;
    }
	
}
