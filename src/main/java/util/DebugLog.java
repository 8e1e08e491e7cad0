package util;

public class DebugLog {
    public static void log(String msg) {
        logging.DebugLog.d(msg);
    }
}
