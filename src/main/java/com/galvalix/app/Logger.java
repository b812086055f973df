/*
 * Writes error messages to the Android log under one tag, but only once AppConfig.sdkReady is
 * true.
 */
package com.galvalix.app;

import android.util.Log;

/**
 * 日志工具类
 */

public final class Logger {

    /**
     * 输出异常日志
     */
    public static void logError(String msg) {
        if (AppConfig.sdkReady) {
            Log.e("mydebug", msg);
        }
    }
}
