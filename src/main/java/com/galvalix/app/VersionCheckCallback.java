/*
 * Runs on the main thread after VersionCheckThread finishes. It closes the checking spinner and
 * stops if the update was cancelled. Otherwise it chooses a dialog from the parsed result. A newer
 * version code opens an upgrade prompt wired to ConfirmUpdateListener and CancelUpdateListener. In
 * manual mode only, an up-to-date or failed check gets an informational dialog; automatic checks
 * stay silent in those cases.
 */
package com.galvalix.app;

import android.app.AlertDialog;

/**
 * 检查完成回调
 */

final class VersionCheckCallback implements Runnable {
    final VersionCheckThread thread;

    VersionCheckCallback(VersionCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        // Closed before the cancel check, so the spinner goes away even after cancellation.
        if (thread.updateManager.progressDialog != null) {
            thread.updateManager.progressDialog.cancel();
            thread.updateManager.progressDialog = null;
        }

        if (thread.updateManager.cancelled) return;

        // hasUpdate means a version record was parsed, not that it is newer.
        if (thread.hasUpdate) {
            int currentVersionCode = ActivityHelper.getVersionCode(thread.updateManager.context);
            // Only a strictly larger code prompts, so latest 12 against installed 11 asks to
            // upgrade, while 11 against 11 counts as up to date.
            if (thread.updateManager.latestVersionCode > currentVersionCode) {
                String currentVersionName = ActivityHelper.getVersionName(thread.updateManager.context);
                StringBuffer sb = new StringBuffer();
                sb.append("当前版本:")
                        .append(currentVersionName)
                        .append("，发现新版本:")
                        .append(thread.updateManager.latestVersionName)
                        .append("，是否升级?");
                // The dialog is stored on the manager so cancel can dismiss it.
                thread.updateManager.dialog = new AlertDialog.Builder(thread.updateManager.context)
                        .setTitle("软件升级")
                        .setMessage(sb.toString())
                        .setPositiveButton("升级",
                                new ConfirmUpdateListener(thread.updateManager))
                        .setNegativeButton("暂不升级",
                                new CancelUpdateListener(thread.updateManager))
                        .create();
                thread.updateManager.dialog.show();
            } else {
                if (thread.updateManager.mode == 1) {
                    String currentVersionName = ActivityHelper.getVersionName(thread.updateManager.context);
                    StringBuffer sb = new StringBuffer();
                    sb.append("当前版本:")
                            .append(currentVersionName)
                            .append("，已是最新版,无需升级!");
                    thread.updateManager.dialog = UiHelper.createConfirmDialog(thread.updateManager.context, "软件升级", sb.toString(), null);
                    thread.updateManager.dialog.show();
                }
                if (thread.updateManager.mode == 0) {
                    if (thread.updateManager.updateListener != null) {
                        UpdateManager.UpdateListener listener = thread.updateManager.updateListener;
                    }
                }
            }
        } else {
            // Reached when the fetch or parse failed, or when the server returned an empty array.
            if (thread.updateManager.mode == 1) {
                StringBuffer sb = new StringBuffer();
                sb.append("检查失败!");
                thread.updateManager.dialog = UiHelper.createConfirmDialog(thread.updateManager.context, "失败", sb.toString(), null);
                thread.updateManager.dialog.show();
            }
            if (thread.updateManager.mode == 0) {
                if (thread.updateManager.updateListener != null) {
                    UpdateManager.UpdateListener listener = thread.updateManager.updateListener;
                }
            }
        }
    }
}
