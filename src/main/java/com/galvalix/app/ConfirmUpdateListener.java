/*
 * Handles the user's acceptance of an upgrade. It opens a horizontal progress dialog and checks
 * that external storage is mounted. If it is, DownloadThread starts fetching the APK; if not, an
 * error is posted to the main thread.
 */
package com.galvalix.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;

/**
 * 确定更新版本
 */

final class ConfirmUpdateListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    ConfirmUpdateListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The max of 100 is temporary; DownloadThread resets it to the byte count once the
        // response arrives.
        manager.progressDialog = new ProgressDialog(manager.context);
        manager.progressDialog.setMessage("正在下载,请稍候...");
        manager.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        manager.progressDialog.setProgress(0);
        manager.progressDialog.setMax(100);
        manager.progressDialog.setIndeterminate(false);
        manager.progressDialog.setCancelable(false);
        manager.progressDialog.show();

        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage there is nowhere to save the APK, so the error dialog
        // is posted unless the user cancelled.
        if (!sdCardExist) {
            if (manager.cancelled) return;
            new Handler(manager.context.getMainLooper()).post(new ShowErrorRunnable(manager, "必须插入MicroSD卡才能升级!"));
        } else {
            // apkName was filled in by VersionCheckThread, with a default when the server left it
            // empty.
            String apkUrl = AppConfig.downloadUrl + manager.apkName;
            new DownloadThread(manager, apkUrl).start();

            if (manager.mode == 0) {
                if (manager.updateListener != null) {
                    UpdateManager.UpdateListener listener = manager.updateListener;
                }
            }
        }
    }
}
