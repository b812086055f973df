/*
 * Loads the URL in the Result extra into a custom web view under a title bar that shows the Result
 * message. Back presses step through the web history before leaving, and links with non-HTTP
 * schemes go to ActivityHelper.openLink. Full-screen custom views requested by the page
 * temporarily replace the title bar and web view in a separate container. The protected flags
 * change how the load callbacks touch the title bar, and each callback then calls a matching
 * static hook.
 */
package com.galvalix.v.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.UiHelper;
import com.galvalix.net.ResultFactory;
import com.galvalix.net.UrlUtils;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.MyWebView;

public class MyWebActivity extends BaseActivity {
    private MyTitleView titleView;
    private MyWebView webView;

    /**
     * Checked in every load callback, so disableTitleButtons affects loads that start after it is
     * called.
     */
    private boolean titleButtonsEnabled = true;
    /**
     * Read only once in onCreate, so enableLoadingIndicator has an effect only if it is called
     * before that point.
     */
    private boolean loadingIndicatorEnabled = false;
    private int layoutRes = AppResources.Layout.webLayout;
    private ResultFactory.Result result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires extras with an "ExtrasBase" Result, whose message becomes the title and whose
        // data is the URL to load.
        result = (ResultFactory.Result) this.getIntent().getExtras().getSerializable("ExtrasBase");

        // 布局外观
        setContentView(layoutRes);
        titleView = (MyTitleView) findViewById(AppResources.Id.webTitle);
        titleView.setTitle(result.getMessage());
        titleView.setTitleListener(titleListener);
        // Color resources that resolve to 0 leave the title view's default colors in place.
        if (getResources().getColor(AppResources.ColorIds.titleBackground) != 0) titleView.setTitleBackgroundColor(getResources().getColor(AppResources.ColorIds.titleBackground));
        if (getResources().getColor(AppResources.ColorIds.titleText) != 0)titleView.setTitleTextColor(getResources().getColor(AppResources.ColorIds.titleText));
        if (getResources().getColor(AppResources.ColorIds.titleButton) != 0) {
            titleView.setLeftText("返回");
            titleView.setLeftTextColor(getResources().getColor(AppResources.ColorIds.titleButton));
        }

        // The right button is hidden here, so onRightButtonClicked is reached only if something
        // shows that button again.
        titleView.setRightButtonsVisible(false);
        
        webView = (MyWebView) findViewById(AppResources.Id.webView);
        webView.enableRetryButton();
        if (loadingIndicatorEnabled) {
        	webView.enableLoadingIndicator();
        }
        webView.setWebViewListener(webViewListener);
        webView.setCustomViewListener(customViewListener);
        // A null or empty URL gives a toast and leaves the web view unloaded.
        if (result.getData() == null || result.getData().length() == 0) {
            UiHelper.showShortToast(this, "无法加载内容");
        } else {
            webView.loadUrl(result.getData());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is used, so holding the key doesn't skip several
        // pages; with no history left, the key falls through to the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    
    protected final void navigateBack() {
        this.onBackPressed();
    }

    protected static void onRightButtonClicked() {

    }

    protected static void onPageLoadStarted() {

    }

    protected static void onPageLoadSucceeded() {

    }

    protected static void onPageLoadFailed() {

    }

    protected static void onCustomViewHidden() {

    }

    protected final MyTitleView getTitleView() {
        return titleView;
    }

    protected final void disableTitleButtons() {
        this.titleButtonsEnabled = false;
    }

    protected final void enableLoadingIndicator() {
    	this.loadingIndicatorEnabled = true;
    }

    //********** ******************** Handlers ********************* **********//
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            MyWebActivity.this.navigateBack();
        }

        @Override
        public void onRightButtonClick() {
            MyWebActivity.onRightButtonClicked();
        }
    };

    private MyWebView.WebViewListener webViewListener = new MyWebView.WebViewListener() {
        @Override
        public void onLoadStarted() {
            // The left text is emphasized on start and the progress is hidden on success or
            // failure, but only while title buttons are enabled.
            if (titleButtonsEnabled) {
                titleView.emphasizeLeftText();
            }
            MyWebActivity.onPageLoadStarted();
        }

        @Override
        public void onLoadSucceeded() {
            if (titleButtonsEnabled) {
                titleView.hideProgress();
            }
            MyWebActivity.onPageLoadSucceeded();
        }

        @Override
        public void onLoadFailed() {
            if (titleButtonsEnabled) {
                titleView.hideProgress();
            }
            MyWebActivity.onPageLoadFailed();
        }

        @Override
        public boolean shouldOverrideUrl(String _url) {
            // HTTP URLs return false so the web view loads them itself.
            if (UrlUtils.isHttpUrl(_url)) {
                return false;
            } else {
                // 其他协议，打开新Activity
                ActivityHelper.openLink(MyWebActivity.this, ResultFactory.create(result.getMessage(), _url));
                return true;
            }
        }
    };

    private MyWebView.CustomViewListener customViewListener = new MyWebView.CustomViewListener() {
        // Holds the callback of the custom view now on screen; null means no custom view is
        // showing.
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {
            // If a custom view is already showing, a new request only dismisses the old one
            // through its callback and returns, so the new view is not displayed.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }

            customViewCallback = callback;

            // The title bar and web view are hidden while the container holds the custom view full
            // screen, with orientation following the sensor.
            titleView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            FrameLayout frameLayout = (FrameLayout) findViewById(AppResources.Id.customViewContainer);
            frameLayout.setVisibility(View.VISIBLE);


            frameLayout.addView(view);

            MyWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            ActivityHelper.setFullScreen(MyWebActivity.this);
        }

        @Override
        public void onHideCustomView2() {
            // The callback is told the view is gone before the container is emptied. The steps
            // below then reverse the show path: restore user orientation, leave full screen, and
            // show the title and web view again.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            FrameLayout frameLayout = (FrameLayout) findViewById(AppResources.Id.customViewContainer);
            frameLayout.removeAllViews();
            frameLayout.setVisibility(View.GONE);

            MyWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            ActivityHelper.clearFullScreen(MyWebActivity.this);

            titleView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            
            MyWebActivity.onCustomViewHidden();
        }
    };
}
