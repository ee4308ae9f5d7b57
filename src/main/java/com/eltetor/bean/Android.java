/*
 * Holds the app version entry from user info: a version string, an about text and a download link,
 * all fixed at construction. It is Serializable so that a UserInfo holding it can be serialized
 * too.
 */
package com.eltetor.bean;

import java.io.Serializable;

/** 应用版本信息 (user/info 的 android) */
public class Android implements Serializable {
	private String version;
	private String about;
	private String download;

	public Android(String version, String about, String download) {
		this.version = version;
		this.about = about;
		this.download = download;
	}

	public String getVersion() {
		return version;
	}

	public String getAbout() {
		return about;
	}

	public String getDownload() {
		return download;
	}
}
