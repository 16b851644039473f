/*
 * Login result like LoginInfo, but it holds a UserBean_New user record and adds QiniuChatToken and
 * QiniuToken, which are stored exactly as given. It does not declare Serializable itself but
 * inherits it through HttpStatus.
 */
package cn.dorneza.all.model;

public class LoginInfo_New extends HttpStatus {

	private UserBean_New UserInfo;
	private String CompanyID;
	private String CompanyName;
	private String CompanyBgImg;
	private String CompanyLogoImg;
	/**
	 * Both tokens are plain strings; this class keeps no expiry and does no checking.
	 */
	private String QiniuChatToken;
	private String QiniuToken;

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getCompanyBgImg() {
		return CompanyBgImg;
	}

	public void setCompanyBgImg(String companyBgImg) {
		CompanyBgImg = companyBgImg;
	}

	public String getCompanyLogoImg() {
		return CompanyLogoImg;
	}

	public void setCompanyLogoImg(String companyLogoImg) {
		CompanyLogoImg = companyLogoImg;
	}

	public UserBean_New getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserBean_New user) {
		UserInfo = user;
	}

	public String getQiniuChatToken() {
		return QiniuChatToken;
	}

	public void setQiniuChatToken(String qiniuChatToken) {
		QiniuChatToken = qiniuChatToken;
	}

	public String getQiniuToken() {
		return QiniuToken;
	}

	public void setQiniuToken(String qiniuToken) {
		QiniuToken = qiniuToken;
	}

}
