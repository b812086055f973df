/*
 * Dismisses the update prompt when the user declines the upgrade, and starts no download.
 */
package com.galvalix.app;

import android.content.DialogInterface;

/**
 * 取消更新新版本
 */

final class CancelUpdateListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    CancelUpdateListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (manager.mode == 0) {
            if (manager.updateListener != null) {
                UpdateManager.UpdateListener listener = manager.updateListener;
            }
        }
    }
}
