/*
 * Lists the videos of one special-topic subject and opens a player for the one tapped. onCreate
 * needs an "id" extra, or it shows a toast and finishes. It points the loader at the subject's
 * signed path and seeds a sorted adapter from the page loaded for the subject URL. Every onResume
 * schedules a refresh that replaces and re-sorts the list only when the response text differs from
 * the data already shown. A tapped item with a non-zero video id becomes a Course.Lesson that
 * starts one of three player activities, chosen by its three-screen value.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonSubjectDetailAdapter;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.model.CourseVideoParser;
import cn.gov.zalmetor.study.model.CourseVideoResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Strings;

/**
 * 专题课程
 */
public class LessonSubjectDetailActivity extends BaseActivity {
    private MyTitleView titleView;
    private MyListView listView;
    private LessonSubjectDetailAdapter adapter;

    private CourseVideoParser presenter;
    private LoadingDialog loadingDialog;
    private int subjectId;
    /**
     * Generated once per onCreate as "android_" plus random hex, and passed under "LessonCode" to
     * every player started from this screen.
     */
    private String lessonCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        // A missing bundle or "id" key finishes the activity before the layout or the loader
        // exist, which is why onDestroy checks presenter for null.
        if (bundle == null || !bundle.containsKey("id")) {
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
            return ;
        }

        subjectId = bundle.getInt("id");
        lessonCode = "android_" + Strings.randomHex();

        setContentView(R.layout.lesson_subject_detail_activity);
        titleView = (MyTitleView)findViewById(R.id.lesson_subject_detail_mytitle);
        titleView.setTitle("专题详情");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);


        listView = (MyListView)findViewById(R.id.lesson_subject_detail_list);
        listView.setPullRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setActionListener(listListener);

        loadingDialog = new LoadingDialog(this, true);
        presenter = new CourseVideoParser(this);
        // Refreshes go to the signed subject path, built from the session id and the subject id.
        presenter.setPath(MainNavConfig.apiConfig.buildSignedParam("study_specialdetail", MainNavConfig.session.getSessionId(), subjectId));

        adapter = new LessonSubjectDetailAdapter(this);
        adapter.setListener(adapterListener);
        // Seeds the list as soon as the screen opens, ahead of the refresh scheduled in onResume,
        // and the items are sorted before the adapter is attached.
        adapter.setData((CourseVideoResponse) presenter.loadPage(MainNavConfig.apiConfig.buildUrl("study_specialdetail", MainNavConfig.session.getSessionId(), subjectId)));
        adapter.sortItems();
        listView.setAdapter(adapter);
        // The refresh time shown comes from the seeded page.
        listView.setRefreshTime(adapter.getData().getTimestamp());

    }

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            LessonSubjectDetailActivity.this.onBackPressed();
        }

        @Override
        public void onRightButtonClick() {

        }
    };

    MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {

        @Override
        public void onRefresh() {
            if (!NetworkUtils.isConnected(LessonSubjectDetailActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(LessonSubjectDetailActivity.this);
                listView.stopRefresh();
                return;
            }

            // The reading dialog appears only while the loader has not loaded yet; later refreshes
            // run without it.
            if (!presenter.isLoaded()) {
                loadingDialog.show(2, "读取中,请稍候...");
            }

            presenter.refreshAsync((CourseVideoResponse) adapter.getData(), new PageLoader.Callback() {
                @Override
                public void onPageLoaded(Page page) {
                    CourseVideoResponse entry = (CourseVideoResponse) page;

                    loadingDialog.dismiss();
                    listView.stopRefresh();

                    // The checks run in order, and only the first failing one shows a message.
                    if (!entry.isValid()) {
                        if (!entry.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(LessonSubjectDetailActivity.this);
                        } else if (!entry.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(LessonSubjectDetailActivity.this);
                        } else if (!entry.getEntry().isSuccess()) {
                            MainNavConfig.appHelper.showServerMessage(LessonSubjectDetailActivity.this, entry.getEntry().getCode(), entry.getEntry().getMessage());
                        }
                        return;
                    }

                    // An unchanged response text also keeps the current sort order and refresh time.
                    if(adapter.getData().matchesResponse(entry.getResponseText())) {
                        //如果和缓存的URL相同 不做操作
                        return;
                    }

                    // Every new page is sorted before notifyDataSetChanged, so the list is always
                    // drawn in sorted order.
                    adapter.setData(entry);
                    adapter.sortItems();
                    adapter.notifyDataSetChanged();
                    listView.setRefreshTime(adapter.getData().getTimestamp());
                }
            });
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onItemClick2(int itemId) {
            // itemId is used as an index into the shown items.
            CourseVideoResponse data = (CourseVideoResponse) adapter.getData();
            CourseVideoResponse.CourseVideo videoItem = data.getItems().get(itemId);

            // An item with video id 0 opens nothing.
            if (videoItem.getVideoId() != 0) {
                Course.Lesson lesson = new Course.Lesson();
                lesson.setId(videoItem.getVideoId());
                lesson.setTitle(videoItem.getVideoTitle());
                lesson.setVideo(videoItem.getVideoFile());
                // The video length is cast to float for the lesson's time length.
                lesson.setTimeLength((float) videoItem.getVideoLen());
                lesson.setThreeScreen(videoItem.getThreeScreen());
                lesson.setLearnPosition(videoItem.getLearnPosition());

                // The lesson is passed whole as a Serializable under "LessonDetailItem", with the
                // per-screen code under "LessonCode".
                Bundle bundle = new Bundle();
                bundle.putSerializable("LessonDetailItem", lesson);
                bundle.putString("LessonCode", lessonCode);
                // 首先判断是否支持三分屏
                if (lesson.getThreeScreen() == 1) {
                    // Three-screen value 1 opens PlaySfpaFragmentActivity, 2 opens
                    // PlaySfpbFragmentActivity, and any other value opens PlayActivity.
                    ActivityHelper.startActivityWithExtras(LessonSubjectDetailActivity.this, PlaySfpaFragmentActivity.class, bundle);
                } else if (lesson.getThreeScreen() == 2) {
                    ActivityHelper.startActivityWithExtras(LessonSubjectDetailActivity.this, PlaySfpbFragmentActivity.class, bundle);
                } else {
                    ActivityHelper.startActivityWithExtras(LessonSubjectDetailActivity.this, PlayActivity.class, bundle);
                }
            }
        }
    };

    private ListItemAdapter.ItemClickListener adapterListener = new ListItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int itemId, String action) {

        }

        @Override
        public void onItemLongClick(int itemId) {

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from a player, refreshes after 100 ms the first time or
        // 1000 ms once data has loaded.
        long delayMillis = presenter.isLoaded() ? 1000 : 100;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listListener.onRefresh();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null only when onCreate finished early because the "id" extra was missing.
        if (presenter != null) {
            presenter.cancel();
        }
    }
}
