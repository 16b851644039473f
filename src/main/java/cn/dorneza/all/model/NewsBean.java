/*
 * Holds one news item: id, title, body, two image paths (a normal and a big one), creation time as
 * a string, whether replies are allowed, and how many replies there are. Every field is stored
 * exactly as given; dates and paths are not parsed or checked.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * One news item. News uses IsAllowReply where NoticeBean uses AllowReply.
 */
public class NewsBean extends HttpStatus implements Serializable {

    private String ID;
    private String Title;
    private String Content;
    private String ImgPath;
    private String BigImgPath;
    private String CreateTime;
    /** 是否允许评论 **/
    private boolean IsAllowReply;
    /**
     * An int field, so it reads 0 until setReplyCount is called; it is not tied to any list of
     * replies.
     */
    private int ReplyCount;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    public String getBigImgPath() {
        return BigImgPath;
    }

    public void setBigImgPath(String bigImgPath) {
        BigImgPath = bigImgPath;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * The getter is named getIsAllowReply, not isAllowReply, so code that looks up the property by
     * accessor name must use this form.
     */
    public boolean getIsAllowReply() {
        return IsAllowReply;
    }

    public void setIsAllowReply(boolean isAllowReply) {
        IsAllowReply = isAllowReply;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }
}
