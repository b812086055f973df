/*
 * Downloads URLs to files on AsyncTask workers and reports to one shared listener. download
 * registers a task under an increasing id and streams the body in 1 KB chunks. Each progress
 * pair's first element tells a total-size report (0) from a bytes-so-far report (1), and
 * onProgressUpdate turns these into onTotalSize and onProgress calls on the UI thread.
 * onPostExecute reports the outcome and drops the task from the map.
 */
package com.galvalix.app;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.galvalix.net.HttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class FileDownloader {
	private int nextTaskId;
	private SparseArray<DownloadTask> tasks = new SparseArray<DownloadTask>();

	public final int download(String url, String path) {
		DownloadTask task = new DownloadTask();
		tasks.put(task.taskId, task);
		return task.start(url, path);
	}

	/**
	 * Read when each event arrives, so a listener set mid-download receives the later events.
	 */
	private DownloadListener2 listener;

	public final void setListener(DownloadListener2 value) {
		this.listener = value;
	}

	public interface DownloadListener2 {
		void onFinished(boolean manual);

		void onProgress(int total, int current);

		void onTotalSize(int total);
	}

	private final class DownloadTask extends AsyncTask<Object, Object, Object> {
		private String url;
		private String savePath;

		public int taskId;
		public boolean running;

		private int lastProgress;

		private DownloadTask() {
			// Ids start at 1 and come from the outer counter, so ids are unique within one
			// FileDownloader.
			taskId = ++nextTaskId;
			running = true;
			lastProgress = 0;
		}

		public final int start(String url, String savePath) {
			this.url = url;
			this.savePath = savePath;
			execute();
			return taskId;
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground(Object... arg0) {
			return doDownload();
		}

		@Override
		protected final void onPostExecute(Object arg0) {
			Boolean result = (Boolean) arg0;
			if (listener != null) {
				listener.onFinished(result.booleanValue());
			}

			tasks.remove(taskId);
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			Integer[] percent = (Integer[]) values;
			if (listener != null) {
				if (percent[0].intValue() == 0) {
					// lastProgress keeps the total size from the first report, so later onProgress
					// calls can pass it along with the bytes done.
					lastProgress = percent[1];
					listener.onTotalSize(lastProgress);
				} else {
					listener.onProgress(lastProgress, percent[1]);
				}
			}
		}

		private Boolean doDownload() {
			try {
				HttpClient client = HttpClientFactory.createClient(url);
				HttpGet get = new HttpGet(url);
				get.setHeader("Accept-Encoding", "identity");
				HttpResponse resp = client.execute(get);
				HttpEntity entity = resp.getEntity();

				final long totalSize = entity.getContentLength();
				publishProgress(new Integer[] { 0, (int) totalSize });

				// An unknown (-1) or zero length ends the task with false before any file is
				// created.
				if (totalSize <= 0) {
					return false;
				}
				InputStream is = entity.getContent();
				if (is != null) {
					int index = 0;
					int downloaded = 0;
					FileOutputStream os = new FileOutputStream(new File(savePath));
					byte[] buffer = new byte[1024];
					// running is checked before each read. The loop also ends at end of stream,
					// and the method returns true after closing the file.
					while (running && (index = is.read(buffer)) != -1) {
						os.write(buffer, 0, index);
						downloaded += index;
						publishProgress(new Integer[] { 1, downloaded });
					}
					os.flush();
					os.close();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
	}
}
