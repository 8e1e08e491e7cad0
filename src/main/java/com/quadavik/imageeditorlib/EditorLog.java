/*
 * Static logging helpers at verbose, debug, info and error levels, each taking a message and
 * optionally a prefix. Every method body is empty, so calls have no effect and the tag and flag
 * fields are never read.
 */
package com.quadavik.imageeditorlib;

public class EditorLog {
    private static final String LOG_TAG = "imageeditorliblog";
    private static final boolean VERBOSE_LOG_ENABLED = false;
    private static final boolean LOG_ENABLED = false;
    private static final String COMMON_RESOURCE_FILE_NAME = "CommonResource.txt";

    public static void logVerbose(String message) {
    }

    public static void logVerbose(String prefix, String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logDebug(String prefix, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logInfo(String prefix, String message) {
    }

    public static void logError(String message) {
    }

    public static void logError(String prefix, String message) {
    }
}
