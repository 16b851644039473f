/*
 * Holds one microblog post as a plain bean: ID, class, content, small image paths, reply and
 * praise counts, and praise and collect flags. It also holds creation time and place, and the
 * creator's ID, name, photo and user type. It has accessors only and no logic; WeiboReplyList
 * carries one of these alongside the post's replies.
 */
package cn.dorneza.all.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WeiboBean extends HttpStatus implements Serializable{
	
	/**
	 * Kept as a plain int, and its setter stores any value without a range check.
	 */
	private int MicroBlogType ;
	
	private String ID ;
	
	private String ClassID ;
	
	/**
	 * Stored as a String, unlike MicroBlogPraiseCount, so callers must parse it before doing
	 * arithmetic.
	 */
	private String ReplyCount ;
	
	private String Content ;

	/** 点赞人姓名 **/
	private String PraiseUserNames ;
	
	/** 创建时间 **/
	private String CreateTime ;
	
	/** 创建位置 **/
	private String CityName ;
	
	private boolean IsCollect ;

	/**
	 * A primitive flag, so it reads false until set, and it is exposed through getIsPraised.
	 */
	private boolean IsPraised ;

	private int MicroBlogPraiseCount ;
	
	public boolean getIsPraised() {
	    return IsPraised ;
    }

    public void setIsPraised(boolean isPraised) {
        IsPraised = isPraised ;
    }

    public int getMicroBlogPraiseCount() {
	    return MicroBlogPraiseCount ;
    }

    public void setMicroBlogPraiseCount(int microBlogPraiseCount) {
        MicroBlogPraiseCount = microBlogPraiseCount ;
    }

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public String getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String allContent) {
		Content = allContent;
	}

	public boolean getIsCollect() {
		return IsCollect;
	}

	public void setIsCollect(boolean isCollect) {
		IsCollect = isCollect;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}


	/**
	 * Returns the list reference exactly as setSmallImgPath stored it, or null if it was never
	 * set.
	 */
	public ArrayList<String> getSmallImgPath() {
		return SmallImgPath;
	}

	public void setSmallImgPath(ArrayList<String> imgPath) {
		SmallImgPath = imgPath;
	}

	private String ClassName ;
	
	private ArrayList<String> SmallImgPath ;


	private String CreatorId ;

	private String CreatorName ;

	private String CreatorHeadPhoto ;
	
	/**
	 * Defaults to 1, so a post whose data never sets the creator type still reports 1.
	 */
	private int CreatorUserType = 1 ;

	public String getCreatorId() {
		return CreatorId;
	}

	public void setCreatorId(String creatorId) {
		CreatorId = creatorId;
	}

	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}

	public String getCreatorHeadPhoto() {
		return CreatorHeadPhoto;
	}

	public void setCreatorHeadPhoto(String creatorHeadPhoto) {
		CreatorHeadPhoto = creatorHeadPhoto;
	}

	public int getCreatorUserType() {
		return CreatorUserType;
	}

	public void setCreatorUserType(int creatorUserType) {
		CreatorUserType = creatorUserType;
	}

	public int getMicroBlogType() {
		return MicroBlogType;
	}

	public void setMicroBlogType(int microBlogType) {
        MicroBlogType = microBlogType;
	}

	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getPraiseUserNames() {
		return PraiseUserNames;
	}
	public void setPraiseUserNames(String praiseUserNames) {
		PraiseUserNames = praiseUserNames;
	}
	
	 
}
