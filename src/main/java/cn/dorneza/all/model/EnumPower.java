/*
 * Lists permission kinds, each tied to a distinct single-bit long value and a Chinese display
 * name. Because every value is a different power of two, several can be combined with bitwise OR
 * into one mask and tested with AND.
 */
package cn.dorneza.all.model;

/**
 * @function : 权限枚举
 */
public enum EnumPower {
	ClassWeibo(0x01L, "班级微博"),
	GradWeibo(0x02L, "年级微博"),
	SchoolWeibo(0x04L, "全校微博"),
	ClassNotice(0x08L, "班级广播"),
	GradNotice(0x10L, "年级广播"),
	SchoolNotice(0x20L, "全校广播"),
	TeacherNotice(0x40L, "全校教师广播"),
	GroupNotice(0x80L, "分组广播");

    long powerNum;
    String strName;

    EnumPower(long nCode,String name) {
    	powerNum = nCode;
    	strName = name;
    }
    public long getPower(){
    	return powerNum;
    }
    public String getName(){
    	return strName;
    }
    @Override
    public String toString(){
        // Gives the name followed by the code in brackets in decimal: ClassNotice's 0x08 prints as
        // [8] and GroupNotice's 0x80 as [128].
        return String.valueOf(strName + "["+ powerNum +"]");
    }
}
