/*
 * Extends UserBean with group and subscription lists and changes where the taught-class list comes
 * from. For users whose type is not Constants.USER_TEACHER, getTeachClass builds the list from the
 * student list on first call, with each entry marked as owned. Otherwise it returns what
 * setTeachClass stored.
 */
package cn.dorneza.all.model;

import com.garsalix.edu.kindergartenv2.comm.Constants;

import java.util.ArrayList;
import java.util.List;

public class UserBean_New extends UserBean {

    public UserBean_New() {
    }

    /**
     * Hides the parent's field of the same name, so the parent's getTeachClass and setTeachClass
     * storage is bypassed.
     */
    private List<TeachClass> TeachClass ;

    @Override
    public void setTeachClass(ArrayList<TeachClass> teachClass) {
        TeachClass = teachClass ;
    }

    @Override
    public List<TeachClass> getTeachClass() {
        // StudentClass works as a built-once marker: once non-null the list is not rebuilt. If
        // getStudentList is null it stays null, and the stored value is returned.
        if(Constants.USER_TEACHER != getUserType() && StudentClass == null) {
            List<StudentBean> stuLst = getStudentList() ;
            if(stuLst != null) {
                StudentClass = new ArrayList<TeachClass>() ;
                for(StudentBean c : stuLst) {
                    if(c == null) {
                        continue ;
                    }
                    TeachClass cls = new TeachClass() ;
                    cls.setClassID(c.getClassID());
                    cls.setClassName(c.getClassName());
                    cls.setIsOwner(true);
                    StudentClass.add(cls) ;
                }

                TeachClass = StudentClass ;
            }
        }
        return TeachClass;
    }

    /** 群权限 **/
    private List<TeachClass> PubGroup ;
    /** 学生班级 **/
    private List<TeachClass> StudentClass ;

    /** 订阅权限 **/
    private List<String> Subscribes ;
    public List<String> getSubscribes() {
        return Subscribes;
    }
    public void setSubscribes(List<String> subscribes) {
        this.Subscribes = subscribes;
    }

    public List<TeachClass> getPubGroup() {
        return PubGroup;
    }
    public void setPubGroup(List<TeachClass> pubGroup) {
        this.PubGroup = pubGroup;
    }
}
