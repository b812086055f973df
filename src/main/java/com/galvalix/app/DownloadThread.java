/*
 * Downloads the APK on a background thread into the update save path and moves the manager's
 * progress dialog as bytes arrive. When the download ends and the update was not cancelled, it
 * posts InstallRunnable to the main looper. Any exception posts ShowErrorRunnable with an error
 * message instead.
 */
package com.galvalix.app;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载线程
 */

final class DownloadThread extends Thread {
    final UpdateManager manager;
    private final String apkUrl;

    DownloadThread(UpdateManager manager, String apkUrl) {
        super();
        this.manager = manager;
        this.apkUrl = apkUrl;
    }

    @Override
    public final void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(apkUrl);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();

            long contentLength = entity.getContentLength();
            // max and progress are both counted in bytes, not percent.
            manager.progressDialog.setMax((int) contentLength);

            InputStream is = entity.getContent();
            OutputStream os = null;
            if (is != null) {
                // Saves under savePath with AppConfig.apkPath, the same location InstallRunnable
                // opens.
                File file = new File(manager.savePath, AppConfig.apkPath);
                os = new FileOutputStream(file);

                byte buf[] = new byte[1024];
                int current = 0;
                int booth = 0;

                do {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    os.write(buf, 0, numread);
                    current += numread;
                    // The dialog updates only when the whole percent rises, so a 1,000,000-byte
                    // file updates about every 10,000 bytes, at most 100 times; an unknown length
                    // of -1 skips updates.
                    if (contentLength > 0 && (int) (current * 100 / contentLength) > booth) {
                        booth = (int) (current * 100 / contentLength);
                        manager.progressDialog.setProgress(current);
                    }

                } while (true);
            }
            os.flush();
            if (os != null) {
                os.close();
            }

            // Cancellation is checked only after the whole file has been written, right before
            // installing.
            if (manager.cancelled) return;
            new Handler(manager.context.getMainLooper()).post(new InstallRunnable(manager));
        } catch (Exception e) {
            e.printStackTrace();
            if (manager.cancelled) return;
            new Handler(manager.context.getMainLooper()).post(new ShowErrorRunnable(manager, "升级出错!"));
        }
    }
}
