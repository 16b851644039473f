package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * @function : 访问服务器配置
 */
public class HttpConfig implements Serializable {
	/**
	 * Both URLs default to an empty string rather than null. The setters can still store null.
	 */
	private String MsgServerUrl = "";
	private String WebServerUrl = "";

	/**
	 * @explain :get
	 * @param :无
	 * @return : 返回字符串,消息中心
	 */
	public String getMsgServerUrl() {
		return MsgServerUrl;
	}

	/**
	 * @function : set
	 * @param : 消息中心
	 * @return : 无
	 */
	public void setMsgServerUrl(String msgServerUrl) {
		MsgServerUrl = msgServerUrl;
	}

	/**
	 * @function : get
	 * @param : 无
	 * @return : 字符串，返回web服务器
	 */
	public String getWebServerUrl() {
		return WebServerUrl;
	}

	/**
	 * @function : set
	 * @param :web 服务器
	 * @return :无
	 */
	public void setWebServerUrl(String webServerUrl) {
		WebServerUrl = webServerUrl;
	}
}
