package util;

public class TimeUtils {
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
