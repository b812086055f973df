/*
 * Holds process-wide static settings and small helpers for talking to a JSON web service. Static
 * fields carry app identity, derived file names, cache key and screen sizes, which callers fill in
 * through configure, setCacheKey and the init methods before reading them. ApiResult parses a
 * response envelope with success, code, msg and data fields through JsonUtils. UrlBuilder
 * assembles signed query URLs from named templates that a subclass registers. DataLoader fetches
 * text over HTTP, caches it in a file named by the md5 of its url, and can report back on the main
 * thread.
 */
package com.galvalix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.galvalix.AppResources;
import com.galvalix.net.FileUtils;
import com.galvalix.net.HttpUtils;
import com.galvalix.net.JsonUtils;
import com.galvalix.net.NetworkUtils;
import com.tools.util.TimeUtils;
import com.tools.util.Hasher;
import com.tools.util.Strings;
import com.tools.util.Models.Result;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class AppConfig {

    /**
     * Starts false, and only markSdkReady sets it; nothing here clears it again.
     */
    public static boolean sdkReady = false;

    public static void markSdkReady() {
        sdkReady = true;
    }

    public static String appName = "com.android";
    public static String channel = "android";
    public static String downloadUrl = "http://www.android.com/apk/";
    public static String jsonFileName = "com.android.json";
    public static String apkFileName = "com.android.apk";
    public static String apkPath = "com.android.apk";

    public static String cacheKey = "0576";
    public static int cacheVersion = 8;

    /**
     * Derives the three file names from appName, so configure("demo", ...) yields demo.json,
     * demo.apk and demo.apk. Call it before anything reads those fields.
     */
    public static void configure(String appName, String channel, String url) {
        AppConfig.appName = appName;
        AppConfig.channel = channel;
        downloadUrl = url;

        jsonFileName = appName + ".json";
        apkFileName = appName + ".apk";
        apkPath = appName + ".apk";
    }

    /**
     * Replaces the cache key and puts cacheVersion back to 8, its starting value.
     */
    public static void setCacheKey(String key) {
        cacheKey = key;
        cacheVersion = 8;
    }

    public static int screenWidth;
    public static int screenHeight;
    public static int realWidth;
    public static int realHeight;
    public static float screenWidthDp;
    public static float screenHeightDp;

    /**
     * Fills the pixel and dp sizes from the activity's metrics. A dp size is pixels divided by
     * density, so 1080 px at density 3.0 gives 360 dp. Until this runs, the fields stay 0.
     */
    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = ActivityHelper.getScreenMetrics(activity);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenWidthDp = screenWidth / metrics.density;
        screenHeightDp = screenHeight / metrics.density;
    }

    /**
     * Stores widthPixels and heightPixels from the same ActivityHelper.getScreenMetrics call into
     * the real-size fields and leaves the dp fields alone.
     */
    public static void initRealScreenSize(Activity activity) {
        DisplayMetrics metrics = ActivityHelper.getScreenMetrics(activity);
        realWidth = metrics.widthPixels;
        realHeight = metrics.heightPixels;
    }

    /**
     * Returns the shorter side recorded by initScreenSize, e.g. 1080 for 1080 x 1920; it is 0
     * before that method runs.
     */
    public static int getMinScreenSide() {
        return screenWidth < screenHeight ? screenWidth : screenHeight;
    }

    /**
     * Wraps one response envelope: the raw text is kept in data and the four envelope fields are
     * copied into result, with -32768 marking a code that was absent or unreadable.
     */
    public static class ApiResult implements Serializable {
        protected String data;
        protected Result result = new Result();

        /**
         * Builds a result with no response: not successful and with the -32768 code, so isOk is
         * false. data stays null, and the getters then return their defaults because JsonUtils
         * catches every parse failure.
         */
        public ApiResult() {
            result.setSelected(false);
            result.setCode(-32768);
            result.setMessage("");
        }

        public ApiResult(String value) {
            parse(value);
        }

        /**
         * Missing or malformed fields fall back: success to false, code to -32768, and msg and
         * data to a fixed error text. Calling it again replaces everything from the new text.
         */
        public final void parse(String value) {
            data = value;
            result.setSelected(JsonUtils.getBoolean2(data, "success"));
            result.setCode(JsonUtils.getInt2(data, "code", -32768));
            result.setMessage(JsonUtils.getString3(data, "msg", "数据读取错误!"));
            result.setData(JsonUtils.getString3(data, "data", "数据读取错误!"));
        }

        /**
         * True when success is true or any code was read. For {"success":false,"code":5} isOk is
         * true but isSuccess is false; for {"foo":1} both are false. A server code of exactly
         * -32768 reads as no code.
         */
        public final boolean isOk() {
            return result.isSelected() || result.getCode() != -32768;
        }

        public final boolean isSuccess() {
            return result.isSelected();
        }

        public final int getCode() {
            return result.getCode();
        }

        public final String getMessage() {
            return result.getMessage();
        }

        /**
         * Re-parses the stored text on every call and returns "" for a missing key or unparsable
         * text, unlike parse, which stored the error text.
         */
        public final String getValue(String key) {
            return JsonUtils.getString3(data, key, "");
        }

        public final String getData() {
            return getValue("data");
        }

        /**
         * Parses twice: it first extracts the data field as a string, then reads key from it, so a
         * non-object data field gives "". The int, boolean and array getters below follow the same
         * path, with defaults 0, false and null.
         */
        public final String getDataString(String key) {
            return JsonUtils.getString3(getValue("data"), key, "");
        }

        public final int getDataInt(String key) {
            return JsonUtils.getInt2(getValue("data"), key, 0);
        }

        public final boolean getDataBoolean(String key) {
            return JsonUtils.getBoolean2(getValue("data"), key);
        }

        public final JSONArray getDataArray(String key) {
            return JsonUtils.getJsonArray(getValue("data"), key);
        }
    }

    /**
     * A subclass registers named endpoints in initParams; buildUrl then joins an endpoint's base
     * value with its formatted, signed query string.
     */
    public static abstract class UrlBuilder {
        private String salt = "SALT_PLACEHOLDER";
        private int count = 0;
        private Map<String, String> params = new HashMap<String, String>();
        private Map<String, String> paramFormats = new HashMap<String, String>();

        /**
         * initParams runs inside this constructor, before the subclass's own field initializers
         * and constructor body, so it must not rely on subclass fields. This class's maps already
         * exist at that point.
         */
        public UrlBuilder() {
            initParams();
        }

        protected abstract void initParams();

        protected final void setSalt(String value) {
            this.salt = value;
        }

        /**
         * Stores the base value and the query format under the same name; a repeated name
         * overwrites both.
         */
        protected final void putParam(String name, String value, String format) {
            params.put(name, value);
            paramFormats.put(name, format);
        }

        /**
         * Unknown keys give "" rather than null.
         */
        public final String getParam(String key) {
            String ret = params.get(key);
            if (ret != null) {
                return ret;
            }
            return "";
        }

        // 签名: md5(参数串 + salt)
        public final String buildSignedParam(String name, Object... args) {
            // An unregistered name formats an empty template, so the result is just "&_sig=" plus
            // the digest of the salt alone. The salt in effect at call time is used, so setSalt
            // must come before building.
            String predefined = paramFormats.get(name);
            String url = Strings.format(predefined != null ? predefined : "", args);
            return url + "&_sig=" + Hasher.digest(url + salt, "md5");
        }

        /**
         * The result is base + "?" + query + "&_sig=" + digest. An unknown mode gives an empty
         * base, so the URL then begins with "?".
         */
        public final String buildUrl(String mode, Object... args) {
            return getParam(mode) + "?" + buildSignedParam(mode, args);
        }
    }

    /**
     * Loads one remote text resource. fileName is what gets fetched; url only names the cache file
     * through its md5, and cancelled and finished are flags that callers set and read.
     */
    public static final class DataLoader {
        private String url;
        private String remoteDir;
        private String charset = "utf-8";
        private String fileSuffix = "";
        private String fileName;
        private String content = "";
        private Context context;
        private boolean cancelled = false;
        private boolean finished = false;

        /**
         * When url is empty, the path is used for it as well, so the cache file follows the
         * request path until setUrl replaces it.
         */
        public DataLoader(Context context, String path) {
            this.context = context;
            this.fileName = path;
            if (Strings.isEmpty(url)) {
                url = path;
            }
        }

        public final void setUrl(String value) {
            this.url = value;
        }

        /**
         * A non-null remoteDir switches the fetch from a plain GET to HttpUtils.httpRequest.
         */
        public final void setRemoteDir(String value) {
            this.remoteDir = value;
        }

        public final void setCharset(String value) {
            this.charset = value;
        }

        /**
         * Only suppresses the callback of a LoadTask that has not yet checked the flag; the
         * request itself still runs.
         */
        public final void cancel() {
            cancelled = true;
        }

        public final boolean isFinished() {
            return finished;
        }

        public final void markFinished() {
            finished = true;
        }

        /**
         * Returns code 1 with a resource message when offline and code 2 when the fetch yields
         * empty text. Otherwise the result is selected, with message "success" and the text as
         * data. The text also stays in content for saveToCache.
         */
        public final Result loadSync() {
            Result ret = new Result();
            ret.setSelected(false);
            ret.setMessage("");

            if (!NetworkUtils.isConnected(context)) {
                ret.setCode(1);
                ret.setMessage(context.getResources().getString(AppResources.StringIds.networkUnavailable));
                return ret;
            }

            if (remoteDir == null) {
                content = HttpUtils.httpGet(fileName, charset);
            } else {
                content = HttpUtils.httpRequest(fileName, remoteDir, charset, fileSuffix);
            }

            if (content.equals("")) {
                ret.setCode(2);
                ret.setMessage(context.getResources().getString(AppResources.StringIds.loadFailed));
                return ret;
            }

            ret.setSelected(true);
            ret.setMessage("success");
            ret.setData(content);
            return ret;
        }

        public final void loadAsync(Callback callback) {
            loadAsync(callback, 0);
        }

        /**
         * Each call starts a new thread. With delayMilli 500 it sleeps half a second, then loads
         * and posts the result to the main looper.
         */
        public final void loadAsync(Callback callback, long delayMilli) {
            new LoadTask(callback, delayMilli).start();
        }

        /**
         * Reads the cached file named by the md5 of url with the current charset; only data is set
         * on the result.
         */
        public final Result loadFromCache() {
            Result ret = new Result();
            ret.setData(FileUtils.readString(context, FileUtils.getAppUri(Hasher.digest(url, "md5")), charset));
            if (ret.getData().equals("") && !Strings.isEmpty(null)) {
                ret.setData(FileUtils.readString(context, FileUtils.getAssetUri(null), "gb2312"));
            }
            return ret;
        }

        /**
         * Writes whatever content holds: the last fetched text, or "" before any load or after a
         * failed refresh, so call it only after a successful load.
         */
        public final void saveToCache() {
            FileUtils.writeString(context, FileUtils.getAppUri(Hasher.digest(url, "md5")), content);
        }

        /**
         * Returns the cache file's modification time, or "" if no cache file exists (a page
         * never loaded counts as expired).
         */
        public final String getCacheDate() {
            // The file name is the md5 of url, the same one loadFromCache and saveToCache use.
            File file = FileUtils.getFile(context, FileUtils.getAppUri(Hasher.digest(url, "md5")));
            String defaultDate = "";
            return file != null && file.isFile() ? TimeUtils.format(new Date(file.lastModified())) : defaultDate;
        }

        /**
         * Starts from the cached text with message "cache", so offline (code 1) and empty fetches
         * (code 2) still hand the caller the cached data alongside the error.
         */
        public final Result refresh() {
            Result ret = new Result();
            ret.setSelected(false);
            ret.setMessage("cache");
            ret.setData(FileUtils.readString(context, FileUtils.getAppUri(Hasher.digest(url, "md5")), charset));

            // Cleared before the network check, so a failed refresh leaves "" for saveToCache.
            content = "";
            if (!NetworkUtils.isConnected(context)) {
                ret.setCode(1);
                ret.setMessage(context.getResources().getString(AppResources.StringIds.networkUnavailable));
                return ret;
            }

            if (remoteDir == null) {
                content = HttpUtils.httpGet(fileName, charset);
            } else {
                content = HttpUtils.httpRequest(fileName, remoteDir, charset, fileSuffix);
            }

            if (content.equals("")) {
                ret.setCode(2);
                ret.setMessage(context.getResources().getString(AppResources.StringIds.loadFailed));
                return ret;
            }

            // Any fetched text is selected. Identical text keeps the cached data and message
            // "cache", so the caller can tell there is nothing new.
            ret.setSelected(true);
            if (!content.equals(ret.getData().toString())) {
                ret.setMessage("success");
                ret.setData(content);
            }
            return ret;
        }

        public interface Callback {
            void onResult(Result result);
        }

        /**
         * Worker thread for loadAsync; it reads the outer loader's fields through DataLoader.this.
         */
        final class LoadTask extends Thread {
            private long delayMilli;
            private Callback callback;
            private Result result;

            public LoadTask(Callback callback, long delayMilli) {
                this.callback = callback;
                this.delayMilli = delayMilli;
            }

            @Override
            public final void run() {
                // An interrupt during the sleep is swallowed, and the load starts early.
                if (delayMilli > 0) {
                    long milli = delayMilli;
                    try {
                        Thread.sleep(milli);
                    } catch (Exception ex) {
                    }
                }

                result = DataLoader.this.loadSync();
                // cancelled is checked only after the load, so cancel stops delivery but not the
                // network work; a cancel after this check still lets the posted callback run.
                if (callback == null || DataLoader.this.cancelled) {
                    return;
                }

                // Posting to the context's main looper runs onResult on the UI thread.
                new Handler(DataLoader.this.context.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onResult(result);
                    }
                });
            }
        }
    }
}
