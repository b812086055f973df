/*
 * Shows a file passed in through the intent, downloads it into the app's "files" directory when no
 * local copy exists, and then lets the user hand it to another installed app. The Result extra
 * supplies the download source (getData) and the local file name (getMessage). Together they fix
 * filePath, which onCreate, the re-download title button and the open button all share. The
 * download listener moves the screen between two states: the status text is shown while
 * downloading or after a failure, and the open and re-download buttons are shown once the file is
 * on disk.
 */
package com.galvalix.v.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.FileDownloader;
import com.galvalix.app.ResourceUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.net.FileUtils;
import com.galvalix.net.ResultFactory;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;

import java.io.File;
import java.io.IOException;

// 打开其他类型文件：下载后，调用第三方应用打开。
// 交互：除打开按钮外，下载完成后，右上角有一个重新下载按钮，可重新下载以替换本地文件。
public class MyFileOpenActivity extends BaseActivity {
    private MyTitleView titleView;
    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView tipText;
    private TextView statusText;
    private MyButtonTextView openButton;

    private String filePath;
    private ResultFactory.Result result;

    /**
     * Field initializers run before this constructor body, so downloader and downloadListener,
     * declared further down, are already assigned here.
     */
    public MyFileOpenActivity() {
        downloader.setListener(downloadListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras and their "ExtrasBase" entry must be present, because the rest of onCreate
        // reads result without a null check.
        result = (ResultFactory.Result) this.getIntent().getExtras().getSerializable("ExtrasBase");

        // 外观布局
        setContentView(AppResources.Layout.fileOpenLayout);
        titleView = (MyTitleView) findViewById(AppResources.Id.fileTitleView);
        titleView.setTitle("文件下载");
        titleView.setTitleListener(titleListener);
        // A title color resource that resolves to 0 is treated as unset, which keeps the title
        // view's own default color.
        if (getResources().getColor(AppResources.ColorIds.titleBackground) != 0) titleView.setTitleBackgroundColor(getResources().getColor(AppResources.ColorIds.titleBackground));
        if (getResources().getColor(AppResources.ColorIds.titleText) != 0)titleView.setTitleTextColor(getResources().getColor(AppResources.ColorIds.titleText));
        if (getResources().getColor(AppResources.ColorIds.titleButton) != 0) {
            titleView.setLeftText("返回");
            titleView.setLeftTextColor(getResources().getColor(AppResources.ColorIds.titleButton));
            titleView.setRightText("重新下载");
            titleView.setRightTextColor(getResources().getColor(AppResources.ColorIds.titleButton));
        }
        
        fileIconView = (ImageView) findViewById(AppResources.Id.fileIcon);
        fileNameView = (TextView) findViewById(AppResources.Id.fileName);
        tipText = (TextView) findViewById(AppResources.Id.tipText);
        statusText = (TextView) findViewById(AppResources.Id.statusText);
        openButton = (MyButtonTextView) findViewById(AppResources.Id.openButton);
        openButton.setBackgroundDrawables(AppResources.DrawableIds.normal, AppResources.DrawableIds.pressed, AppResources.DrawableIds.active);
        openButton.setCheckedListener(openListener);
        
        // Starts in the downloading state, and the branch at the end of onCreate switches to the
        // ready state when the file already exists.
        statusText.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        titleView.setRightButtonsVisible(false);

        // 内容赋值
        fileIconView.setImageResource(ResourceUtils.getFileIcon(FileUtils.getLowerCaseExtension(result.getData())));
        fileNameView.setText(result.getMessage());
        tipText.setText("本应用暂时无法打开该文件\n您可以用外部应用打开");
        openButton.setText("用外部应用打开");
        
        // 判断本地文件是否存在, 存在则显示open, 不存在则开始下载
        String fileDir = ActivityHelper.getPhotoDir("files");
        filePath = fileDir + "/" + result.getMessage();
        // The message is used as a file name, so a name such as "../x.pdf" canonicalizes outside
        // the files directory and is refused before anything is written.
        if (!isInsideDir(fileDir, filePath)) {
            statusText.setText("下载失败!");
            UiHelper.showShortToast(this, "下载失败!");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // Only a missing file is downloaded, and an existing one is reused as it is; the
            // re-download button is the way to replace it.
            downloader.download(result.getData(), filePath);
        } else {
            statusText.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            titleView.setRightButtonsVisible(true);
        }
    }

    protected final void navigateBack() {
        this.onBackPressed();
    }

    /**
     * Compares canonical paths and requires the base plus a trailing separator as the prefix. With
     * base "/data/files", "/data/files/a" passes, while "/data/files2/a" and "/data/files" itself
     * are rejected; an IOException also counts as outside.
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


    //********** ******************** Handlers ********************* **********//
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            MyFileOpenActivity.this.navigateBack();
        }

        @Override
        public void onRightButtonClick() {
            // Returns to the downloading state before the same filePath is overwritten, so the
            // open button is hidden while the file is being rewritten.
            statusText.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            titleView.setRightButtonsVisible(false);

            downloader.download(result.getData(), filePath);
        }
    };
    
    private FileActionView.CheckedChangeListener openListener = new FileActionView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            Context context = MyFileOpenActivity.this;
            String path = filePath;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    // Android 7.0 起须经 FileProvider 共享文件
                    intent.setDataAndType(FileProvider.getUriForFile(context, AppConfig.appName + ".FileProvider", new File(path)), FileUtils.getMimeType(path));
                    // setFlags replaces any earlier flags, leaving only the read grant that lets
                    // the receiving app open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Below API 24 a plain file URI is passed directly, together with the new-task
                    // flag.
                    intent.setDataAndType(Uri.fromFile(new File(path)), FileUtils.getMimeType(path));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure, including ActivityNotFoundException when no app handles the type,
                // ends in a toast that carries the exception message.
                UiHelper.showLongToast(context, "没有可以打开该文件的应用!\n(" + e.getMessage() + ")");
            }
        }
    };

    private FileDownloader downloader = new FileDownloader();
    private FileDownloader.DownloadListener2 downloadListener = new FileDownloader.DownloadListener2() {
        @Override
        public void onTotalSize(int size) {

        }

        @Override
        public void onProgress(int totalSize, int readed) {
            // The float casts avoid integer division: 512 of 2048 bytes gives 0.25 * 100, shown as
            // 25%.
            statusText.setText("下载中......(" + (int) ((float) readed / (float) totalSize * 100) + "%)");
        }

        @Override
        public void onFinished(boolean _ok) {
            // Success switches to the ready state, while failure keeps the status text visible
            // with the error and leaves the open button hidden.
            if (_ok) {
                statusText.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                titleView.setRightButtonsVisible(true);
            } else {
                statusText.setText("下载失败!");
                UiHelper.showShortToast(MyFileOpenActivity.this, "下载失败!");
            }
        }
    };
}
