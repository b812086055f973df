/*
 * Runs on the main thread after a finished download. It closes the progress dialog and starts the
 * system installer on the saved APK through an ACTION_VIEW intent.
 */
package com.galvalix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装
 */

final class InstallRunnable implements Runnable {
    final UpdateManager manager;

    InstallRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.progressDialog.cancel();
        manager.progressDialog = null;

        //安装文件
        try {
            // Failure of this permission change is logged and installation still proceeds.
            Runtime.getRuntime().exec("chmod +x " + manager.savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when manager.context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(manager.savePath, AppConfig.apkPath);
        //Android 7.0文件格式访问
        if (Build.VERSION.SDK_INT >= 24) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            i.setDataAndType(FileProvider.getUriForFile(manager.context,
                    manager.context.getPackageName() + ".FileProvider", apkFile),
                    "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        manager.context.startActivity(i);
    }
}
