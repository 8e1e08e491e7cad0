package compat;

import android.content.Context;
import android.os.Build;

/** Feature checks of the capture service, answered by ApiLevelUtils. */
public class Features {
    /** MediaProjection exists from Android 5. */
    public static boolean supportsScreenCapture() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isQOrLater() {
        return ApiLevelUtils.isAtLeastQ();
    }

    public static boolean isSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isOreoOrLater() {
        return ApiLevelUtils.isRecentApi();
    }

    public static boolean canDrawOverlays(Context context) {
        return ApiLevelUtils.canDrawOverlays(context);
    }
}
