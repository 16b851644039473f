/*
 * Holds one nested reply with only its ID, text and the replier's ID and name. WeiboReplyBean
 * keeps a list of these, and unlike the other beans here it does not extend HttpStatus.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class WeiboReplySubBean implements Serializable{

	private String Content ;

	private String Id ;

	private String ReplyerId ;

	private String ReplyerName ;

	public String getContent() {
		return Content;
	}

	public void setContent(String allContent) {
		Content = allContent;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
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
}
