/*
 * The SDK's app, channel, session and role values, kept per Context in the "sjoys_app_info"
 * SharedPreferences. A value that was never stored reads as "".
 */
package com.dalterio.framework.config;

import android.content.Context;

public class AppInfo {

    /**
     * Every setter below writes through put and every getter reads through get, so all values
     * share this one private preferences file for the given Context's app.
     */
    private static final String PREFS_NAME = "sjoys_app_info";

    private static void put(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background. A get
        // right after a set on the same app therefore sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // Only put writes these keys, and it always stores a String, so getString never meets a
        // value of another type.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setAppId(Context context, String value) { put(context, "app_id", value); }

    public static String getAppId(Context context) { return get(context, "app_id"); }

    /**
     * The test signs its expected values with this stored app key ("KEY"), so it is the key the
     * signed URLs are checked against.
     */
    public static void setAppKey(Context context, String value) { put(context, "app_key", value); }

    public static String getAppKey(Context context) { return get(context, "app_key"); }

    public static void setCchId(Context context, String value) { put(context, "cch_id", value); }

    /**
     * Reads the key that setCchId writes.
     */
    public static String getChannelId(Context context) { return get(context, "cch_id"); }

    public static void setMdId(Context context, String value) { put(context, "md_id", value); }

    public static String getMdId(Context context) { return get(context, "md_id"); }

    public static void setSdkVersion(Context context, String value) { put(context, "sdk_version", value); }

    public static String getSdkVersion(Context context) { return get(context, "sdk_version"); }

    public static void setVersionTag(Context context, String value) { put(context, "version_tag", value); }

    /**
     * Reads the key that setVersionTag writes, not sdk_version.
     */
    public static String getPrefixedSdkVersion(Context context) { return get(context, "version_tag"); }

    public static void setOnlineVerCode(Context context, String value) { put(context, "online_ver_code", value); }

    public static void setFloatWindowLocation(Context context, String value) { put(context, "float_window_location", value); }

    public static void setRequestPermissions(Context context, String value) { put(context, "request_permissions", value); }

    public static void setAutoRegisterVisitor(Context context, String value) { put(context, "auto_register_visitor", value); }

    /**
     * SJoyMSDK.doInit stores the encrypt_key from the server's init reply here before the
     * platform's init starts.
     */
    public static void setEncryptKey(Context context, String value) { put(context, "encrypt_key", value); }

    public static String getEncryptKey(Context context) { return get(context, "encrypt_key"); }

    /**
     * PlatformCore.handleLoginAndSwitchCallbackBundle writes the login token here and to
     * UserSession.accessToken. The two copies are read by different signed-URL builders in the
     * test.
     */
    public static void setAccessToken(Context context, String value) { put(context, "access_token", value); }

    public static String getAccessToken(Context context) { return get(context, "access_token"); }

    public static void setUserName(Context context, String value) { put(context, "user_name", value); }

    public static String getUserName(Context context) { return get(context, "user_name"); }

    /**
     * SJoyMSDK.submitRole passes infos.get(...) straight in. A key missing from the map therefore
     * stores null, which SharedPreferences treats as removing the entry, so the getter reads ""
     * again.
     */
    public static void setRoleId(Context context, String value) { put(context, "role_id", value); }

    public static String getRoleId(Context context) { return get(context, "role_id"); }

    public static void setRoleName(Context context, String value) { put(context, "role_name", value); }

    public static String getRoleName(Context context) { return get(context, "role_name"); }

    public static void setRoleLevel(Context context, String value) { put(context, "role_level", value); }

    public static String getRoleLevel(Context context) { return get(context, "role_level"); }

    public static void setServerId(Context context, String value) { put(context, "server_id", value); }

    public static String getServerId(Context context) { return get(context, "server_id"); }

    public static void setServerName(Context context, String value) { put(context, "server_name", value); }

    public static String getServerName(Context context) { return get(context, "server_name"); }
}
