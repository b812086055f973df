/*
 * Runs on the main thread when an update step fails. It closes the progress dialog and shows a
 * confirm dialog with the given message.
 */
package com.galvalix.app;

/**
 * 显示错误对话框
 */

final class ShowErrorRunnable implements Runnable {
    final UpdateManager manager;

    private final String message;

    ShowErrorRunnable(UpdateManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        manager.progressDialog.cancel();
        manager.progressDialog = null;

        // The dialog is kept on the manager so UpdateManager.cancel can dismiss it later.
        manager.dialog = UiHelper.createConfirmDialog(manager.context, "出错", message, null);
        manager.dialog.show();
    }
}
