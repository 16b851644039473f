/*
 * Carries an update-check result: the new version number, its description, the Android download
 * address and whether the update is forced.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class VersionBean extends HttpStatus implements Serializable{

	/**
	 * 新版本号
	 */
	private int Version ;

	/**
	 * 版本内容描述
	 */
	private String VersionMemo ;

	/**
	 * 下载地址
	 */
	private String AndroidApk ;

	/**
	 * 是否强制更新
	 */
	private Boolean IsForce ;

	public int getVersion() {
		return Version;
	}

	public void setVersion(int ver) {
		Version = ver;
	}

	public String getVersionMemo() {
		return VersionMemo;
	}

	public void setVersionMemo(String versionMemo) {
		VersionMemo = versionMemo;
	}

	public String getAndroidApk() {
		return AndroidApk;
	}

	public void setAndroidApk(String androidApk) {
		AndroidApk = androidApk;
	}

	/**
	 * Returns a boxed Boolean, so the result is null when the value was never set, where a
	 * primitive flag would read false.
	 */
	public Boolean getIsForce() {
		return IsForce;
	}

	public void setIsForce(Boolean isForce) {
		IsForce = isForce;
	}
}
