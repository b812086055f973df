/*
 * Shows the about screen: title bar, app icon, version label and description, plus an update
 * button and a clear-cache button that share one listener. The update button and the title's right
 * button both go through checkForUpdate, which shows a toast and stops when offline, and otherwise
 * hands off to UpdateManager. The clear-cache button asks for confirmation, then runs
 * ClearCacheTask. That task lists the channel directory on external storage on a worker thread and
 * deletes each regular file it finds. It reports progress and the final count through the shared
 * loading dialog and the cachedFiles list.
 */
package com.galvalix.v.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.net.FileUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.ResourceUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.app.UpdateManager;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们的界面实现
 */
public class MyAboutActivity extends BaseActivity {

	private MyTitleView titleView;

	private ImageView iconView;
	private TextView versionText;
	private TextView descriptionText;

	private MyButtonTextView updateButton;
	private MyButtonTextView clearCacheButton;

	//标题栏按钮监听
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public void onLeftButtonClick() {
			MyAboutActivity.this.onLeftButtonClick();
		}

		@Override
		public void onRightButtonClick() {
			MyAboutActivity.this.onRightButtonClick();
		}
	};
	//按钮监听
	private FileActionView.CheckedChangeListener buttonListener = new FileActionView.CheckedChangeListener() {
		@Override
		public void onCheckedChanged(View button, boolean checked) {
			//检查更新
			if (button == updateButton) {
				checkForUpdate();
			}

			if (button == clearCacheButton) {
				// The given click listener starts a new ClearCacheTask each time it fires, so
				// deletion begins only after the user confirms.
				UiHelper.createConfirmCancelDialog(MyAboutActivity.this, "", "清理缓存可能要花点时间,请确认是否继续?", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//异步清理缓存
						new ClearCacheTask().execute();
					}
				}).show();
			}
		}
	};

	//缓存文件列表
	private List<String> cachedFiles = new ArrayList<String>();

	//使用正在加载对话框
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.aboutLayout);

		titleView = (MyTitleView) findViewById(AppResources.Id.titleView);
		titleView.setTitle(getResources().getString(AppResources.StringIds.title) + "");
		titleView.setTitleListener(titleListener);
		// Each theme color is applied only when the resource resolves to a non-zero value, so a
		// color left at 0 keeps the title view's own default.
		if (getResources().getColor(AppResources.ColorIds.titleBackground) != 0) {
			titleView.setTitleBackgroundColor(getResources().getColor(AppResources.ColorIds.titleBackground));
		}
		if (getResources().getColor(AppResources.ColorIds.titleText) != 0) {
			titleView.setTitleTextColor(getResources().getColor(AppResources.ColorIds.titleText));
		}
		if (getResources().getColor(AppResources.ColorIds.leftText) != 0) {
			titleView.setLeftText("");
			titleView.setLeftTextColor(getResources().getColor(AppResources.ColorIds.leftText));
		}
		titleView.setRightButtonsVisible(false);

		iconView = (ImageView) findViewById(AppResources.Id.iconView);
		versionText = (TextView) findViewById(AppResources.Id.versionText);
		descriptionText = (TextView) findViewById(AppResources.Id.descriptionText);

		// The label string is followed directly by the version name from ActivityHelper, with no
		// separator added.
		versionText.setText((getResources().getString(AppResources.StringIds.versionLabel).toString()) + "" + ActivityHelper.getVersionName(this));
		descriptionText.setText(getResources().getString(AppResources.StringIds.description).toString());

		updateButton = (MyButtonTextView) findViewById(AppResources.Id.updateButton);
		updateButton.setBackgroundColors(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
		updateButton.setTextColorsPair(ResourceUtils.getColor2(this, AppResources.ColorIds.normal), ResourceUtils.getColor2(this, AppResources.ColorIds.pressed));
		updateButton.setCheckedListener(buttonListener);

		clearCacheButton = (MyButtonTextView) findViewById(AppResources.Id.clearCacheButton);
		clearCacheButton.setBackgroundColors(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
		clearCacheButton.setTextColorsPair(ResourceUtils.getColor2(this, AppResources.ColorIds.normal), ResourceUtils.getColor2(this, AppResources.ColorIds.pressed));
		clearCacheButton.setCheckedListener(buttonListener);

		//创建提示对象
		progressDialog = new LoadingDialog(this, true);
	}

	private void checkForUpdate() {
		//检查网络
		if (!NetworkUtils.isConnected(this)) {
			UiHelper.showShortToast(this, getResources().getString(AppResources.StringIds.networkError));
			return;
		}

		//检查更新
		new UpdateManager(this).checkUpdate(1);
	}

	//标题栏左按钮
	protected final void onLeftButtonClick() {
		//直接返回
		this.onBackPressed();
	}

	//标题栏右按钮,检查更新
	protected final void onRightButtonClick() {

		checkForUpdate();
	}

	final class ClearCacheTask extends AsyncTask {

		/**
		 * Runs on the UI thread before the worker starts, so the dialog stays visible for the
		 * whole deletion.
		 */
		protected void onPreExecute() {
			progressDialog.show(2, "");

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return clearCache();
		}

		private Boolean clearCache() {
			// cachedFiles is shared with the UI-thread callbacks, so it is emptied first; the
			// count and progress total then reflect only this run.
			cachedFiles.clear();
			//需要删除的文件列表
			List<String> listFiles = cachedFiles;
			//需要删除的目录
			String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.channel + "/";
			//目录不存在则创建
			File dir = new File(rootDir);
			// Creates the directory so the recursive listing has a root; mkdir makes only the last
			// level, so it fails if the parent is missing.
			if (!dir.exists()) {
				dir.mkdir();
			}
			FileUtils.listFilesRecursive(listFiles, rootDir);
			int i = 0;
			while (i < cachedFiles.size()) {
				String fileName = cachedFiles.get(i);
				File file = new File(fileName);

				// Only existing regular files are deleted. Directories and vanished paths are
				// logged and skipped, but they still count toward progress.
				if (file.exists() && file.isFile()) {
					if (file.delete()) {
						System.out.println("删除单个文件" + file.getAbsoluteFile() + "");
					} else {
						System.out.println("删除单个文件" + file.getAbsoluteFile() + "");
					}
				} else {
					System.out.println("删除单个文件失败：" + file.getAbsoluteFile() + "");
				}

				try {
					// The 30 ms pause per entry paces the loop; 100 listed entries take at least
					// about 3 seconds.
					Thread.sleep(30);
				} catch (Exception e) {
					//忽略
				}

				// Publishes a 1-based position, so after the first entry the dialog shows 1
				// against the total.
				publishProgress(new Integer[]{i + 1});
				i++;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
			// The number shown is the size of the listed entries, not how many deletions
			// succeeded.
			UiHelper.showShortToast(MyAboutActivity.this, "" + cachedFiles.size() + "");
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The Integer array passed to publishProgress arrives as the varargs array itself, so
			// the cast recovers it. progress[0] is the position, and the total comes from the
			// shared list.
			Integer[] progress = (Integer[]) values;
			progressDialog.setMessage("" + progress[0] + "/" + cachedFiles.size() + ")");
		}
	}
}
