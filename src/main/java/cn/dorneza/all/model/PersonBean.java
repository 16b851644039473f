/*
 * Holds one user's profile: ids, display name, a numeric user type, a login name, two photo paths,
 * birthday text, a numeric sex code, age and class name. Codes and dates are kept as raw ints and
 * strings; no field is checked or converted.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * A person as the server sends it. The inherited Message carries the chat conversation id.
 */
public class PersonBean extends HttpStatus implements Serializable {

    private String UserID;
    private String UserName;
    /** 1 老师, 2 家长, 4 学生 **/
    private int UserType;
    /** 手机号 **/
    private String LoginName;
    private String SmallPhotoPath;
    private String BigPhotoPath;
    /** yyyy-MM-dd **/
    private String Birthday;
    /** 0 未设置, 1 男, 2 女 **/
    private int Sex;
    /**
     * Stored on its own: nothing here derives it from Birthday, so the two can disagree.
     */
    private int Age;
    private String ClassName;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Returns the raw code; any value outside the documented set passes through unchecked.
     */
    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getSmallPhotoPath() {
        return SmallPhotoPath;
    }

    public void setSmallPhotoPath(String smallPhotoPath) {
        SmallPhotoPath = smallPhotoPath;
    }

    public String getBigPhotoPath() {
        return BigPhotoPath;
    }

    public void setBigPhotoPath(String bigPhotoPath) {
        BigPhotoPath = bigPhotoPath;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * An int that has never been set reads 0, which is the documented not-set code.
     */
    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }
}
