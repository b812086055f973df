/*
 * Shows one course's comment list with pull-to-refresh and load-more, and lets the user post a
 * comment or delete one by long-pressing it. onCreate needs a "courseid" extra, sets the list
 * loader's signed path and puts the first page, returned directly by loadPage, into the adapter.
 * The adapter's Notices object is the state every callback reads: refresh replaces it, load-more
 * appends to it, and onResume refreshes it once it is expired. Posting and deleting each build
 * their own DataLoader and, on success, clear the input and call listListener.onRefresh so the
 * list reloads.
 */
package cn.gov.zalmetor.study.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseCommentAdapter;
import cn.gov.zalmetor.study.model.Notices;
import cn.gov.zalmetor.study.model.TeacherNoticeLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.tools.util.Models.Result;
import com.tools.util.UrlCodec;

/*
 * 交流
 */
public class CourseCommentActivity extends BaseActivity {

    private MyTitleView titleView;
    MyListView listView;
    CourseCommentAdapter adapter;
    /**
     * Loader for the comment list only. The send and delete callbacks declare their own local
     * loader, which hides this field inside those blocks.
     */
    private TeacherNoticeLoader loader;
    EditText contentInput;
    private MyButtonTextView actionButton;
    LoadingDialog progressDialog;

    /**
     * Read from the intent extras and used both in the list path and in the add-comment request.
     */
    private int courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // With no "courseid" extra the activity finishes before setContentView, so no view or
        // loader field is assigned, and the null check in onDestroy covers that case.
        if(bundle == null || !bundle.containsKey("courseid")){
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
            return;
        }
        courseId = bundle.getInt("courseid");
        setContentView(R.layout.course_comment_activity);

        this.titleView = (MyTitleView)findViewById(R.id.course_comment_mytitle);
        titleView.setTitle("交流");
        titleView.setTitleListener(this.titleListener);
        titleView.setLeftText("返回");

        // The right buttons are hidden, which matches the empty onRightButtonClick below.
        titleView.setRightButtonsVisible(false);

        listView = (MyListView)findViewById(R.id.course_comment_list);
        listView.setPullRefreshEnabled(true);
        // Load-more stays off until the list holds at least one item, either after this first load
        // or after a refresh.
        listView.setLoadMoreEnabled(false);
        listView.setActionListener(listListener);

        contentInput = (EditText)findViewById(R.id.course_comment_content);

        actionButton = (MyButtonTextView)findViewById(R.id.course_comment_action);
        actionButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml, R.drawable.button_rounddp2_xml);
        actionButton.setCheckedListener(sendListener);

        progressDialog = new LoadingDialog(this);
        loader = new TeacherNoticeLoader(this);
        // The loader path uses buildSignedParam, while the first page below uses buildUrl. Both
        // calls get the same name, session id and course id.
        loader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_commentlist", MainNavConfig.session.getSessionId(), courseId));
        adapter = new CourseCommentAdapter(this);
        adapter.setListener(itemListener);
        Notices notices = (Notices)loader.loadPage(MainNavConfig.apiConfig.buildUrl("train_commentlist", MainNavConfig.session.getSessionId(), courseId));
        adapter.setData(notices);
        listView.setAdapter(adapter);
        // The refresh time shown on the list comes from the timestamp of the page just loaded.
        listView.setRefreshTime(adapter.getData().getTimestamp());
        if(((Notices)adapter.getData()).getItems().size()>0){
            listView.setLoadMoreEnabled(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The expiry check runs 100 ms later, not at once, and only starts the list's refresh when
        // the current data is expired.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (((Notices)adapter.getData()).isExpired()) {

                    listView.startRefresh();
                }
            }

        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.cancel();
        }
    }

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onRightButtonClick() {
        }

        @Override
        public void onLeftButtonClick() {
            CourseCommentActivity.this.onBackPressed();
        }
    };

    MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {

        @Override
        public void onItemClick2(int position) {
        }

        @Override
        public void onRefresh() {
            // When offline, the refresh indicator is stopped 500 ms after the no-network message
            // rather than at once.
            if (!NetworkUtils.isConnected(CourseCommentActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(CourseCommentActivity.this);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.stopRefresh();
                    }

                }, 500);
                return;
            }

            // The callback stops the refresh indicator before any check, so the indicator ends on
            // every outcome, including errors and "no new data".
            loader.refreshAsync((Notices)adapter.getData(), new PageLoader.Callback() {

                @Override
                public void onPageLoaded(Page p) {
                    Notices notices = (Notices)p;

                    listView.stopRefresh();

                    // An invalid page is sorted into one of three cases in this order: request not
                    // selected shows a request error, entry not ok shows a data error, otherwise a
                    // server message appears only if the entry is not a success. In every case the
                    // old list data is kept.
                    if (!notices.isValid()) {
                        if (!notices.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(CourseCommentActivity.this);
                        } else if (!notices.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(CourseCommentActivity.this);
                        } else {
                            if (!notices.getEntry().isSuccess()) { 
                            	MainNavConfig.appHelper.showServerMessage(CourseCommentActivity.this, notices.getEntry().getCode(), notices.getEntry().getMessage());
                            }
                        }

                        return;
                    }

                    // When the current data already matches the response text of the returned page, the page
                    // is discarded and the list keeps its old items and refresh time.
                    if(((Notices)adapter.getData()).matchesResponse(notices.getResponseText())){
                    	MainNavConfig.appHelper.showNoNewData(CourseCommentActivity.this);
                    	return;
                    }

                    // A new page replaces the adapter's data as a whole; earlier load-more items
                    // are dropped.
                    adapter.setData(notices);
                    adapter.notifyDataSetChanged();

                    listView.setRefreshTime(((Notices)adapter.getData()).getTimestamp());

                    // Load-more is only ever switched on here, never off, so it stays enabled even
                    // after a refresh that returns no items.
                    if (((Notices)adapter.getData()).getItems().size() > 0) {
                        listView.setLoadMoreEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtils.isConnected(CourseCommentActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(CourseCommentActivity.this);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.stopLoadMore();
                    }

                }, 500);
                return;
            }

            // The current data is passed so the loader has it when fetching the next page. The
            // result is appended below rather than replacing the data.
            loader.loadNextAsync((Notices)adapter.getData(), new PageLoader.Callback() {

                @Override
                public void onPageLoaded(Page p) {
                    Notices notices = (Notices)p;

                    listView.stopLoadMore();
                    if (!notices.isValid()) {
                        if (!notices.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(CourseCommentActivity.this);
                        } else if (!notices.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(CourseCommentActivity.this);
                        } else {
                            if (!notices.getEntry().isSuccess()) {
                            	MainNavConfig.appHelper.showServerMessage(CourseCommentActivity.this, notices.getEntry().getCode(), notices.getEntry().getMessage());   
                            }
                        }

                        return;
                    }

                    // An empty page is taken as the end of the list; the adapter is left as it was
                    // and load-more stays enabled.
                    if (notices.getItems().size() == 0) {
                        MainNavConfig.appHelper.showNoMoreData(CourseCommentActivity.this);
                        return;
                    }

                    // Items are added one by one to the existing Notices, so earlier pages remain.
                    // The refresh time is not updated on this path.
                    for (int i = 0; i < notices.getItems().size(); i++) {
                        ((Notices)adapter.getData()).addItem((Notices.Notice) notices.getItems().get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private ListItemAdapter.ItemClickListener itemListener = new ListItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, String tag) {

        }

        @Override
        public void onItemLongClick(int position) {
            // Negative positions are rejected with a toast before the item lookup.
            if (position < 0) {
                UiHelper.showShortToast(CourseCommentActivity.this, "选择有误!");
                return;
            }
            // Declared final so the dialog callback can read the comment's id.
            final Notices.Notice notice= (Notices.Notice) ((Notices)adapter.getData()).getItems().get(position);

            // The dialog has a single "删除" option, so the which index is never examined.
            String[] items = {"删除"};

            new AlertDialog.Builder(CourseCommentActivity.this).setTitle("操作").setItems(items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {

                            if (!NetworkUtils.isConnected(CourseCommentActivity.this)) {
                                MainNavConfig.appHelper.showNoNetwork(CourseCommentActivity.this);
                                return;
                            }

                            // The progress dialog opens before the request and is dismissed first
                            // in the result callback, whatever the outcome.
                            progressDialog.show(2, "提交中,请稍候...");

                            // The delete request uses the "train_commentdel" parameter, with a
                            // signed remote dir built from the session id and this comment's id.
                            DataLoader loader = new DataLoader(
                                    CourseCommentActivity.this,
                                    MainNavConfig.apiConfig.getParam("train_commentdel"));
                            loader.setRemoteDir(
                                    MainNavConfig.apiConfig.buildSignedParam("train_commentdel", MainNavConfig.session.getSessionId(), notice.getId())
                            );
                            
                            loader.setCharset("utf-8");
                            loader.loadAsync(new DataLoader.Callback() {
                                @Override
                                public void onResult(Result result) {
                                    progressDialog.dismiss();
                                    // The result goes through the same three checks as the list
                                    // pages: not selected, holder not ok, not a success. Each
                                    // shows its own message and stops.
                                    if (!result.isSelected()) {
                                        MainNavConfig.appHelper.showRequestError(CourseCommentActivity.this);
                                        return;
                                    }

                                    ApiUrlHolder ret = new ApiUrlHolder(
                                            result);
                                    if (!ret.isOk()) {
                                        MainNavConfig.appHelper.showDataError(CourseCommentActivity.this);
                                        return;
                                    }
                                    if (!ret.isSuccess()) {
                                    	MainNavConfig.appHelper.showServerMessage(CourseCommentActivity.this, ret.getCode(), ret.getMessage());
                                        return;
                                    }

                                    // On success the server's message is shown, the input is
                                    // cleared and onRefresh is called directly, so the offline
                                    // check and the replace-data path run again.
                                    UiHelper.showLongToast(CourseCommentActivity.this, ret.getMessage());
                                    contentInput.setText("");
                                    listListener.onRefresh();
                                }

                            });
                        }
                    }).show();

        }
    };

    /**
     * Attached as the action button's checked-change listener, so it runs on each change of
     * checked state; isChecked is not read.
     */
    private CheckedChangeListener sendListener = new CheckedChangeListener() {

        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            // Only exactly empty text is rejected, so input made only of spaces passes this check.
            if (contentInput.getText().toString().equals("")) {
                UiHelper.showShortToast(CourseCommentActivity.this, "请输入留言内容!");
                contentInput.requestFocus();
                return;
            }
            UiHelper.createConfirmCancelDialog(CourseCommentActivity.this, "发送", "是否真的要发送?",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            if (!NetworkUtils.isConnected(CourseCommentActivity.this)) {
                                MainNavConfig.appHelper.showNoNetwork(CourseCommentActivity.this);
                                return;
                            }

                            progressDialog.show(2, "提交中,请稍候...");

                            DataLoader loader = new DataLoader(
                                    CourseCommentActivity.this,
                                    MainNavConfig.apiConfig.getParam("train_commentadd"));
                            
                            // The text is read when the confirm dialog is accepted, not when the
                            // button is pressed. It is URL-encoded as UTF-8 and passed with the
                            // session id and course id into the signed parameter.
                            loader.setRemoteDir(
                                    MainNavConfig.apiConfig.buildSignedParam("train_commentadd", MainNavConfig.session.getSessionId(), 
                                    		courseId,
                                    		UrlCodec.encode(contentInput.getText().toString(), "utf-8"))
                            );
                              
                            loader.setCharset("utf-8");
                            loader.loadAsync(new DataLoader.Callback() {
                                @Override
                                public void onResult(Result result) {
                                    // This result handling matches the delete path: dismiss, run
                                    // the three checks, then show the message, clear the input and
                                    // refresh.
                                    progressDialog.dismiss();
                                    if (!result.isSelected()) {
                                    	MainNavConfig.appHelper.showRequestError(CourseCommentActivity.this);
                                        return;
                                    }

                                    ApiUrlHolder ret = new ApiUrlHolder(
                                            result);
                                    if (!ret.isOk()) {
                                        MainNavConfig.appHelper.showDataError(CourseCommentActivity.this);
                                        return;
                                    }
                                    if (!ret.isSuccess()) {
                                    	MainNavConfig.appHelper.showServerMessage(CourseCommentActivity.this, ret.getCode(), ret.getMessage());
                                        return;
                                    }

                                    UiHelper.showLongToast(CourseCommentActivity.this, ret.getMessage());
                                    contentInput.setText("");
                                    // If the reloaded page has the same response text as the
                                    // current data, the refresh shows "no new data" and leaves the
                                    // list unchanged.
                                    listListener.onRefresh();
                                }

                            });
                        }
                    }).show();

        }

    };

}
