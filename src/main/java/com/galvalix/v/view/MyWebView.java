/*
 * Hosts a WebView in an inflated layout with a spinner, a retry button and a banner holding a
 * preview image, and reports page loads to a WebViewListener. The outcome of each load is tracked
 * as a string tag on the WebView. Navigations started by this class set the tag to "true",
 * onReceivedError sets it to "false", and onPageFinished reads it to show either the page or the
 * retry button. URLs the listener does not claim are split by UrlUtils.isHttpUrl: accepted ones
 * load in place after the cache mode is refreshed, and the rest go to ActivityHelper.openLink.
 * Downloads go either to DownloadManager or to an ACTION_VIEW intent, custom (fullscreen) views
 * are handed to a CustomViewListener, and geolocation requests are answered through a dialog.
 */
package com.galvalix.v.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.net.ResultFactory;
import com.galvalix.net.UrlUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.Logger;
import com.galvalix.qrcode2.QrCodeGenerator;

/**
 * 為標準WebView類添加錯誤處理
 *
 */
public class MyWebView extends LinearLayout {

	/**
	 * When shouldOverrideUrl returns true, the listener has handled the URL itself and the WebView
	 * loads nothing for it.
	 */
	public interface WebViewListener {
		public boolean shouldOverrideUrl(String url);
		
		public void onLoadStarted();
		public void onLoadSucceeded();
		public void onLoadFailed();
	}
	
	/**
	 * Receives the chrome client's show and hide calls unchanged, including the callback the page
	 * needs in order to leave the custom view.
	 */
	public interface CustomViewListener {
		public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);
		public void onHideCustomView2();
	}
	
	private ProgressBar loadingBar;
	private TextView retryButton, closeButton;
	private LinearLayout bannerLayout;
	private ImageView previewImage;
	private WebView webView;
	
	private WebViewListener webViewListener;
	private CustomViewListener customViewListener;
	private WebViewClient webViewClient;
	private WebChromeClient chromeClient;
	private DownloadListener downloadListener;
	
	/**
	 * initViews sets the indicator and the retry button off and autoplay on. The enable methods
	 * are the only way to turn on the first two, and no method in this class changes
	 * autoPlayVideos.
	 */
	private boolean showLoadingIndicator, showRetryButton, autoPlayVideos;
	private boolean offlineCacheEnabled = false;
	private boolean downloadWithManager = false;
	
	
	public MyWebView(Context context) {
		super(context);
		initViews();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		showLoadingIndicator = false;
		showRetryButton = false;
		autoPlayVideos = true;
		
		// The retry button sets the tag before reloading, so the reload counts as a success unless
		// an error arrives. Closing the banner also stops loadUrl from generating preview images.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == retryButton) {
					webView.setTag("true");
					webView.reload();
				}
				if (v == closeButton) {
					bannerLayout.setVisibility(View.GONE);
				}
			}
		};
		
		webViewClient = new WebViewClient() {

			// 載入的URL發生轉向動作時回呼
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener gets first say on every URL. Returning true in every case tells the
				// WebView that the client handled the URL, so in-place loads happen only through
				// the explicit loadUrl below.
				if (webViewListener == null || !webViewListener.shouldOverrideUrl(url)) {
					if (!UrlUtils.isHttpUrl(url)) {
						ActivityHelper.openLink(getContext(), ResultFactory.create("", url));
					} else {
						// The tag is reset before each in-place load so that an earlier error does
						// not mark the new page as failed.
						webView.setTag("true");
						updateCacheMode();
						view.loadUrl(url);
					}
				}
				return true;
			}

			// 頁面開始載入時回呼
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.logError("" + url);
				if (showLoadingIndicator) {
					loadingBar.setVisibility(View.VISIBLE);
				}
				
				if (webViewListener != null) { webViewListener.onLoadStarted(); }
				
				super.onPageStarted(view, url, favicon);
			}

			// 頁面載入完畢時回呼
			@Override
			public void onPageFinished(WebView view, String url) {
				
				if (showLoadingIndicator) {
					loadingBar.setVisibility(View.GONE);
				}
				
				// The tag is read without a null check. A load must therefore go through loadUrl,
				// goBack, retry or the URL override first, so that the tag is set.
				if (webView.getTag().equals("true")) {
					// 正常狀態
					webView.setVisibility(View.VISIBLE);
					if (showRetryButton) { retryButton.setVisibility(View.GONE); }
					
					if (webViewListener != null) { webViewListener.onLoadSucceeded(); }
					
					// Autoplay runs only after a successful load, by injecting the play script
					// into the finished page.
					if (autoPlayVideos) {
						playVideos();
					}
					
				} else {
					// 錯誤狀態
					webView.setVisibility(View.GONE);
					if (showRetryButton) { retryButton.setVisibility(View.VISIBLE); }
					
					if (webViewListener != null) {
						NetworkUtils.isConnected(getContext());
						
						webViewListener.onLoadFailed();
					}
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// This marks the current load as failed, so when onPageFinished runs for it, the
				// page stays hidden and the listener receives onLoadFailed.
				webView.setTag("false");
				
				// 錯誤狀態
				webView.setVisibility(View.GONE);
				if (showRetryButton) { retryButton.setVisibility(View.VISIBLE); }
			}
		};
		
		chromeClient = new WebChromeClient() {
			
			// 網頁正在載入時，不斷回呼以報告載入的進度(%)，發生在onPageStarted()及onPageFinished()之間
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			// 網頁中的JS要求開啟Geolocation授權
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The third argument to invoke is false, so the answer is not retained and the
				// site is asked again on its next request. Dismissing the dialog denies access in
				// the same way as Cancel.
				new AlertDialog.Builder(getContext())
					.setTitle(origin)
					.setMessage("Allow this site to access your location?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			
			// 網頁將顯示自訂的View(例如影片)
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// With no listener set, the request to show the custom view is dropped.
				if (customViewListener != null) { customViewListener.onShowCustomView2(view, callback); }
			}
			
			// 網頁將從自訂的View(例如影片)回到一般頁面
			@Override
			public void onHideCustomView() {
				if (customViewListener != null) { customViewListener.onHideCustomView2(); }
			}
			
		};
		
		downloadListener = new DownloadListener() {
			
			// 網頁請求下載時回呼
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				
				// The download request carries the cookies for that URL and may use only Wi-Fi. It
				// saves under the public Downloads directory with the name URLUtil.guessFileName
				// derives, and it shows a notification once the download completes.
				if (downloadWithManager) {
					
					Context context = MyWebView.this.getContext();
					
					// 使用DownloadManager下載
					String cookies = CookieManager.getInstance().getCookie(url);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.addRequestHeader("cookie", cookies);
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setVisibleInDownloadsUi(true);
					request.setAllowedOverRoaming(true);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					downloadManager.enqueue(request);
					
				} else {
					
					// 使用android系統下載
					Uri uri = Uri.parse(url);
					// The URL is handed to whatever activity handles ACTION_VIEW for it.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						MyWebView.this.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 沒有程式能開啟此下載時,頁面保持原樣
					}
					
				}
				
			}
		};
		
		// The layout is inflated with a null root and then added as this view's only child after
		// removeAllViews.
		RelativeLayout layout = (RelativeLayout) ActivityHelper.getLayoutInflater(this.getContext()).inflate(AppResources.Layout.my_web_view, null);
		
		loadingBar = (ProgressBar) layout.findViewById(AppResources.Id.web_progress);
		retryButton = (TextView) layout.findViewById(AppResources.Id.web_retry);
		retryButton.setOnClickListener(clickListener);
		bannerLayout = (LinearLayout) layout.findViewById(AppResources.Id.web_banner);
		closeButton = (TextView) layout.findViewById(AppResources.Id.web_banner_close);
		closeButton.setOnClickListener(clickListener);
		previewImage = (ImageView) layout.findViewById(AppResources.Id.web_banner_image);
		webView = (WebView) layout.findViewById(AppResources.Id.web_view);
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// 標準WebView設置
		WebSettings settings = webView.getSettings();
		// The cache mode starts at LOAD_DEFAULT, and updateCacheMode re-evaluates it before each
		// in-place load started by this class.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
		settings.setGeolocationEnabled(true);
		
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		
		this.removeAllViews();
		this.addView(layout);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	private void updateCacheMode() {
		// The network is checked at call time. With offline caching on and no connection, cached
		// copies are served even if stale, and any other combination uses LOAD_DEFAULT.
		if (offlineCacheEnabled && !NetworkUtils.isConnected(getContext())) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}
	
	private View.OnClickListener clickListener;
	
	public final void loadUrl(String url) {
		webView.setTag("true");
		updateCacheMode();
		webView.loadUrl(url);
		// A preview image is generated for the URL only while the banner is visible, so none is
		// made after the close button hides it.
		if (bannerLayout.getVisibility() == VISIBLE) {
			previewImage.setImageBitmap(QrCodeGenerator.createQrBitmap(url));
		}
	}
	
	/**
	 * The script plays every video element in the current document, and onPageFinished calls it
	 * when autoPlayVideos is on.
	 */
	public final void playVideos() {
		// 播放網頁中的影片
		webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
	}
	
	public final void pauseVideos() {
		// 暫停網頁中的影片
		webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].pause();}})()");
	}
	
	public final boolean canGoBack() {
		return webView.canGoBack();
	}
	
	/**
	 * With no history this returns false and leaves the tag unchanged. Otherwise it sets the tag
	 * so the earlier page counts as a success unless an error arrives.
	 */
	public final boolean goBack() {
		if (webView.canGoBack()) {
			webView.setTag("true");
			webView.goBack();
			return true;
		}
		return false;
	}
	
	public final void enableLoadingIndicator() {
		showLoadingIndicator = true;
	}
	
	public final void enableRetryButton() {
		showRetryButton = true;
	}
	
	public final void setWebViewListener(WebViewListener listener) {
		this.webViewListener = listener;
	}
	
	public final void setCustomViewListener(CustomViewListener listener) {
		this.customViewListener = listener;
	}
	
}
