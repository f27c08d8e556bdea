/*
 * Holds the values read from sjoys_app.ini. Only app_id and cch_id can be read back from the bean,
 * and the remaining fields are write-only through their setters. SJoyMSDK.doInit keeps the
 * instance and hands it out through getAppConfig.
 */
package com.dalterio.msdk.model.bean;

/**
 * Description: sjoys_app.ini配置
 */
public class AppBean {

	private String app_id;
	private String cch_id;
	private String md_id;
	private String sdk_version;
	private String online_version;
	/**
	 * The one non-String field, so it defaults to false when never set.
	 */
	private boolean debug;
	private String sdk_floatwindow_lacation;
	private String requestPermissions;
	private String autoRegisterVisitor;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getCch_id() {
		return cch_id;
	}

	public void setCch_id(String cch_id) {
		this.cch_id = cch_id;
	}

	public void setMd_id(String md_id) {
		this.md_id = md_id;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setOnline_version(String online_version) {
		this.online_version = online_version;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setSdk_floatwindow_lacation(String sdk_floatwindow_lacation) {
		this.sdk_floatwindow_lacation = sdk_floatwindow_lacation;
	}

	public void setRequestPermissions(String requestPermissions) {
		this.requestPermissions = requestPermissions;
	}

	public void setAutoRegisterVisitor(String autoRegisterVisitor) {
		this.autoRegisterVisitor = autoRegisterVisitor;
	}
}
