package logging;

import android.util.Log;

/** Debug logging, off unless enabled. util.DebugLog and com.cyvelor.common.Logger write here. */
public class DebugLog {
    public static boolean enabled = false;
    private static final String TAG = "Screenshot";

    public static void d(String msg) {
        if (enabled)
            Log.d(TAG, msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void e(String msg, Throwable t) {
        if (enabled)
            Log.e(TAG, msg, t);
    }
}
