/*
 * Fetches the version list JSON in the background and copies the first record's version code,
 * version name and APK name into the UpdateManager. Whether it succeeds or fails, it posts
 * VersionCheckCallback to the main looper, which reads hasUpdate and those fields.
 */
package com.galvalix.app;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galvalix.net.HttpUtils;
import com.tools.util.Strings;

/**
 * 版本检查线程
 */

final class VersionCheckThread extends Thread {
    final UpdateManager updateManager;
    boolean hasUpdate = false;

    VersionCheckThread(UpdateManager updateManager) {
        super();
        this.updateManager = updateManager;
    }

    @Override
    public final void run() {
        try {
            if (updateManager.mode == 1) {
                // In manual mode the one-second pause keeps the spinner on screen for at least
                // that long.
                Thread.sleep(1000);
            }

            String url = AppConfig.downloadUrl + AppConfig.jsonFileName;
            String result = HttpUtils.httpGet(url, null);
            // The body must be a JSON array; only its first element is used.
            JSONArray rawArr = new JSONArray(result);
            int rawCount = rawArr.length();

            //取第一条版本记录
            if (rawCount > 0) {
                JSONObject jo = rawArr.getJSONObject(0);
                // A missing verCode, verName or apkname throws, so hasUpdate stays false.
                updateManager.latestVersionCode = jo.getInt("verCode");
                updateManager.latestVersionName = jo.getString("verName");
                updateManager.apkName = jo.getString("apkname");

                if (Strings.isEmpty(updateManager.apkName)) {
                    // An empty apkname from the server is replaced by AppConfig.apkFileName.
                    updateManager.apkName = AppConfig.apkFileName;
                }

                hasUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted on every path, so the callback always runs and closes the spinner.
        new Handler(updateManager.context.getMainLooper()).post(new VersionCheckCallback(this));
    }
}
