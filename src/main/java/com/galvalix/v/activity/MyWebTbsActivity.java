/*
 * Displays a document in a TbsReaderView in one of three modes chosen by the "type" extra: 0 opens
 * a local file given by "file", 1 always downloads from "url", and 2 opens a cached download when
 * it exists and downloads otherwise. Downloaded files are named by the MD5 digest of the URL plus
 * the extension of "filename", so a given URL always maps to the same cached file, which mode 2
 * relies on. The download listener shows progress in a loading dialog and calls openFile on
 * success. The title bar's refresh button restarts the download in the URL modes.
 */
package com.galvalix.v.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.FileDownloader;
import com.galvalix.app.UiHelper;
import com.galvalix.net.FileUtils;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyTitleView;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tools.util.Hasher;

import java.io.File;
import java.io.IOException;

public class MyWebTbsActivity extends BaseActivity {
    private MyTitleView titleView;
    private String fileName;
    private String filePath;
    private String url;
    private FrameLayout container;
    private TbsReaderView readerView;
    private LoadingDialog loadingDialog;
    /**
     * Any value other than 0, 1 or 2 passes validation and builds the layout, but opens nothing.
     */
    private int mode = 0;

    public MyWebTbsActivity() {
        downloader.setListener(downloadListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                mode = bundle.getInt("type");
            }

            if (bundle.containsKey("filename")) {
                fileName = bundle.getString("filename");
            }

            if (bundle.containsKey("file")) {
                filePath = bundle.getString("file");
            }

            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
        }

        // Missing parameters close the activity through the close-button handler before
        // setContentView runs; titleListener is already assigned because field initializers run
        // ahead of the constructor.
        if (mode == 0) {
            if (fileName == null || filePath == null) {
                UiHelper.showShortToast(this, "参数出错1!");
                titleListener.onLeftButtonClick();
                return;
            }
        } else if (mode == 1 || mode == 2) {
            if (fileName == null || url == null) {
                UiHelper.showShortToast(this, "参数出错2!");
                titleListener.onLeftButtonClick();
                return;
            }
        }

        // 外观布局
        setContentView(AppResources.Layout.tbsLayout);
        titleView = (MyTitleView) findViewById(AppResources.Id.tbsTitle);
        titleView.setTitle(fileName);
        titleView.setTitleListener(titleListener);
        if (getResources().getColor(AppResources.ColorIds.titleBackground) != 0) titleView.setTitleBackgroundColor(getResources().getColor(AppResources.ColorIds.titleBackground));
        if (getResources().getColor(AppResources.ColorIds.titleText) != 0)titleView.setTitleTextColor(getResources().getColor(AppResources.ColorIds.titleText));
        if (getResources().getColor(AppResources.ColorIds.titleButton) != 0) {
            titleView.setLeftText("关闭");
            titleView.setLeftTextColor(getResources().getColor(AppResources.ColorIds.titleButton));

            if (mode == 1 || mode == 2) {
                titleView.setRightText("刷新");
                titleView.setRightTextColor(getResources().getColor(AppResources.ColorIds.titleButton));
            }
        }

        // Only the URL modes keep the refresh button, since mode 0 has nothing to download.
        if (mode != 1 && mode != 2) {
            titleView.setRightButtonsVisible(false);
        }

        container = (FrameLayout) this.findViewById(AppResources.Id.tbsContainer);
        loadingDialog = new LoadingDialog(this);

        // 打开本地存在的文件
        if (mode == 0) {
            // Mode 0 goes straight to the reader, and the URL blocks below do not apply to it.
            openFile();
        }

        if (mode == 1 || mode == 2) {
            // url模式, fileName中尾部有后缀
            String fileDir = ActivityHelper.getPhotoDir("files");
            // For example, a fileName of "report.PDF" gives the URL's hex digest followed by
            // ".pdf" inside the files directory.
            filePath = fileDir + "/" + Hasher.digest(url, "md5") + "." + FileUtils.getLowerCaseExtension(fileName);
            // A path whose canonical form leaves the files directory is handled like a parameter
            // error and closes the activity.
            if (!isInsideDir(fileDir, filePath)) {
                UiHelper.showShortToast(this, "参数出错2!");
                titleListener.onLeftButtonClick();
                return;
            }
        }

        if (mode == 1) {
            startDownload();
        }

        if (mode == 2) {
            // Mode 2 reuses whatever file exists at the hashed path and performs no further check
            // on it.
            boolean fileExists = (new File(filePath)).exists();

            if (fileExists) {
                openFile();
            } else {
                startDownload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader, if one was created, when the activity is destroyed.
        if (readerView != null) {
            readerView.onStop();
        }
    }

    /**
     * The dialog is shown before the download starts so onProgress has a dialog to update;
     * onTotalSize hides the refresh button until onFinished shows it again.
     */
    private void startDownload() {
        loadingDialog.showMessage("下载中...");
        downloader.download(url, filePath);
    }

    /**
     * Accepts only a path whose canonical form starts with the canonical directory plus a
     * separator. With base "/d/files", "/d/files/x.pdf" passes, while "/d/files2/x.pdf" and
     * "/d/files" itself are rejected; an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void openFile() {
        // An earlier reader is stopped and removed so that a refresh replaces the document instead
        // of stacking a second view.
        if (readerView != null) {
            readerView.onStop();
            this.container.removeAllViews();
        }

        readerView = new TbsReaderView(MyWebTbsActivity.this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
            }
        });

        // preOpen is given the extension of the display name; when it declines, only a toast is
        // shown and the reader is still added to the container below.
        if (readerView.preOpen(FileUtils.getLowerCaseExtension(fileName), false)) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath);
            // tempPath is the external storage root with a trailing separator.
            bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath() + File.separator);
            Log.e("mydebug", getClass().getSimpleName() + "pFile:=>" + filePath);
            readerView.openFile(bundle);
        } else {
            UiHelper.showShortToast(this, "加载出错!");
        }

        this.container.addView(readerView);
    }


    // ******************** ACTION
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            MyWebTbsActivity.this.onBackPressed();
        }

        @Override
        public void onRightButtonClick() {
            MyWebTbsActivity.this.startDownload();
        }
    };

    // ******************** DOWNLOAD
    private FileDownloader downloader = new FileDownloader();
    private FileDownloader.DownloadListener2 downloadListener = new FileDownloader.DownloadListener2() {
        @Override
        public void onTotalSize(int size) {
            titleView.setRightButtonsVisible(false);
        }

        @Override
        public void onProgress(int totalSize, int readed) {
            // Uses the same float percentage as the other download screens: 300 of 1200 bytes
            // gives 25%.
            loadingDialog.setMessage("下载中......(" + (int) ((float) readed / (float) totalSize * 100) + "%)");
        }

        @Override
        public void onFinished(boolean _ok) {
            // The dialog is dismissed and refresh re-enabled whether or not the download worked;
            // only success reopens the reader on the new file.
            loadingDialog.dismiss();
            titleView.setRightButtonsVisible(true);

            if (_ok) {
                MyWebTbsActivity.this.openFile();
            } else {
                UiHelper.showShortToast(MyWebTbsActivity.this, "下载失败!");
            }
        }
    };
}
