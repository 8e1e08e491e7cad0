package compat;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Detects Xiaomi's MIUI and its version from system properties. util.DeviceUtils asks this class.
 */
public class DeviceUtils {
    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }

    /** True on MIUI. */
    public static boolean isSupportedRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** The MIUI version (e.g. 12 for "V12"), or -1 when not MIUI or unknown. */
    public static int getRomVersion() {
        if (!isSupportedRom())
            return -1;
        try {
            return Integer.parseInt(getSystemProperty("ro.miui.ui.version.code").trim());
        } catch (NumberFormatException e) {
        }
        String name = getSystemProperty("ro.miui.ui.version.name");
        String digits = name.replaceAll("^[^0-9]*([0-9]+).*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
