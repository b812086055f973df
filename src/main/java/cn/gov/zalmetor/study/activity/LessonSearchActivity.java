/*
 * Lets the user type a keyword and lists the lessons that match. onCreate seeds the adapter with
 * the loader's current page and then clears its items, so the list starts empty. Pull-to-refresh
 * stays off throughout, so a refresh only happens when the search button or the keyboard
 * send/enter action calls onRefresh directly, after the request path has been set to include the
 * keyword. A refresh replaces the adapter's page and load-more appends the next page's items.
 * Tapping a row opens that lesson's detail, and onDestroy cancels the loader.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonAdapter;
import cn.gov.zalmetor.study.model.LessonListParser;
import cn.gov.zalmetor.study.model.LessonListResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;

/**
 * 课程搜索
 */
public class LessonSearchActivity extends BaseActivity {
    private MyTitleView titleView;
    private MyListView resultList;
    private EditText keywordInput; //搜索关键字
    private MyButtonTextView searchButton; //搜索按钮

    /**
     * Page loader for the lesson list. Its key comes from config in onCreate and its path is
     * replaced on every search.
     */
    private LessonListParser searchPresenter;
    private LoadingDialog loadingDialog;

    private LessonAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lesson_search_activity);
        titleView = (MyTitleView)findViewById(R.id.lesson_search_mytitle);
        titleView.setTitle("课程搜索");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);

        resultList = (MyListView)findViewById(R.id.lesson_search_list);
        // Pull-to-refresh is never re-enabled here. Load-more is switched on only after a refresh
        // that returns at least one item.
        resultList.setPullRefreshEnabled(false);
        resultList.setLoadMoreEnabled(false);
        resultList.setActionListener(listListener);

        keywordInput = (EditText)findViewById(R.id.lesson_search_skey);
        keywordInput.setOnEditorActionListener(editorActionListener);
        searchButton = (MyButtonTextView)findViewById(R.id.lesson_search_action);
        searchButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml, R.drawable.button_rounddp2_xml);
        searchButton.setCheckedListener(searchButtonListener);

        loadingDialog = new LoadingDialog(this, true);
        searchPresenter = new LessonListParser(this);
        searchPresenter.setKey(MainNavConfig.apiConfig.getParam("study_list"));
        adapter = new LessonAdapter(this);
        // The loader's current page provides the data object, and its items are cleared so no
        // earlier results appear before the first search.
        adapter.setData((LessonListResponse)searchPresenter.loadCurrent());
        adapter.getData().clearItems();
        resultList.setAdapter(adapter);

    }

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            LessonSearchActivity.this.onBackPressed();
        }

        @Override
        public void onRightButtonClick() {

        }
    };

    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {

        @Override
        public void onRefresh() {
            // The dialog shown by the search button and the refresh indicator are both closed
            // here, because no request will call back.
            if (!NetworkUtils.isConnected(LessonSearchActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(LessonSearchActivity.this);
                loadingDialog.dismiss();
                resultList.stopRefresh();
                return;
            }

            // Uses the path set by the search button just before this call.
            searchPresenter.refreshAsync((LessonListResponse)adapter.getData(), new PageLoader.Callback() {
                @Override
                public void onPageLoaded(Page page) {
                    LessonListResponse entry = (LessonListResponse)page;

                    // Closed first so they end on every outcome, including invalid pages.
                    loadingDialog.dismiss();
                    resultList.stopRefresh();

                    // The checks run in order, and only the first failing one shows a message.
                    if(!entry.isValid()) {
                        if (!entry.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(LessonSearchActivity.this);
                        } else if (!entry.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(LessonSearchActivity.this);
                        } else if (!entry.getEntry().isSuccess()) {
                            MainNavConfig.appHelper.showServerMessage(LessonSearchActivity.this, entry.getEntry().getCode(), entry.getEntry().getMessage());
                        }
                        return;
                    }

                    // A successful search replaces the whole page, and the list's refresh time is
                    // taken from it.
                    adapter.setData(entry);
                    adapter.notifyDataSetChanged();
                    resultList.setRefreshTime(adapter.getData().getTimestamp());

                    // Load-more is turned on once results exist and is not turned off again here.
                    if (adapter.getData().getItems().size() > 0) {
                        resultList.setLoadMoreEnabled(true);
                    }

                }
            });
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtils.isConnected(LessonSearchActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(LessonSearchActivity.this);
                // The load-more indicator stops after a 500 ms delay instead of at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultList.stopLoadMore();
                    }
                }, 500);
                return;
            }

            searchPresenter.loadNextAsync((LessonListResponse) adapter.getData(), new PageLoader.Callback() {
                @Override
                public void onPageLoaded(Page page) {
                    LessonListResponse entry = (LessonListResponse) page;

                    resultList.stopLoadMore();
                    if(!entry.isValid()) {
                        if (!entry.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(LessonSearchActivity.this);
                        } else if (!entry.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(LessonSearchActivity.this);
                        } else if (!entry.getEntry().isSuccess()) {
                            MainNavConfig.appHelper.showServerMessage(LessonSearchActivity.this, entry.getEntry().getCode(), entry.getEntry().getMessage());
                        }
                        return;
                    }

                    // An empty next page only shows a "no more data" message and leaves the list
                    // unchanged.
                    if (entry.getItems().size() == 0) {
                        MainNavConfig.appHelper.showNoMoreData(LessonSearchActivity.this);
                        return;
                    }

                    // The next page's items are appended to the page already shown, keeping
                    // earlier results in place.
                    for (int i = 0; i < entry.getItems().size(); i++) {
                        adapter.getData().addItem(entry.getItems().get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onItemClick2(int itemId) {
            LessonListResponse data = (LessonListResponse)adapter.getData();
            LessonListResponse.Lesson lesson = data.getItems().get(itemId);

            MainNavConfig.appHelper.load(LessonSearchActivity.this, "lesson_detail", "", lesson.getId());
        }

    };

    private FileActionView.CheckedChangeListener searchButtonListener = new FileActionView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean isSearchState) {
            // The trim is used only for the emptiness test; the request path below encodes the
            // untrimmed text, UTF-8 URL-encoded.
            if (Strings.isEmpty(keywordInput.getText().toString().trim())) {
                UiHelper.showLongToast(LessonSearchActivity.this, "请输入搜索内容");
                return;
            }

            // 搜索课程
            loadingDialog.show(2, "搜索中,请稍候...");

            // 根据搜索关键字更改请求path
            searchPresenter.setPath(
                    MainNavConfig.apiConfig.buildSignedParam("study_list",
                            MainNavConfig.session.getSessionId(), 0,
                            UrlCodec.encode(keywordInput.getText().toString(), "utf-8")));
            // Called directly because pull-to-refresh is disabled; it loads with the path set just
            // above.
            listListener.onRefresh();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the IME send action or an Enter key event counts, and event can be null for
            // IME actions. The button's click is performed instead of searching here, and true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchButton.performClick();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null only if onCreate did not get as far as creating the loader.
        if (searchPresenter != null) {
            searchPresenter.cancel();
        }
    }
}
