/*
 * Reads three device identifiers (the Wi-Fi MAC, the IMEI and the Settings ANDROID_ID) through one
 * shared instance. Each call queries the system anew and keeps no state. A missing manager, a null
 * value or a refused permission becomes an empty string, so callers never receive null.
 */
package com.dalterio.framework.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Description: 设备标识，系统未提供时返回空串
 */
public class DeviceIdProvider {

    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSystemService and getConnectionInfo may each give null, so both are checked before
        // getMacAddress is read.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    //需要READ_PHONE_STATE权限，未授权时返回空串
    public String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without READ_PHONE_STATE this throws SecurityException, which is caught below.
            // CheckPermissionsActivity asks for that permission before launch work starts.
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
