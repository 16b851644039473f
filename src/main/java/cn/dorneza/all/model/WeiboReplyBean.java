/*
 * Holds one reply to a post: its ID, content, class name, the replier's ID, name, photo and user
 * type, and its creation time. It also holds a nested list of shorter replies as WeiboReplySubBean
 * entries. It has plain accessors only; WeiboReplyList holds a list of these.
 */
package cn.dorneza.all.model;

import java.util.ArrayList;

public class WeiboReplyBean extends HttpStatus {

    private String ReplyId;
    /**
     * 回复内容
     */
    private String Content;

    /**
     * 班级名称
     */
    private String ClassName;

    /**
     * 回复人ID
     */
    private String ReplyerId;

    /**
     * 回复人名字
     */
    private String ReplyerName;

    /**
     * 回复人头像URL地址
     */
    private String ReplyerHeadPhoto;

    /**
     * 回复人用户类型
     */
    private int ReplyerUserType = 1;

    /**
     * 回复创建时间
     */
    private String CreateTime;

    /**
     * Nested replies under this one; null until setReplys is called, and the setter keeps the
     * given list object itself.
     */
    private ArrayList<WeiboReplySubBean> Replys ;

    public String getReplyId() {
        return ReplyId;
    }

    public void setReplyId(String replyId) {
        this.ReplyId = replyId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String allContent) {
        Content = allContent;
    }


    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getReplyerId() {
        return ReplyerId;
    }

    public void setReplyerId(String replyerId) {
        ReplyerId = replyerId;
    }

    public String getReplyerName() {
        return ReplyerName;
    }

    public void setReplyerName(String replyerName) {
        ReplyerName = replyerName;
    }

    public String getReplyerHeadPhoto() {
        return ReplyerHeadPhoto;
    }

    public void setReplyerHeadPhoto(String replyerHeadPhoto) {
        ReplyerHeadPhoto = replyerHeadPhoto;
    }

    /**
     * Returns 1 unless set otherwise, the same default WeiboBean uses for a post's creator type.
     */
    public int getReplyerUserType() {
        return ReplyerUserType;
    }

    public void setReplyerUserType(int replyerUserType) {
        ReplyerUserType = replyerUserType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public ArrayList<WeiboReplySubBean> getReplys() {
        return Replys;
    }

    public void setReplys(ArrayList<WeiboReplySubBean> replys) {
        this.Replys = replys;
    }


}
