/*
 * readProperties loads a UTF-8 key=value file from assets into Properties, logging and returning
 * null on any failure. getNetworkType maps the active connection to wifi, mobile, other or none.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Description: 网络类型与assets配置读取
 */
public class NetworkUtils {

    /**
     * 读取assets下的ini配置，读取失败返回null
     */
    public static Properties readProperties(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            // Properties.load(InputStream) reads ISO-8859-1, so the stream is wrapped in a UTF-8
            // reader to keep non-Latin values in the ini intact.
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties;
        } catch (Exception e) {
            Log.w("RS_M", "read assets/" + fileName + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 当前网络类型：wifi、mobile、other；无网络时返回none
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is known but not connected counts as none, just like no network at all.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
