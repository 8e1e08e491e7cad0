package util;

import android.app.Activity;
import android.os.Build;

/** The same checks as compat.ApiLevelUtils, under the names the saved-files and settings code use. */
public class ApiLevelUtils {
    public static boolean isScopedStorage() {
        return compat.ApiLevelUtils.isScopedStorage();
    }

    /** From Android 7 a file:// Uri may not leave the app. */
    public static boolean shouldUseFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Saved files are MediaStore ids exactly when storage is scoped. */
    public static boolean usesMediaStoreIds() {
        return compat.ApiLevelUtils.isScopedStorage();
    }

    /** Opens MIUI's permission editor for this app. */
    public static void applyMiuiWorkaround(Activity activity) {
        compat.ApiLevelUtils.openAppPermissionSettings(activity, -1);
    }
}
