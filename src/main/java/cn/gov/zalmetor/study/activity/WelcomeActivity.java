/*
 * Shows the welcome screen with one of three backgrounds, fades it in, and then routes the user by
 * session state. A logged-in session opens the "main" page after a three-second delay. Any other
 * case logs the session out and opens "user_login" at once. Both branches finish this activity
 * after loading the next page, and the back key is ignored while it shows.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AnimationHelper;
import com.tools.util.RandomUtil;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

        rootLayout = (RelativeLayout) findViewById(R.id.welcome);

        // The cast applies to nextValue() before the remainder is taken, so idx is the truncated
        // value modulo 3. Any idx other than 1 or 2 leaves the layout's own background in place.
        int idx = (int) RandomUtil.nextValue() % 3;
        if (idx == 1)
            findViewById(R.id.welcome).setBackgroundResource(R.drawable.welcome1);
        else if (idx == 2)
            findViewById(R.id.welcome).setBackgroundResource(R.drawable.welcome2);

        // 显示动画
        AnimationHelper.playFadeIn(this, rootLayout);

        // 已登录的延时打开主界面，否则打开登录界面
        if (MainNavConfig.session.isLoggedIn()) {
            // Handler() is created in onCreate on the main thread, so it posts to that thread's
            // looper and run() executes on the UI thread 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MainNavConfig.appHelper.load(WelcomeActivity.this, "main", "", null);
                    ActivityHelper.finishActivity(WelcomeActivity.this);
                }
            }, 3000);
        } else {
            // Unlike the logged-in branch, this one loads the login page and finishes with no
            // delay.
            MainNavConfig.session.logout();

            MainNavConfig.appHelper.load(WelcomeActivity.this, "user_login", "", null);
            ActivityHelper.finishActivity(WelcomeActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // 欢迎界面停用BACK键
    }
}
