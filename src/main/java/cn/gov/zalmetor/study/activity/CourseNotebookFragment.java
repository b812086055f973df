/*
 * Shows the course introduction as HTML in a WebView, taken from the "Intro" field of an API
 * response. onCreateView builds a DataLoader for the train_notebook request and renders whatever
 * loadFromCache returns. loadData then fetches a fresh copy whenever the page becomes visible. A
 * successful response is saved to the cache and rendered, and renderIntro marks the loader
 * finished, which stops later loads from showing the loading dialog.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.v.view.LoadingDialog;
import com.tools.util.Models;

public class CourseNotebookFragment extends BaseFragment {

    private int courseId;
    private WebView introWebView;
    private LoadingDialog loadingView;
    private DataLoader dataLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        courseId = getArguments().getInt("courseid");

        View v = inflater.inflate(R.layout.course_notebook_fragment, null);
        //find views
        introWebView = (WebView) v.findViewById(R.id.course_notebook_intro);
        loadingView = new LoadingDialog(getActivity(), true);
        //load data
        {
            //数据加载器
            dataLoader = new DataLoader(getActivity(), MainNavConfig.apiConfig.buildUrl("train_notebook", MainNavConfig.session.getSessionId(), courseId));
            dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_notebook", MainNavConfig.session.getSessionId(), courseId));

            //从缓存读取
            ApiUrlHolder holder = new ApiUrlHolder(dataLoader.loadFromCache());
            // renderIntro ignores an unsuccessful holder, so an empty or failed cache leaves the
            // page blank until loadData succeeds.
            renderIntro(holder);
        }

        //return
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        //加载数据
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {//加载可见
            // The pager may call this before onCreateView, when dataLoader is still null.
            if (dataLoader != null) {
                loadData();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (!NetworkUtils.isConnected(getActivity())) {
            MainNavConfig.appHelper.showNoNetwork(getActivity());
            return;
        }

        // The dialog only appears while nothing has been rendered yet; after a render, refreshes
        // happen without it.
        if (!dataLoader.isFinished()) {
            loadingView.show(2, "读取中,请稍候...");
        }
        //请求数据
        dataLoader.loadAsync(new DataLoader.Callback() {
            @Override
            public final void onResult(Models.Result result) {
                loadingView.dismiss();

                // Errors are checked in order: failed request, unreadable response, then a server
                // failure with its code and message. Only a full success reaches the cache and the
                // view.
                if (!result.isSelected()) {
                    MainNavConfig.appHelper.showRequestError(getActivity());
                } else {
                    ApiUrlHolder holder = new ApiUrlHolder(result);
                    if (!holder.isOk()) {
                        MainNavConfig.appHelper.showDataError(getActivity());
                    } else if (!holder.isSuccess()) {
                        MainNavConfig.appHelper.showServerMessage(getActivity(), holder.getCode(), holder.getMessage());
                    } else {
                        //保存到本地缓存
                        dataLoader.saveToCache();
                        //读取到数据,并处理
                        renderIntro(holder);
                    }
                }
            }
        });
    }

    /**
     * 渲染显示
     *
     * @param entry
     */
    private void renderIntro(ApiUrlHolder entry) {
        if (!entry.isSuccess()) {
            return;
        }

        //标记读取成功
        dataLoader.markFinished();
        introWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        introWebView.getSettings().setSupportZoom(false);//設置是否支持縮放功能。這個方法使用在zoomControl之前，是zoomControl的基礎。
        introWebView.getSettings().setBuiltInZoomControls(false);
        introWebView.getSettings().setJavaScriptEnabled(true);
        introWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js可以直接开新窗口
        introWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Renders the Intro field as an HTML string with no base URL.
        introWebView.loadDataWithBaseURL(null, entry.getValue("Intro"), "text/html", "utf-8", null);
    }
}
