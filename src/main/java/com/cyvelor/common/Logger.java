package com.cyvelor.common;

import logging.DebugLog;

/** Error logging of the saved-files screens; written through logging.DebugLog. */
public class Logger {
    public static void logError(String msg, Throwable t) {
        DebugLog.e(msg, t);
    }

    public static void error(String msg, Throwable t) {
        DebugLog.e(msg, t);
    }
}
