package util;

/** MIUI detection, answered by compat.DeviceUtils. */
public class DeviceUtils {
    public static boolean isMiui() {
        return compat.DeviceUtils.isSupportedRom();
    }

    public static int getMiuiVersion() {
        return compat.DeviceUtils.getRomVersion();
    }
}
