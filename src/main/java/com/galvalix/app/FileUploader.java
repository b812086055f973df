/*
 * Uploads one local file per task to a fixed URL as a multipart/form-data POST on an AsyncTask,
 * and reports each stage to an optional callback. upload builds a task, stores it in the
 * SparseArray under its id, and start checks that the file can be read before executing it.
 * onPreExecute works out the total size and calls onStart, doUpload writes any parameter parts and
 * then the file in chunks that publish (total, sent) pairs, and onPostExecute turns the prefixed
 * result string into onFinish and drops the task from the map. The callback is read at each stage,
 * so set it before calling upload.
 */
package com.galvalix.app;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

public final class FileUploader {

	private int taskCount;
	private String url;
	private UploadCallback callback;
	private SparseArray<UploadTask> tasks = new SparseArray<UploadTask>();

	public FileUploader(String url){
		this.url = url;
	}

	/**
	 * Returns the new task's id, or -1 when the file is missing or cannot be read; in that case no
	 * background work starts and no callback fires.
	 */
	public final int upload(String filePath, String formName){
		UploadTask task = new UploadTask();
		this.tasks.put(task.taskId, task);
		return task.start(filePath, formName);
	}

	public final void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	final class UploadTask extends AsyncTask{

		public int taskId;
		public boolean running;

		private int totalSize;
		private byte[] data;
		private File file;
		private String formName;
		private String fileName;
		private Map<String, String> params;

		@Override
		protected final Object doInBackground(Object... arg0) {
			return doUpload();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doUpload returns a string beginning with "OK:" or "ER:", and the prefix is stripped
			// here, so "OK:done" becomes onFinish(true, "done").
			String resultString = (String)result;
			if( callback != null){
				if(resultString.startsWith("OK:")){
					callback.onFinish(true, resultString.substring(3));
				}else if(resultString.startsWith("ER:")){
					callback.onFinish(false, resultString.substring(3));
				}else{
					callback.onFinish(false, resultString);
				}
			}
			tasks.remove(this.taskId);
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			// Values come from publishProgress as {totalSize, bytes written so far}.
			Integer prog[] = (Integer[])values;
			if(callback != null){
				callback.onProgress(prog[0].intValue(), prog[1].intValue());
			}
		}

		HttpURLConnection connection;
		DataOutputStream output;
		String prefix;
		String boundary;
		String lineEnd;

		UploadTask(){
			// Ids are pre-incremented from the uploader's shared counter, so the first task gets 1
			// and each later task of the same uploader gets the next number.
			this.taskId = ++taskCount;
			running = true;
			totalSize = -1;
			connection = null;
			output = null;
			prefix = "--";
			// In the body each part opens with "--" plus this boundary, and the whole body closes
			// with "--" plus the boundary plus "--".
			boundary = "---------------------------123821742118716";
			lineEnd = "\r\n";
		}

		public final int start(String filePath, String formName){
			this.file = new File(filePath);
			this.formName = formName;
			this.params = null;
			// The check runs before execute, so an unreadable path returns -1 without starting the
			// AsyncTask.
			if(!file.exists() || !file.canRead()){
				this.taskId = -1;
				return this.taskId;
			}else{
				this.fileName = file.getName();
			}
			this.execute();
			return this.taskId;
		}

		@Override
		protected final void onPreExecute() {
			// totalSize is only filled in when a callback is set; otherwise it stays -1 and
			// progress is never reported anyway.
			if( callback!=null ){
				if( data!=null && data.length>0){
					totalSize = data.length;
				}else if( file.exists() )
					totalSize = (int)file.length();
				callback.onStart();
			}

		}

		private String doUpload(){
			try{

				URL url = new URL(FileUploader.this.url);
				Log.e("httpdebug","PPUpload.success=>" + FileUploader.this.url);
				//opt url connection
				connection = (HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0) Gecko/20100101 Firefox/6.0");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				//opt params
				output = new DataOutputStream(connection.getOutputStream());
				// Each parameter becomes its own form-data part, written before the file part.
				if(params!=null){
					Iterator iter = params.keySet().iterator();
					while(iter.hasNext()){
						String key = (String)iter.next();
						String value = params.get(key);
						output.writeBytes(prefix + boundary + lineEnd);
						output.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
						output.writeBytes(lineEnd);
						output.writeBytes(value);
						output.writeBytes(lineEnd);
						Log.e("httpdebug","PPUpload.postParam:{key:" + key + ",value=" + value + "}");
					}
				}

				//opt file
				output.writeBytes(prefix + boundary + lineEnd);
				output.writeBytes("Content-Disposition: form-data; name=\"" + this.formName + "\"; filename=\"" + this.fileName + "\"" + lineEnd);
				output.writeBytes("Content-Type: application/octet-stream" + lineEnd);
				output.writeBytes(lineEnd);
				Log.e("httpdebug","PPUpload.postFile:{name:" + this.formName + ", filename:" + this.fileName + "}");
				//send file
				int i = 0;
				// Chunks are at most 10240 bytes. A 25000-byte array goes out as 10240, 10240 and
				// 4520 bytes, after which min(0, 4520) gives 0 and the loop ends.
				int max = 10240;
				if(data!=null){
					max = Math.min(data.length, max);
					byte[] buffer = new byte[max];
					System.arraycopy(data, 0, buffer, 0, max);
					while(running && max>0){
						output.write(buffer, 0, max);
						i += max;
						publishProgress(new Integer[]{totalSize, i});
						max = Math.min(data.length-i, max);
						buffer = new byte[max];
					}
				}else{
					FileInputStream fi = new FileInputStream(file);
					max = Math.min(fi.available(), max);
					byte[] buffer = new byte[max];
					int j = fi.read(buffer, 0, max);
					while(running && j>0){
						output.write(buffer, 0, max);
						i += max;
						publishProgress(new Integer[]{totalSize, i});
						max = Math.min(fi.available(), max);
						j = fi.read(buffer, 0,max);
					}
					fi.close();
				}

				// When running is false the closing boundary is never written, the response is not
				// read, and the task reports "ER:stop".
				if(!running)//not finished,abort
					return "ER:stop";

				output.writeBytes(lineEnd);
				output.writeBytes(prefix + boundary + prefix + lineEnd);
				publishProgress(new Integer[]{totalSize, i});
				
				//http result
				InputStream is = connection.getInputStream();
				StringBuffer sb = new StringBuffer();
				int j = 0;
				while((j=is.read())!=-1){
					sb.append((char)j);
				}
				// The response body is read one byte per char, trimmed and marked with "OK:".
				String result = "OK:" + sb.toString().trim();
				is.close();
				output.flush();
				output.close();
				return result;
			}catch(Exception e){
				// Any exception, whether from connecting, writing or reading, becomes "ER:" plus
				// its message, which onPostExecute reports as a failure.
				return "ER:" + e.getMessage();
			}
		}
	}

	/**
	 * Both check methods return without throwing for any chain, and getAcceptedIssuers returns
	 * null.
	 */
	public final static class TrustAllManager implements X509TrustManager {

		@Override
		public final void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {

		}

		@Override
		public final void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {

		}

		@Override
		public final X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	public interface UploadCallback{
		abstract void onStart();
		/**
		 * size is the total from onPreExecute, or -1 if it was not set; pos is the number of bytes
		 * written so far.
		 */
		abstract void onProgress(int size, int pos);
		abstract void onFinish(boolean success, String info);
	}

}
