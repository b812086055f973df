/*
 * Shows a QR code that other devices scan to sign in to one course, and fetches a new code roughly
 * every 10 seconds. onCreate checks the "courseid" extra, sizes the image and makes the first
 * loadSignCode call. Each result, success or failure, posts message 1 ten seconds later, and the
 * handler answers by calling loadSignCode again, so the cycle runs by itself. The destroyed flag
 * and removeMessages in onDestroy stop the cycle, and callbacks that arrive after that return
 * early.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.galvalix.qrcode.QrCodeEncoder;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.TimeUtils;
import com.tools.util.Models.Result;
import com.tools.util.Strings;

/**
 * 老师签到二维码
 */
public class TeacherQrcodeActivity extends BaseActivity {

    public static final String TAG = TeacherQrcodeActivity.class.getSimpleName();

    private MyTitleView titleView;
    private ImageView qrcodeView;
    private TextView promptView;
    /**
     * This one dialog is shared by every fetch. Each fetch shows it at the start and dismisses it
     * in the callback, and onDestroy dismisses it too.
     */
    private LoadingDialog loadingHelper = new LoadingDialog(this);

    private int courseId;
    private DataLoader request;
    /**
     * Set only in onDestroy. The fetch callback checks it so a late reply neither touches views
     * nor schedules another fetch.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The screen stays on so the code remains visible for scanning.
        ActivityHelper.setKeepScreenOn(this);
        Bundle bundle = getIntent().getExtras();
        // Without "courseid" the activity finishes with a toast. The return keeps loadSignCode
        // from starting on a finished activity.
        if(!bundle.containsKey("courseid")) {
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
            return;
        }
		
        courseId = bundle.getInt("courseid");
        setContentView(R.layout.teacher_qrcode_activity);
		
        titleView = (MyTitleView) findViewById(R.id.teacher_qrcode_mytitle);
        titleView.setTitle("签到二维码");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);

        // 显示二维码
        qrcodeView = (ImageView) findViewById(R.id.teacher_qrcode_logo);
        // Width fills the parent, and height is the shorter screen side minus 20 dp. For example,
        // a 1080 px side at density 3 gives 1080 - 60 = 1020 px.
        qrcodeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    		AppConfig.getMinScreenSide() - DensityUtils.dpToPx(this, 20.0F)));

        promptView = (TextView) findViewById(R.id.teacher_qrcode_prompt);

        // Only this first fetch is started directly. Every later fetch comes from handler message
        // 1.
        loadSignCode();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dropping the pending message 1 stops the next scheduled fetch. Together with the
        // destroyed flag this ends the loop.
        handler.removeMessages(1);
        loadingHelper.dismiss();
        super.onDestroy();
    }

    /**
     * 提交获取签到二维码
     */
    private void loadSignCode(){
        // When offline, the method returns before any message 1 is posted. The 10-second cycle
        // then stops, and nothing in this class restarts it.
        if(!NetworkUtils.isConnected(TeacherQrcodeActivity.this)){
            MainNavConfig.appHelper.showNoNetwork(TeacherQrcodeActivity.this);
            return;
        }

        // The old image and time are cleared first, so a failed fetch leaves the view empty
        // instead of showing a stale code.
        qrcodeView.setImageDrawable(null);
        promptView.setText("");
        loadingHelper.show(2, "二维码读取中,请稍候...");
        // The URL and the signed remote dir are both built from train_signcode with the same
        // session and course ID.
        request = new DataLoader(TeacherQrcodeActivity.this, 
            MainNavConfig.apiConfig.buildUrl(
                "train_signcode", 
                MainNavConfig.session.getSessionId(), 
                courseId));
        request.setRemoteDir(
            MainNavConfig.apiConfig.buildSignedParam(
                "train_signcode", 
                MainNavConfig.session.getSessionId(),
                courseId));
        request.loadAsync(new DataLoader.Callback(){
				
            @Override
            public void onResult(Result result){
                if(destroyed){
                    return;
                }
                loadingHelper.dismiss();
                if(!result.isSelected()){
                    MainNavConfig.appHelper.showRequestError(TeacherQrcodeActivity.this);
                    // Every branch, error or success, posts the same 10 000 ms delay, so failures
                    // are retried on the same period as normal refreshes.
                    handler.sendEmptyMessageDelayed(1, 1000 * 10);
                }else{
                    ApiUrlHolder api = new ApiUrlHolder(result);
                    if(!api.isOk()){
                        MainNavConfig.appHelper.showDataError(TeacherQrcodeActivity.this);
                        handler.sendEmptyMessageDelayed(1, 1000 * 10);
                    }else if(!api.isSuccess()){
                        MainNavConfig.appHelper.showServerMessage(TeacherQrcodeActivity.this, api.getCode(), api.getMessage());
                        handler.sendEmptyMessageDelayed(1, 1000 * 10);
                    }else{
                        String url = Strings.format("tzstudy://sign_{0}_{1}", courseId, api.getDataString("qrcode"));
                        qrcodeView.setImageBitmap(QrCodeEncoder.encodeToBitmap(url));
                        // This prompt changes only after a successful fetch, so it shows when the
                        // current code was received.
                        promptView.setText("更新时间：" + TimeUtils.timeStamp());
                        handler.sendEmptyMessageDelayed(1, 1000 * 10);
                    }
                }
            }
        });
    }

    /**
     * Handler：定时重新读取二维码
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message runs a fetch. Only what = 1 is ever sent, always from the fetch
            // callback.
            loadSignCode();
        }
    };

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener(){

        @Override
        public void onLeftButtonClick(){
            // The left title button behaves exactly like the system back key.
            onBackPressed();
        }

        @Override
        public void onRightButtonClick(){
        }
    };
}
