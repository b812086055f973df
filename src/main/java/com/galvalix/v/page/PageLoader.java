/*
 * Loads pages for a paged list through DataLoader and passes each one to the subclass's
 * processPage before returning it. loadPage reads the first page from cache synchronously.
 * refreshAsync rebuilds a page from cache or the network on a worker thread. loadNextAsync fetches
 * the page after the given one from the network. With no path, the page number is appended to the
 * title as pageParam; otherwise it is appended to path, which becomes the remote directory. The
 * async methods share one listener field and the cancelled flag, and results reach the listener on
 * the UI thread.
 */
package com.galvalix.v.page;

import android.content.Context;
import android.os.AsyncTask;

import com.galvalix.app.AppConfig.DataLoader;
import com.tools.util.Models.Result;
import com.tools.util.Strings;
import com.tools.util.Throttle.Gate;
import com.tools.util.TimeUtils;
import com.tools.util.UrlParams;

/**
 * 多页的加载器
 */
public abstract class PageLoader<T extends Page<?>> {

	//分页的标识
	private String key;
	//远程服务器Url
	private String referer;
	//远程缓存目录
	private String path;
	//加载编码
	private String extra;

	//分页参数名称
	private String pageParam = "page";

	//取消回调
	private boolean cancelled = false;

	//是否加载成功
	private boolean loaded = false;

	//关联的上下文
	private Context context;

	public PageLoader(Context context) {
		this.context = context;
	}

	//设置关联的键值
	public final void setKey(String key) {
		this.key = key;
	}

	//设置远程Url
	public final void setReferer(String referer) {
		this.referer = referer;
	}

	//设置远程缓存获取目录
	public final void setPath(String path) {
		this.path = path;
	}

	//取消加载完成后的回调
	public final void cancel() {
		// Nothing in this class clears the flag, so after cancel no async load from this loader
		// reports back.
		cancelled = true;
	}

	//是否加载成功
	public final boolean isLoaded() {
		// Set on the first successful load and not reset anywhere in this class.
		return loaded;
	}

	//同步加载内容作为当前数据显示
	public final T loadCurrent() {
		return loadPage(key);
	}

	//从缓存加载起始页用于显示
	public final T loadPage(String key) {
		// The title is the request address. With no path and a non-null pageParam, DataLoader gets
		// that address with pageParam set to 1.
		T page = createPage();
		page.setTitle(key);

		//提取请求
		DataLoader loader = new DataLoader(context, path == null && pageParam != null ? UrlParams.appendParam(page.getTitle(), pageParam, 1) : page.getTitle());
		//设置远程服务器地址
		if (!Strings.isEmpty(referer)) {
			loader.setUrl(referer);
		}
		//设置编码
		if (!Strings.isEmpty(extra)) {
			loader.setCharset(extra);
		}

		//请求数据
		page.setRequest(loader.loadFromCache());
		page.setTimestamp(loader.getCacheDate());
		// Only a successful ApiResult marks the loader as loaded; the page is processed and
		// returned either way.
		if (page.getEntry().isSuccess()) {
			loaded = true;
		}

		//继续处理其它
		return processPage(page);
	}

	//刷新
	public final void refreshAsync(final T page, Callback<T> listener) {
		// Overwrites the shared listener, so a later call also redirects the callbacks of tasks
		// still running.
		this.listener = listener;
		new AsyncTask<Void, Void, T>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected T doInBackground(Void... params) {
				T request = createPage();
				request.setTitle(page.getTitle());

				//请求对象
				DataLoader loader = new DataLoader(context, path == null && pageParam != null ? UrlParams.appendParam(request.getTitle(), pageParam, 1) : request.getTitle());
				//设置远程服务器地址
				if (!Strings.isEmpty(referer)) {
					loader.setUrl(referer);
				}
				//设置远程缓存的目录
				if (path == null) {
					//如果path没有指定,pageParam已加在请求地址上
				} else {
					//如果path指定,pageParam加在path上
					loader.setRemoteDir(pageParam == null ? path : UrlParams.appendParamToQuery(path, pageParam, 1));
				}
				//设置编码
				if (!Strings.isEmpty(extra)) {
					loader.setCharset(extra);
				}

				//如果Url空,直接从缓存加载,否则网络加载
				if (page.getResponseText() == null) {
					request.setRequest(loader.loadFromCache());
					request.setTimestamp(loader.getCacheDate());
				} else {
					//从网络加载
					final Gate gate = new Gate((byte) 0);
					Result response = loader.refresh();
					gate.sleepRemaining();
					request.setRequest(response);
					// The old page's timestamp is kept unless fresh data is saved just below.
					request.setTimestamp(page.getTimestamp());

					//请求成功且地址有变化时保存缓存
					if (request.isValid() && !request.matchesResponse(page.getResponseText())) {
						loader.saveToCache();
						//更新为新的缓存日期
						request.setTimestamp(TimeUtils.timeStamp());
					}

					//如果请求成功
					if (request.isValid()) {
						loaded = true;
					}
				}

				//对处理的页进行自动处理
				return processPage(request);
			}

			@Override
			protected void onPostExecute(T result) {
				if (PageLoader.this.listener != null && !cancelled) {
					PageLoader.this.listener.onPageLoaded(result);
				}
			}
		}.execute();
	}

	//异步加载下一页(加载成功会增加原来页的页码)
	public final void loadNextAsync(final T page, Callback<T> listener) {
		this.listener = listener;
		new AsyncTask<Void, Void, T>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected T doInBackground(Void... params) {
				T request = createPage();

				//请求对象
				DataLoader loader = new DataLoader(context, path != null ? page.getTitle() : UrlParams.appendParam(page.getTitle(), pageParam, page.getPage() + 1));
				//设置远程缓存的目录
				if (path == null) {
					//如果path没有指定,pageParam已加在请求地址上
				} else {
					//如果path指定,pageParam加在path上
					loader.setRemoteDir(UrlParams.appendParamToQuery(path, pageParam, page.getPage() + 1));
				}
				//设置编码
				if (!Strings.isEmpty(extra)) {
					loader.setCharset(extra);
				}
				//强制从远程加载
				final Gate gate = new Gate((byte) 0);
				Result response = loader.loadSync();
				gate.sleepRemaining();

				//提取结果
				request.setRequest(response);

				//如果有效页码加一
				if (response.isSelected() && request.isValid()) {
					// On success the caller's page object is advanced in place from the worker
					// thread, for example from 2 to 3. The returned page is the new request page,
					// not the advanced one.
					page.setPage(page.getPage() + 1);
				}

				//对处理的页进行自动处理
				return processPage(request);
			}

			@Override
			protected void onPostExecute(T result) {
				// Delivers only if a listener is set and cancel was never called.
				if (PageLoader.this.listener != null && !cancelled) {
					PageLoader.this.listener.onPageLoaded(result);
				}
			}
		}.execute();
	}

	//处理页对象
	protected abstract T processPage(T page);

	//创建一个页
	protected abstract T createPage();

	//服务回调
	private Callback<T> listener;

	public interface Callback<T extends Page<?>> {
		//页加载完成
		void onPageLoaded(T page);
	}
}
