/*
 * Holds one feedback entry: the submitted text, its creation time as a string, and the reply text.
 * All three are plain strings with no parsing, and each stays null until its setter runs.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class FeedBackBean extends HttpStatus implements Serializable {

    private String Content;
    private String CreateTime;
    /** 管理员回复 **/
    private String ReplyContent;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }
}
