/*
 * Reads the channel's app_id and app_key from a loaded Properties. It gives null when the
 * properties are null or either value is missing or empty, so a non-null bean always carries both
 * values.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Properties;

/**
 * Description: 渠道参数（assets/sjoys_com.ini），app_id或app_key缺失时为null
 */
public class MacBean {

	private String mAppId;
	private String mAppKey;

	public static MacBean initBean(Context context, Properties properties) {
		if (properties == null) {
			return null;
		}
		MacBean macBean = new MacBean();
		macBean.mAppId = properties.getProperty("app_id");
		macBean.mAppKey = properties.getProperty("app_key");
		// TextUtils.isEmpty treats null and "" alike, so an absent key and an empty value in the
		// ini are rejected the same way.
		if (TextUtils.isEmpty(macBean.mAppId) || TextUtils.isEmpty(macBean.mAppKey)) {
			Log.w("RS_M", "please check assets/sjoys_com.ini, app_id or app_key is null!");
			return null;
		}
		return macBean;
	}

	public String getmAppId() {
		return mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}
}
