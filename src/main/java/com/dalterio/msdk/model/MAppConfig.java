/*
 * Reads the sjoys_app.ini properties, checks the required keys, fills defaults, copies the values
 * into AppInfo and returns them as an AppBean. Any missing required key shows a message and
 * returns null before anything is stored, so callers must treat null as a failed configuration.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.utils.NetworkUtils;
import com.dalterio.framework.utils.MessageUtils;
import com.dalterio.msdk.model.bean.AppBean;

import java.util.Properties;

/**
 * Description: ini解析
 */

public class MAppConfig {

	private static String CONFIG_FILE_NAME = "sjoys_app.ini";

	public static AppBean initConfig(Context context) {
		AppBean mAppBean=  new AppBean();
		// A null Properties means the file could not be read; that case skips every check and
		// returns null after a warning log.
		Properties properties = NetworkUtils.readProperties(context, CONFIG_FILE_NAME);
		if (properties != null) {
			String appId = properties.getProperty("app_id");
			String cchId = properties.getProperty("cch_id");
			String mdId = properties.getProperty("md_id");

			String debug = properties.getProperty("debug");
			String sdkVersion = properties.getProperty("sdkversion");
			String onlineVerCode = properties.getProperty("onlinevercode");
			String floatWindowLocation = properties.getProperty("sdk_floatwindow_lacation");
			String mRequestPermissions = properties.getProperty("requestPermissions");
			String mAutoRegisterVisitor = properties.getProperty("autoRegisterVisitor", "0");

			// Required keys are checked in the order app_id, cch_id, md_id, sdkversion. The first
			// empty one stops parsing, so each call shows at most one message.
			if (TextUtils.isEmpty(appId)) {
				MessageUtils.showMessage(context, "please check assets/sjoys_app.ini，app_id is null!");
				return null;
			}
			if (TextUtils.isEmpty(cchId)) {
				MessageUtils.showMessage(context, "please cheak assets/sjoys_app.ini，cch_id  is null!");
				return null;
			}

			if (TextUtils.isEmpty(mdId)) {
				MessageUtils.showMessage(context, "please cheak assets/sjoys_app.ini，md_id  is null!");
				return null;
			}

			if (TextUtils.isEmpty(sdkVersion)) {
				MessageUtils.showMessage(context, "please cheak assets/sjoys_app.ini，sdkVersion is null!");
				return null;
			}

			// An empty debug value becomes "0" and skips the else block. Only a non-empty debug
			// value triggers the onlinevercode requirement, the "0" defaults for the three
			// optional flags and the exact sdkversion match; a missing autoRegisterVisitor reads
			// as "0" either way.
			if (TextUtils.isEmpty(debug)) {
				debug = "0";
			} else {

				if (TextUtils.isEmpty(onlineVerCode)) {
					MessageUtils.showMessage(context, "please cheak assets/sjoys_app.ini，onlinevercode is null!");
					return null;
				}

				if (TextUtils.isEmpty(floatWindowLocation)) {
					floatWindowLocation = "0";
				}
				if (TextUtils.isEmpty(mRequestPermissions)) {
					mRequestPermissions = "0";
				}
				if (TextUtils.isEmpty(mAutoRegisterVisitor)) {
					mAutoRegisterVisitor = "0";
				}

				// The version must equal "5.5.0" exactly, so "5.5" or " 5.5.0" is rejected.
				if (!"5.5.0".equals(sdkVersion)) {
					MessageUtils.showMessage(context, "please cheak assets/sjoys_app.ini，sdkversion is illegal!");
					return null;
				}
			}

			AppInfo.setAppId(context, appId);
			AppInfo.setCchId(context, cchId);
			AppInfo.setMdId(context, mdId);
			AppInfo.setSdkVersion(context, sdkVersion);
			AppInfo.setOnlineVerCode(context, onlineVerCode);
			AppInfo.setFloatWindowLocation(context, floatWindowLocation);
			AppInfo.setRequestPermissions(context, mRequestPermissions);

			// The suffix follows autoRegisterVisitor: "0" gives _A, "1" gives _B, anything else
			// _C. For example, sdkversion 5.5.0 with "1" yields "android_5.5.0_B". The version is
			// read back from AppInfo, so setSdkVersion above must run first.
			if(mAutoRegisterVisitor.equals("0")){
				AppInfo.setVersionTag(context, String.format("android_%s", AppInfo.getSdkVersion(context)) + "_A");
			}else if(mAutoRegisterVisitor.equals("1")){
				AppInfo.setVersionTag(context, String.format("android_%s", AppInfo.getSdkVersion(context)) + "_B");
			}else {
				AppInfo.setVersionTag(context, String.format("android_%s", AppInfo.getSdkVersion(context)) + "_C");
			}
			AppInfo.setAutoRegisterVisitor(context, mAutoRegisterVisitor);

			mAppBean.setApp_id(appId);
			mAppBean.setCch_id(cchId);
			mAppBean.setMd_id(mdId);
			mAppBean.setSdk_version(sdkVersion);
			mAppBean.setOnline_version(onlineVerCode);
			// Debug is true only for exactly "1"; a value such as "true" still takes the strict
			// branch above but sets debug false.
			mAppBean.setDebug("1".equals(debug));
			mAppBean.setSdk_floatwindow_lacation(floatWindowLocation);
			mAppBean.setRequestPermissions(mRequestPermissions);
			mAppBean.setAutoRegisterVisitor(mAutoRegisterVisitor);

		} else {
			Log.w("RS_M", "sjoys_app.ini params read exception, appBean is null.");
			return null;
		}

		return mAppBean;
	}

}
