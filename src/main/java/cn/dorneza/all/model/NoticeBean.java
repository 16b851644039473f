/*
 * Holds one notice: its creator, title, content, type, thumbnails, attached files, receipt and
 * reply settings, and reply and receipt counts, on top of HttpStatus. Most data goes through
 * accessors, but IconText, DateTime, IsRead and IconResId are public fields that callers set and
 * read directly. IsRead starts at 1; the other numbers start at 0, and both lists stay null until
 * a setter runs.
 */
package cn.dorneza.all.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeBean extends HttpStatus implements Serializable {

    private String ID;
    private String CreaterHeadPhoto;
    /**
     * Null until setSmallImgs runs, so callers must check it before iterating.
     */
    private ArrayList<String> SmallImgs;
    private String TypeName;
    private String Title;
    private String Content;
    private String CreateTime;
    public String IconText;
    private String CreaterName;
    public String DateTime;
    public int IsRead = 1;//已读
    /**
     * IsCanReceipt and IsNeedReceipt are independent flags; nothing here makes one imply the
     * other.
     */
    private boolean IsCanReceipt;
    private boolean IsNeedReceipt;
    private boolean AllowReply;//是否允许评论
    public int IconResId;
    /**
     * Null until setFiles runs. The setter stores the caller's list itself, so later changes to
     * that list show through this getter.
     */
    private ArrayList<DownloadBean> Files;
    private int TypeCode;
    private int ReplyCount;
    /**
     * Kept separately from ReplyCount; neither count is derived from the other data held here.
     */
    private int ReceiptedCount;

    public ArrayList<DownloadBean> getFiles() {
        return Files;
    }

    public void setFiles(ArrayList<DownloadBean> files) {
        Files = files;
    }

    public boolean getIsNeedReceipt() {
        return IsNeedReceipt;
    }

    public void setIsNeedReceipt(boolean isNeedReceipt) {
        IsNeedReceipt = isNeedReceipt;
    }

    public boolean getIsCanReceipt() {
        return IsCanReceipt;
    }

    public void setIsCanReceipt(boolean isCanReceipt) {
        IsCanReceipt = isCanReceipt;
    }

    public ArrayList<String> getSmallImgs() {
        return SmallImgs;
    }

    public void setSmallImgs(ArrayList<String> smallImgs) {
        SmallImgs = smallImgs;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getCreaterHeadPhoto() {
        return CreaterHeadPhoto;
    }

    public void setCreaterHeadPhoto(String createrHeadPhoto) {
        CreaterHeadPhoto = createrHeadPhoto;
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

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getCreaterName() {
        return CreaterName;
    }

    public void setCreaterName(String createrName) {
        CreaterName = createrName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public boolean isAllowReply() {
        return AllowReply;
    }

    public void setAllowReply(boolean AllowReply) {
        this.AllowReply = AllowReply;
    }

    public int getTypeCode() {
        return TypeCode;
    }

    public void setTypeCode(int TypeCode) {
        this.TypeCode = TypeCode;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int ReplyCount) {
        this.ReplyCount = ReplyCount;
    }

    public int getReceiptedCount() {
        return ReceiptedCount;
    }

    public void setReceiptedCount(int ReceiptedCount) {
        this.ReceiptedCount = ReceiptedCount;
    }
}
