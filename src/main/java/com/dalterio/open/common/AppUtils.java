/*
 * Reads this app's versionName and versionCode from its own PackageInfo. If the package lookup
 * fails, it returns "" or 0.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Description: 应用版本信息
 */
public class AppUtils {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
