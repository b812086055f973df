/*
 * Wraps one SharedPreferences file, named by AppConfig.appName, behind a process-wide singleton
 * with typed getters and putters. init must run before any other call, because the getters and
 * putters use the prefs and editor that it creates.
 */
package com.galvalix.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 安卓默认配置文件工具类,单例模式
 */

public final class Preferences {
    /**
     * Created eagerly, so getInstance never returns null, but the instance is unusable until init
     * runs.
     */
    private static Preferences instance = new Preferences();

    private Context _context;
    private SharedPreferences _prefs;
    private SharedPreferences.Editor _editor;

    public static Preferences getInstance() {
        return instance;
    }

    public final void init(Context context) {
        _context = context;
        _prefs = _context.getSharedPreferences(AppConfig.appName, Context.MODE_PRIVATE);
        _editor = _prefs.edit();
    }

    /**
     * 读取字符串
     */
    public final String getString(String key) {
        // Missing keys give "" for strings, 0 for int and long, and true for booleans.
        return _prefs.getString(key, "");
    }

    /**
     * 读取整型
     */
    public final int getInt(String key) {
        return _prefs.getInt(key, 0);
    }

    /**
     * 读取长整型
     */
    public final long getLong(String key) {
        return _prefs.getLong(key, 0);
    }

    /**
     * 读取布尔型
     */
    public final boolean getBoolean(String key) {
        return _prefs.getBoolean(key, true);
    }

    /**
     * 保存字符串
     */
    public final void putString(String key, String value) {
        _editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread; its success result is not
        // returned.
        _editor.commit();
    }

    /**
     * 保存整型
     */
    public final void putInt(String key, int value) {
        _editor.putInt(key, value);
        _editor.commit();
    }

    /**
     * 保存长整型
     */
    public final void putLong(String key, long value) {
        _editor.putLong(key, value);
        _editor.commit();
    }

    /**
     * 保存布尔型
     */
    public final void putBoolean(String key, boolean value) {
        _editor.putBoolean(key, value);
        _editor.commit();
    }
}
