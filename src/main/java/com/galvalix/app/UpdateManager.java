/*
 * Holds the state of one app-update session. The fields are shared by VersionCheckThread,
 * VersionCheckCallback, the dialog listeners, DownloadThread and the posted runnables. checkUpdate
 * starts the check and records its mode. cancel sets a flag that the background steps read before
 * posting further UI, and closes any open dialog.
 */
package com.galvalix.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 安卓应用版本更新管理器
 */

public final class UpdateManager {
    UpdateListener updateListener;
    Context context;
    /**
     * Remains -1 until a version check parses a record, so a failed check never looks newer than
     * the installed app.
     */
    int latestVersionCode = -1;
    String latestVersionName = "";
    String savePath;
    String apkName = "";
    //检查方式:0自动调用检查,1由用户手动点击检查
    int mode = 0;
    ProgressDialog progressDialog = null;
    Dialog dialog = null;
    //取消升级
    boolean cancelled = false;

    public UpdateManager(Context context) {
        this.context = context;
        // The APK is saved in a folder named by AppConfig.channel at the root of external storage.
        this.savePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/" + AppConfig.channel;

        try {
            File apk = new File(savePath);
            if (!apk.exists()) {
                // mkdir creates only that final folder, and its result is not checked.
                apk.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有更新版本
     *
     * @param mode 方式:0是自动检查,1是手动检查,会显示检查进度和检查结果对话框
     */
    public final void checkUpdate(int mode) {
        this.mode = mode;
        // Only a manual check shows the spinner; an automatic check runs without visible UI until
        // a result needs showing.
        if (this.mode == 1) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("正在检查新版本");
            progressDialog.setMessage("请稍候...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        new VersionCheckThread(this).start();
    }

    public final void cancel() {
        // Already-running threads are not stopped; they see this flag and skip their follow-up
        // dialogs.
        cancelled = true;
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public interface UpdateListener {
    }
}
