/*
 * Login result holding the user record and the company's id, name, background image and logo, on
 * top of HttpStatus. Nothing here validates or fills these fields, and UserInfo stays null until
 * setUserInfo runs.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class LoginInfo extends HttpStatus implements Serializable {
	/**
	 * Typed as UserBean, whereas LoginInfo_New holds a UserBean_New.
	 */
	private UserBean UserInfo;
	private String CompanyID;
	private String CompanyName;
	private String CompanyBgImg;
	private String CompanyLogoImg;



	public String getCompanyBgImg() {
		return CompanyBgImg;
	}

	public void setCompanyBgImg(String companyBgImg) {
		CompanyBgImg = companyBgImg;
	}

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

	public UserBean getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserBean user) {
		this.UserInfo = user;
	}

	public String getCompanyLogoImg() {
		return CompanyLogoImg;
	}

	public void setCompanyLogoImg(String companyLogoImg) {
		CompanyLogoImg = companyLogoImg;
	}

}
