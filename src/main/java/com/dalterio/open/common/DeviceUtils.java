/*
 * Returns the device's model and manufacturer straight from android.os.Build.
 */
package com.dalterio.open.common;

import android.os.Build;

/**
 * Description: 设备信息
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
