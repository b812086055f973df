/*
 * Shows one course's files of a single type (from the "type" extra, default 1) in a
 * pull-to-refresh list, and for other types lets the user pick or take a photo and upload it.
 * onCreate reads the course id and type, fills the adapter from a first page returned by the
 * loader, and builds the capture/pick popup. onRefresh and onLoadMore either replace the adapter's
 * page or append to it. Long-press sends a train_fileverify request and then refreshes the list.
 * onActivityResult decodes, rotates and shrinks the chosen image, writes it to tmp.jpg and calls
 * uploadPhoto. The photoPath field links the camera launch, saved state, processing and upload.
 */
package cn.gov.zalmetor.study.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseFileAdapter;
import cn.gov.zalmetor.study.model.TeacherFileListLoader;
import cn.gov.zalmetor.study.model.TeacherFileListResult;

import com.galvalix.AppResources;
import com.galvalix.net.FileUtils;
import com.galvalix.net.ResultFactory;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.FileUploader;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.UiHelper;
import com.galvalix.v.activity.MyFileOpenActivity;
import com.galvalix.v.activity.MyPhotoActivity;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.page.Shortcuts;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Models;
import com.tools.util.TimeUtils;
import com.tools.util.UrlCodec;

/**
 * Every listener below reads its list state from fileAdapter.getData(), cast to
 * TeacherFileListResult, so the adapter's current page is the single source for item positions,
 * the teacher flag and the refresh timestamp.
 */
public class CourseFileActivity extends BaseActivity {

    private MyTitleView titleView;
    MyListView listView;

    CourseFileAdapter fileAdapter;
    private TeacherFileListLoader fileLoader;
    /**
     * Comes from the required "courseid" extra and goes into the list path and URL in onCreate and
     * into the upload URL; the deletion request does not use it.
     */
    private int courseId;
    private int fileType = 1;  //1=资料,2=相册
    /**
     * Set to a new camera file path before the camera starts, restored in onCreate after
     * recreation, and replaced by the processed tmp.jpg path; uploadPhoto refuses to run while it
     * is null.
     */
    String photoPath;
    /**
     * Holds the last decoded image; it is recycled before each new decode so that two full-size
     * bitmaps are not held at once.
     */
    private Bitmap photoBitmap;
    /**
     * Built once in onCreate and shown from the right title button; each popup action dismisses it
     * before doing its own work.
     */
    PopupWindow popupWindow;
    /**
     * Shared by the deletion request and the upload; each finish callback dismisses it before
     * reporting the result.
     */
    LoadingDialog loadingDialog = new LoadingDialog(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file is kept when the screen is recreated while the camera is in front.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        Bundle bundle = getIntent().getExtras();
        // Without a course id the activity shows a toast and finishes before any view, loader or
        // adapter is created, so fileLoader stays null; onDestroy checks for this.
        if (bundle == null || !bundle.containsKey("courseid")) {
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
        } else {
            courseId = bundle.getInt("courseid");
            // A missing "type" keeps the default of 1; any other value is used as given in both
            // the list request and the adapter mode.
            if(bundle.containsKey("type")){
                fileType=bundle.getInt("type");
            }
            setContentView(R.layout.course_file_activity);
            titleView = (MyTitleView) findViewById(R.id.course_file_mytitle);
            // Only types 1 and 2 set a title; any other type keeps the title from the layout.
            if(fileType==1) {
                titleView.setTitle("资料");
            }
            if(fileType==2){
                titleView.setTitle("相册");
            }
            titleView.setTitleListener(titleListener);
            titleView.setLeftText("返回");
            titleView.setRightText("上传");
            // Type 1 hides the right "上传" button, so the photo popup and upload path can only be
            // reached for other types.
            if(fileType==1){
                titleView.setRightButtonsVisible(false);
            }

            listView = (MyListView) findViewById(R.id.course_file_list);
            listView.setPullRefreshEnabled(true);
            // Load-more starts off and is switched on below only when the first page has items;
            // onRefresh can switch it on later.
            listView.setLoadMoreEnabled(false);
            listView.setActionListener(listListener);

            fileLoader = new TeacherFileListLoader(this);
            // The loader's path and the URL passed to loadPage are built from the same name,
            // session id, course id and type, one signed and one as a URL.
            fileLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_filelist", MainNavConfig.session.getSessionId(), courseId, fileType));

            fileAdapter = new CourseFileAdapter(this);
            fileAdapter.setListener(this.fileItemListener);
            // loadPage returns a page straight away, so the list has data before any refresh runs;
            // the cast assumes the loader yields a TeacherFileListResult.
            fileAdapter.setData((TeacherFileListResult) fileLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_filelist", MainNavConfig.session.getSessionId(), courseId, fileType)));
            // Mode is set after setData here and again after each replacement in onRefresh,
            // keeping it tied to fileType.
            fileAdapter.setMode(fileType);

            listView.setAdapter(fileAdapter);
            listView.setRefreshTime(fileAdapter.getData().getTimestamp());
            // An empty first page leaves load-more off; for example, a course with no files shows
            // an empty list that can only be pulled to refresh.
            if (((TeacherFileListResult) fileAdapter.getData()).getItems().size() > 0) {
                this.listView.setLoadMoreEnabled(true);
            }

            LayoutInflater layoutInflater = ActivityHelper.getLayoutInflater(getApplication());

            // Inflated with no parent because the view is owned by the PopupWindow built below,
            // not by the activity layout.
            View layout = layoutInflater.inflate(R.layout.cameras_popup, null);

            layout.findViewById(R.id.cameras_popup_capture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first so the camera opens with no popup left over the list.
                    popupWindow.dismiss();
                    // The path is fixed before launching so the result handler knows where the
                    // camera wrote, e.g. <external storage>/DCIM/Camera/IMG_<timestamp>.jpg;
                    // onSaveInstanceState keeps it if the activity is recreated meanwhile.
                    photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/IMG_"
                            + TimeUtils.fileTimeStamp() + ".jpg";
                    ActivityHelper.takePhoto(CourseFileActivity.this, photoPath);
                }
            });

            layout.findViewById(R.id.cameras_popup_pick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    ActivityHelper.startIntentForResult(CourseFileActivity.this, intent);
                }
            });

            MyButtonTextView cancel = (MyButtonTextView) layout.findViewById(R.id.cameras_popup_cancel);
            cancel.setBackgroundDrawables(R.drawable.button_round_aide_xml, R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Full width and content height; focusable and outside-touchable are set so the popup
            // takes key and touch focus while it is open.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popwin_anim_up_style);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a 100 ms delay on the main thread, an expired page starts a pull refresh, which
        // runs through onRefresh below.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((TeacherFileListResult) fileAdapter.getData()).isExpired()) {
                    listView.startRefresh();
                }
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending list request so its callback does not run against a destroyed
        // activity; skipped when onCreate finished early.
        if (fileLoader != null) {
            fileLoader.cancel();
        }
    }

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            onBackPressed();
        }

        // Shows the capture/pick popup at the bottom of the window that holds titleView.
        @Override
        public void onRightButtonClick() {
            //add file
            popupWindow.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);
        }
    };

    /**
     * Handles the list's pull refresh, load-more and item taps; each network path first checks
     * connectivity.
     */
    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
        @Override
        public void onRefresh() {
            // Offline, the notice is shown and the refresh spinner is stopped after 500 ms instead
            // of at once.
            if (!NetworkUtils.isConnected(CourseFileActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(CourseFileActivity.this);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopRefresh();
                    }
                }, 500);
            } else {
                // refreshAsync gets the current page so the loader can refresh from it; the
                // callback result is cast to TeacherFileListResult.
                fileLoader.refreshAsync((TeacherFileListResult) fileAdapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        TeacherFileListResult pageData = (TeacherFileListResult) page;
                        // Stopped before the result is checked, so the spinner ends on success and
                        // on every error branch.
                        listView.stopRefresh();
                        if (!pageData.isValid()) {
                            // Errors are checked in order: an unselected response, then a not-ok
                            // result, then a not-success result whose code and message go to
                            // showServerMessage. A failure that passes all three checks shows
                            // nothing.
                            if (!pageData.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(CourseFileActivity.this);
                            } else if (!pageData.getEntry().isOk()) {
                                MainNavConfig.appHelper.showDataError(CourseFileActivity.this);
                            } else if (!pageData.getEntry().isSuccess()) {
                                MainNavConfig.appHelper.showServerMessage(CourseFileActivity.this, pageData.getEntry().getCode(), pageData.getEntry().getMessage());
                            }
                        } else {
                            // A refreshed reply whose text equals the shown page's leaves the list
                            // unchanged and only tells the user there is nothing new.
                            if (((TeacherFileListResult) fileAdapter.getData()).matchesResponse(pageData.getResponseText())) {
                                MainNavConfig.appHelper.showNoNewData(CourseFileActivity.this);
                            } else {
                                // The new page replaces the old one as a whole, then mode, redraw
                                // and refresh time follow so the list shows the new page's items
                                // and timestamp.
                                fileAdapter.setData(pageData);
                                fileAdapter.setMode(fileType);
                                fileAdapter.notifyDataSetChanged();
                                listView.setRefreshTime(((TeacherFileListResult) fileAdapter.getData()).getTimestamp());
                                if (((TeacherFileListResult) fileAdapter.getData()).getItems().size() > 0) {
                                    listView.setLoadMoreEnabled(true);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadMore() {
            // Offline, the load-more spinner is stopped after 500 ms, as in onRefresh.
            if (!NetworkUtils.isConnected(CourseFileActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(CourseFileActivity.this);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopLoadMore();
                    }
                }, 500);
            } else {
                // loadNextAsync gets the current page; the items it returns are appended, not
                // swapped in.
                fileLoader.loadNextAsync((TeacherFileListResult) fileAdapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        TeacherFileListResult pageData = (TeacherFileListResult) page;
                        listView.stopLoadMore();
                        // Uses the same three-step error order as onRefresh; a failure passing all
                        // three checks shows nothing.
                        if (!pageData.isValid()) {
                            if (!pageData.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(CourseFileActivity.this);
                            } else if (!pageData.getEntry().isOk()) {
                                MainNavConfig.appHelper.showDataError(CourseFileActivity.this);
                            } else if (!pageData.getEntry().isSuccess()) {
                                MainNavConfig.appHelper.showServerMessage(CourseFileActivity.this, pageData.getEntry().getCode(), pageData.getEntry().getMessage());
                            }
                        } else {
                            // An empty next page only shows a notice; load-more stays enabled, so
                            // the user can try again.
                            if (pageData.getItems().size() == 0) {
                                MainNavConfig.appHelper.showNoMoreData(CourseFileActivity.this);
                            } else {
                                // Each returned item is added to the page held by the adapter, so
                                // later refreshes compare against the merged list.
                                for (int i = 0; i < pageData.getItems().size(); i++) {
                                    ((TeacherFileListResult) fileAdapter.getData()).addItem((TeacherFileListResult.TeacherFileItem) pageData.getItems().get(i));
                                }
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick2(int pos) {
            // Only type 1 acts on this tap: the item's title and file URL go in the "ExtrasBase"
            // extra to MyFileOpenActivity; other types are handled by fileItemListener.
            final TeacherFileListResult.TeacherFileItem item = (TeacherFileListResult.TeacherFileItem) ((TeacherFileListResult) fileAdapter.getData()).getItems().get(pos);
            if(fileType==1){
                Bundle extras = new Bundle();
                extras.putSerializable("ExtrasBase", ResultFactory.create(item.getTitle(), item.getFileUrl()));
                Intent intent = new Intent(CourseFileActivity.this, MyFileOpenActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    };

    /**
     * Given to the adapter in onCreate; pos indexes the adapter page's item list.
     */
    private ListItemAdapter.ItemClickListener fileItemListener = new ListItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos, String value) {
            // A negative position only shows a toast.
            if (pos < 0) {
                UiHelper.showShortToast(CourseFileActivity.this, "选择有误!");
            } else {
                final TeacherFileListResult.TeacherFileItem item = (TeacherFileListResult.TeacherFileItem) ((TeacherFileListResult) fileAdapter.getData()).getItems().get(pos);
                // For type 2 a single-entry Shortcuts set (item URL plus title as badge) is sent
                // as "ImageViewData" to MyPhotoActivity; other types do nothing here.
                if (fileType == 2) {
                    Shortcuts shortcuts = new Shortcuts();
                    Shortcuts.Shortcut shortcut = new Shortcuts.Shortcut();
                    shortcut.setUrl(item.getFileUrl());
                    shortcut.setBadge(item.getTitle());
                    shortcuts.addShortcut(shortcut);
                    Bundle extras = new Bundle();
                    extras.putSerializable("ImageViewData", shortcuts);
                    ActivityHelper.startActivityWithExtras(CourseFileActivity.this, MyPhotoActivity.class, extras);
                }
            }
        }

        @Override
        public void onItemLongClick(int pos) {
            if (pos < 0) {
                UiHelper.showShortToast(CourseFileActivity.this, "选择有误!");
            } else {
                // The dialog is offered only when the page reports getIsTeacher() == 1; for any
                // other value a long-press does nothing.
                if (((TeacherFileListResult) fileAdapter.getData()).getIsTeacher() == 1) {
                    final TeacherFileListResult.TeacherFileItem item = (TeacherFileListResult.TeacherFileItem) ((TeacherFileListResult) fileAdapter.getData()).getItems().get(pos);
                    final String[] items = {"删除"};
                    AlertDialog.Builder listDialog =
                            new AlertDialog.Builder(CourseFileActivity.this);
                    listDialog.setTitle("操作")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Connectivity is checked when the dialog entry is chosen, not
                                    // when the long-press starts.
                                    if (!NetworkUtils.isConnected(CourseFileActivity.this)) {
                                        MainNavConfig.appHelper.showNoNetwork(CourseFileActivity.this);
                                    } else {
                                        loadingDialog.show(2, "提交中,请稍候...");
                                        // The request goes to the train_fileverify parameter, with
                                        // a remote dir signed from the session id, the item's id
                                        // and 2.
                                        AppConfig.DataLoader loader = new AppConfig.DataLoader(CourseFileActivity.this, MainNavConfig.apiConfig.getParam("train_fileverify"));
                                        loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_fileverify", MainNavConfig.session.getSessionId(), item.getId(), 2));
                                        loader.loadAsync(new AppConfig.DataLoader.Callback() {
                                            @Override
                                            public void onResult(Models.Result result) {
                                                // Dismissed first so every branch below runs with
                                                // the dialog closed.
                                                loadingDialog.dismiss();
                                                if (!result.isSelected()) {
                                                    MainNavConfig.appHelper.showRequestError(CourseFileActivity.this);
                                                } else {
                                                    // The raw result is wrapped and checked in order:
                                                    // not ok, then not success with the server's code
                                                    // and message, then success.
                                                    MainNavConfig.ApiUrlHolder apiResult = new MainNavConfig.ApiUrlHolder(result);
                                                    if (!apiResult.isOk()) {
                                                        MainNavConfig.appHelper.showDataError(CourseFileActivity.this);
                                                    } else {
                                                        if (!apiResult.isSuccess()) {
                                                            MainNavConfig.appHelper.showServerMessage(CourseFileActivity.this, apiResult.getCode(), apiResult.getMessage());
                                                        } else {
                                                            UiHelper.showLongToast(CourseFileActivity.this, apiResult.getMessage());
                                                            // On success the server message is shown and a pull
                                                            // refresh reloads the list from the server.
                                                            listView.startRefresh();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Uploads the file at photoPath to the course's train_fileadd URL as form field "file",
     * showing progress in loadingDialog; it does not refresh the list afterwards.
     */
    private void uploadPhoto() {
        if (!NetworkUtils.isConnected(CourseFileActivity.this)) {
            // Offline, a toast with the shared network-unavailable string is shown and nothing is
            // sent.
            UiHelper.showShortToast(CourseFileActivity.this, PageLauncher.getString2(CourseFileActivity.this, AppResources.StringIds.networkUnavailable));
        } else {
            if (photoPath == null) {
                UiHelper.showShortToast(CourseFileActivity.this, "请选择图片!");
            } else {
                String requestUrl = MainNavConfig.apiConfig.buildUrl("train_fileadd", MainNavConfig.session.getSessionId(), courseId);
                loadingDialog.showMessage("提交中,请稍候...");
                FileUploader uploader = new FileUploader(requestUrl);
                uploader.setCallback(new FileUploader.UploadCallback() {
                    // Belongs to this one uploader's callback; starting at 0 lets the first
                    // progress call update the dialog at once.
                    long lastProgressTime = 0;

                    @Override
                    public void onStart() {
                        loadingDialog.showMessage("上传中,请稍候...");
                    }

                    @Override
                    public void onProgress(int total, int uploaded) {
                        // Updates are limited to one per 200 ms; the integer percent is
                        // uploaded*100/total, e.g. 1000 of 3000 bytes gives 33%.
                        if (TimeUtils.currentMillis() > lastProgressTime + 200) {
                            lastProgressTime = TimeUtils.currentMillis();
                            loadingDialog.setMessage("上传中,请稍候...(" + (uploaded * 100 / total) + "%)");
                        }
                    }

                    @Override
                    public void onFinish(boolean success, String result) {
                        // Closed before any result so no branch leaves the dialog open.
                        loadingDialog.dismiss();
                        if (!success) {
                            MainNavConfig.appHelper.showRequestError(CourseFileActivity.this);
                        } else {
                            // The raw reply is passed through UrlCodec.convertCharset with "utf-8"
                            // before it is parsed for ok, success, code and message.
                            MainNavConfig.ApiUrlHolder apiResult = new MainNavConfig.ApiUrlHolder(UrlCodec.convertCharset(result, "utf-8"));
                            if (!apiResult.isOk()) {
                                MainNavConfig.appHelper.showDataError(CourseFileActivity.this);
                            } else {
                                if (!apiResult.isSuccess()) {
                                    MainNavConfig.appHelper.showServerMessage(CourseFileActivity.this, apiResult.getCode(), apiResult.getMessage());
                                } else {
                                    UiHelper.showLongToast(CourseFileActivity.this, apiResult.getMessage());
                                }
                            }
                        }
                    }
                });

                // Sends whatever file photoPath names now, which after onActivityResult is the
                // processed tmp.jpg.
                uploader.upload(photoPath, "file");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so a recreated activity can still read the photo in
        // onActivityResult.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; canceled or failed results skip both branches and the upload.
        if (resultCode == -1) {
            // photo taken with the camera
            if (requestCode == 1011) {
                // The old bitmap is recycled and cleared before decoding, so a failed decode
                // leaves photoBitmap null rather than stale.
                if (photoBitmap != null) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                System.gc();
                // A full decode is tried first; if it returns null, a decode with sample size 2 is
                // tried.
                photoBitmap = FileUtils.decodeBitmap(this, photoPath);
                if (photoBitmap == null) {
                    photoBitmap = FileUtils.decodeBitmapSampled(this, photoPath, 2);
                }
                System.gc();
                if (photoBitmap == null) {
                    UiHelper.showShortToast(this, "获取照片错误!");
                    return;
                }
                // A positive EXIF rotation is applied, and the rotated image is saved back over
                // the camera file; if rotation returns null the unrotated bitmap is kept.
                int degree = FileUtils.getExifRotation(photoPath);
                if (degree > 0) {
                    Bitmap newBmp = BitmapUtils.rotateBitmap(photoBitmap, degree);
                    if (newBmp != null) {
                        photoBitmap = newBmp;
                        FileUtils.saveBitmap(this, photoBitmap, photoPath);
                    }
                }
                System.gc();
                if (photoBitmap == null) {
                    UiHelper.showShortToast(this, "获取照片错误!");
                    return;
                }
                // Wider images are scaled to 1080 px keeping the aspect ratio; e.g. 4000x3000
                // gives 1080.0/4000*3000 = 810, so 1080x810.
                if (photoBitmap.getWidth() > 1080) {
                    photoBitmap = BitmapUtils.scaleBitmap(photoBitmap, 1080, (int) (1080.0F / photoBitmap.getWidth() * photoBitmap.getHeight()));
                }
                System.gc();
                if (photoBitmap == null) {
                    UiHelper.showShortToast(this, "获取照片错误!");
                    return;
                }
                // photoPath now names the processed copy, so uploadPhoto sends it rather than the
                // original camera file.
                photoPath = ActivityHelper.getPhotoDir("jpg") + "tmp.jpg";
                FileUtils.saveBitmapQuality(this, photoBitmap, photoPath, 100);
                System.gc();
            }
            // picture picked from the gallery
            if (requestCode == 1012) {
                // A result with no data or no Uri returns quietly with no toast and no upload.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                if (photoBitmap != null) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                System.gc();
                // Decodes from the Uri at sample size 1, then 2 if that fails; unlike the camera
                // branch, no EXIF rotation is applied.
                photoBitmap = BitmapUtils.decodeSampledUri(this, uri, 1);
                if (photoBitmap == null) {
                    photoBitmap = BitmapUtils.decodeSampledUri(this, uri, 2);
                }
                System.gc();
                if (photoBitmap == null) {
                    UiHelper.showShortToast(this, "获取照片错误!");
                    return;
                }
                if (photoBitmap.getWidth() > 1080) {
                    photoBitmap = BitmapUtils.scaleBitmap(photoBitmap, 1080, (int) (1080.0F / photoBitmap.getWidth() * photoBitmap.getHeight()));
                }
                System.gc();
                if (photoBitmap == null) {
                    UiHelper.showShortToast(this, "获取照片错误!");
                    return;
                }
                photoPath = ActivityHelper.getPhotoDir("jpg") + "tmp.jpg";
                FileUtils.saveBitmapQuality(this, photoBitmap, photoPath, 100);
                System.gc();
            }
            // Runs after any OK result that did not return early, including request codes handled
            // by neither branch, in which case photoPath keeps its previous value.
            this.uploadPhoto();
        }
    }
}
