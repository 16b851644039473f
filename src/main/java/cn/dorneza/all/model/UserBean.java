/*
 * Holds a signed-in user's profile on top of PersonBean: token, password, photo, linked parents
 * and students, taught classes and a permission bit mask. getOwnerClass filters the taught classes
 * once and caches the result. getDefaultStudent picks one child from StudentList using
 * LocalCookie's current user and class, then DefaultStuID. The hasPower methods test PublishPower
 * bit by bit. getOwnerClass goes through the overridable getTeachClass, so a subclass decides
 * which classes can count as owned.
 */
package cn.dorneza.all.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBean extends PersonBean implements Serializable{
	
	private String UserToken ;
	private String Pwd ;
	private String Signature ;
	private String ProfilePhoto ;
	private ArrayList<PersonBean> ParentList ;
	private ArrayList<StudentBean> StudentList ;

	private int PublishPower ;
	private ArrayList<String> PublishGrad ;
	private ArrayList<TeachClass> TeachClass;
	private String TeachName ;
	private String Description;
    private String DefaultStuID;
    private String DefaultClassID;

    private String LevelName ;

    /**
     * Null means not yet built; getOwnerClass fills it on the first call and then keeps returning
     * the same list, so a later setTeachClass does not change it.
     */
    private ArrayList<TeachClass> OwnerClass = null ;

    /** 获取 IsOwner 为 true 的班级，首次调用时生成并缓存 **/
    public List<TeachClass> getOwnerClass() {
        // An empty list is stored even when getTeachClass gives null or nothing, so the result is
        // never null and the scan runs only once.
        if(OwnerClass == null) {
            OwnerClass = new ArrayList<TeachClass>();
            // Calls the overridable getTeachClass rather than reading the field, so UserBean_New's
            // derived list is what gets filtered.
            List<TeachClass> lst = getTeachClass() ;
            if(lst != null && lst.size() > 0) {
                for(TeachClass cls : lst) {
                    // Null entries are skipped, and kept classes stay in their original order.
                    if(cls != null && cls.getIsOwner()) {
                        OwnerClass.add(cls) ;
                    }
                }
            }
        }
        return OwnerClass ;
    }
    public String getDefaultClassID() {
        return DefaultClassID;
    }
    public void setDefaultClassID(String defaultClassID) {
        DefaultClassID = defaultClassID;
    }
    public String getDefaultStuID() {
        return DefaultStuID;
    }
    public void setDefaultStuID(String defaultStuID) {
        DefaultStuID = defaultStuID;
    }
	public String getLevelName() {
		return LevelName;
	}
	public void setLevelName(String levelName) {
		LevelName = levelName;
	}
	public String getTeachName() {
		return TeachName;
	}
	public void setTeachName(String teachName) {
		TeachName = teachName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public List<TeachClass> getTeachClass() {
		return TeachClass;
	}
	public void setTeachClass(ArrayList<TeachClass> teachClass) {
		TeachClass = teachClass;
	}

    /**
     * Keeps fastjson from writing this derived value out as a property when the bean is
     * serialized.
     */
    @JSONField(serialize = false)
	public StudentBean getDefaultStudent() {
	    // Stays null when StudentList is null or empty. Example: students A in class 1 and B in
	    // class 2, and the cookie holds class 2 for this same user, so B is returned. With no
	    // class match a DefaultStuID match is used, and failing both, the first entry.
	    StudentBean bean = null ;
	    if(StudentList != null && StudentList.size() > 0) {
            if(getUserID().equals(LocalCookie.getUserID())){
                //如果是自己，切换班级要切换成班级的孩子
                String myClsId = LocalCookie.getClassId();
                // An empty stored class ID skips the class match and falls through to
                // DefaultStuID.
                if(!StringUtil.isEmpty(myClsId)){
                    for(StudentBean stu : StudentList) {
                        if(stu != null && myClsId.equals(stu.getClassID())) {
                            bean = stu ;
                            break ;
                        }
                    }
                }
            }
            if(bean == null){
                String stuID = getDefaultStuID() ;
                // With no DefaultStuID set, the first student is returned at once, provided that
                // entry is not null.
                if(StringUtil.isEmpty(stuID) && StudentList.get(0) != null) {
                    return StudentList.get(0) ;
                }
                for(StudentBean sb : StudentList) {
                    if(sb == null) {
                        continue ;
                    }
                    if(stuID.equals(sb.getUserID())) {
                        bean = sb ;
                        break ;
                    }
                }
            }
            // Last fallback is the first entry, which may itself be null.
            if(bean == null) {
                bean = StudentList.get(0) ;
            }
	    }
		
		return bean;
	}
	
	
	public ArrayList<PersonBean> getParentList() {
		return ParentList;
	}

	public void setParentList(ArrayList<PersonBean> parentList) {
		ParentList = parentList;
	}

	public ArrayList<StudentBean> getStudentList() {
		return StudentList;
	}
	
	public void setStudentList(ArrayList<StudentBean> studentList) {
		StudentList = studentList;
	}

	public String getUserToken() {
		return UserToken;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	public String getPwd() {
		return Pwd;
	}

    public void setPwd(String pwd) {
		Pwd = pwd ;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}
	
	public String getProfilePhoto() {
		return ProfilePhoto;
	}

	public String getProfilePhoto_Big() {
		// Every "/s_" in the path becomes "/b_", so ".../s_1.jpg" yields ".../b_1.jpg". When
		// StringUtil.isEmpty reports the path empty, an empty string comes back instead.
		return !StringUtil.isEmpty(ProfilePhoto) ? ProfilePhoto.replace("/s_","/b_") : "";
	}

	public void setProfilePhoto(String profilePhoto) {
		ProfilePhoto = profilePhoto;
	}

	public int getPublishPower() {
		return PublishPower;
	}

	public void setPublishPower(int publishPower) {
		PublishPower = publishPower;
	}

	/** 是否包含单个权限 **/
	public boolean hasPower(EnumPower p) {
		// Treats PublishPower as a bit mask. With PublishPower 6 (binary 110), a power of 2 gives
		// 6 & 2 = 2 and passes, while a power of 1 gives 0 and fails. A null permission or one
		// whose power is 0 or less fails.
		if(p != null && p.getPower() > 0 &&
				(PublishPower & p.getPower()) == p.getPower()) {
			return true ;
		}
		return false ;
	}
	/** 是否包含多个权限的其一 **/
	public boolean hasOnePower(EnumPower... powers) {
		// Stops at the first permission hasPower accepts; with no arguments the loop never runs
		// and the result is false.
		for(EnumPower p : powers) {
			if(hasPower(p)) {
				return true ;
			}
		}
		return false ;
	}
	/** 是否包含多个全部权限 **/
	public boolean hasAllPower(EnumPower... powers) {
		// ORs every requested bit into one mask and tests them together: powers 1 and 4 form 5, so
		// PublishPower 7 passes while 6 fails. With no arguments the mask is 0 and the result is
		// true.
		long powAdd = 0l ;
		for(EnumPower p : powers) {
			powAdd |= p.getPower() ;
		}
		return (PublishPower & powAdd) == powAdd ;
	}

	public ArrayList<String> getPublishGrad() {
		return PublishGrad;
	}

	public void setPublishGrad(ArrayList<String> publishGrad) {
		PublishGrad = publishGrad;
	}
}
