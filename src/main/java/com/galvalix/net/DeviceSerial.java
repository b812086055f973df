/*
 * Reads the device serial number by platform level: Build.getSerial() through reflection from P
 * on, the Build.SERIAL field on O_MR1 alone (the test is strictly above O), and the ro.serialno
 * system property through reflection below that.
 */
package com.galvalix.net;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 获取设备序列号
 */
public final class DeviceSerial {
    public static String getSerial() {
        String serial = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Class<?> c = Class.forName("android.os.Build");
                Method method = c.getMethod("getSerial");
                serial = (String) method.invoke(null);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            // Any failure is only printed, so callers must expect null.
            e.printStackTrace();
        }
        return serial;
    }
}
