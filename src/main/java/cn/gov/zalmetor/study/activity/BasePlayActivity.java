/*
 * Base activity that counts study time while a lesson plays, forces a break after a randomised
 * stretch, and reports the time to the server. A Timer started in onResume posts a message every
 * second to a Handler built in onCreate, and the Handler counts only seconds for which isPlaying()
 * is true. When the count passes the target, the subclass is told, timing stops, and either the
 * lesson restarts at once (getTest() == 1) or a dialog waits for the user. onPause stops the
 * timer, submits the count as a signed study_record request and resets the counters. A failed
 * submission is saved in Preferences and retried on the next onResume.
 */
package cn.gov.zalmetor.study.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;
import cn.gov.zalmetor.study.c.Course;

import com.galvalix.app.AppConfig;
import com.galvalix.app.Logger;
import com.galvalix.app.Preferences;
import com.galvalix.app.SoundPlayer;
import com.galvalix.app.UiHelper;
import com.tools.util.Models;
import com.tools.util.RandomUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePlayActivity extends BaseActivity {
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    Dialog breakDialog;
    /**
     * Playing seconds counted since the counters were last reset in onPause. A break does not
     * reset it, so time before the break still goes into the next submission.
     */
    int secondNow = 0;
    /**
     * Value of secondNow beyond which the next break fires. Each startTiming call sets it again.
     */
    int secondTarget = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so ticks sent from the Timer's own thread are handled on the
        // UI thread. There the dialog and the subclass hooks may be touched.
        handler = new Handler() {
            @Override public final void handleMessage(Message msg) {
                UrlRouter router = MainNavConfig.appHelper;
                Logger.logError("play=>secondNow:" + secondNow + ",secondTarget:" + secondTarget);
                if (isPlaying()) {
                    // The post-increment compares the old count. With secondTarget 1250, the tick
                    // that finds secondNow at 1251 fires the break and leaves it at 1252. Ticks
                    // while nothing plays neither count nor fire.
                    if (secondNow++ > secondTarget) {
                        onStudyBreak();
                        stopTiming();
                        SoundPlayer.play(BasePlayActivity.this, R.raw.pause);
                        // Test sessions skip the dialog and resume at once, with a new target
                        // measured from the current count.
                        if (MainNavConfig.session.getTest() == 1) {
                            restartLesson();
                            startTiming();
                        } else {
                            breakDialog.show();
                        }
                    }
                }
            }
        };

        // Pressing the button restarts the lesson and the timing. The new target is the kept
        // secondNow plus another random stretch.
        breakDialog = UiHelper.createConfirmDialog(this, "休息一会", "按“确定”继续学习!",
                new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        restartLesson();
                        startTiming();
                    }
                });
    }

    @Override public void onResume() {
        super.onResume();
        startTiming();

        // Retries a submission saved after an earlier failure, but only when it belongs to the
        // signed-in user. record_uid is cleared before the request so that a quick second resume
        // does not resend it. The failure branch writes all four keys back for another try.
        if (Preferences.getInstance().getInt("record_uid")== MainNavConfig.session.getUserId()) {
            //标记已提交
            Preferences.getInstance().putInt("record_uid", 0);
            final int lessonId = Preferences.getInstance().getInt("record_lessonid");
            final int second = Preferences.getInstance().getInt("record_second");
            final String code = Preferences.getInstance().getString("record_code");

            AppConfig.DataLoader loader = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("study_record"));
            loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("study_record", MainNavConfig.session.getSessionId(), lessonId, second, code));
            loader.loadAsync(
                    new AppConfig.DataLoader.Callback() {
                        @Override
                        public final void onResult(Models.Result result) {
                            MainNavConfig.ApiUrlHolder apiResult = new MainNavConfig.ApiUrlHolder(result);
                            if (apiResult.isSuccess()) {
                            } else {
                                Preferences.getInstance().putInt("record_uid", MainNavConfig.session.getUserId());
                                Preferences.getInstance().putInt("record_lessonid", lessonId);
                                Preferences.getInstance().putInt("record_second", second);
                                Preferences.getInstance().putString("record_code", code);
                            }
                        }
                    }
            );
        }
    }

    @Override public void onPause() {
        super.onPause();
        stopTiming();
        UrlRouter router = MainNavConfig.appHelper;
        Logger.logError("play=>timingSubmit.mTimingSecondNow:" + secondNow);
        // Nothing is sent when no playing second was counted. The count is copied into a final
        // local because the fields are zeroed before the result arrives.
        if (secondNow > 0) {
            final int second = secondNow;
            AppConfig.DataLoader loader = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("study_record"));
            loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("study_record", MainNavConfig.session.getSessionId(), getLesson().getId(), second, getLessonCode()));
            loader.loadAsync(
                    new AppConfig.DataLoader.Callback() {
                        @Override
                        public final void onResult(Models.Result result) {
                            MainNavConfig.ApiUrlHolder apiResult = new MainNavConfig.ApiUrlHolder(result);
                            // Only a failed submission is written back to the stored record.
                            // On success nothing is stored.
                            if (apiResult.isSuccess()) {
                            } else {
                                // getLesson() and getLessonCode() are read when the result
                                // arrives, not when the request was made. Only one pending record
                                // is kept, so an earlier saved failure is replaced.
                                Preferences.getInstance().putInt("record_uid", MainNavConfig.session.getUserId());
                                Preferences.getInstance().putInt("record_lessonid", getLesson().getId());
                                Preferences.getInstance().putInt("record_second", second);
                                Preferences.getInstance().putString("record_code", getLessonCode());
                            }
                        }
                    }
            );
            // Zeroing here makes each submission cover only the seconds since the previous pause.
            // onResume then sets a fresh target starting from zero.
            secondTarget = 0;
            secondNow = 0;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (breakDialog != null) {
            breakDialog.dismiss();
            breakDialog = null;
        }
    }

    protected final void startTiming() {
        // Example: with secondNow at 40 and a random value of 1230, the target is 1270, and the
        // break comes on the tick that finds secondNow above 1270.
        secondTarget = secondNow + RandomUtil.nextInt(1200, 1300);
        timerTask = new TimerTask() {
            @Override public final void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        // The first tick comes after one second and then one follows every second. A new Timer is
        // made on each call because a cancelled Timer cannot be scheduled again.
        timer.schedule(timerTask, 1000L, 1000L);

    }

    protected final void stopTiming() {
        // Hides rather than dismisses the dialog, so it can be shown again later. The timer must
        // already have been created by startTiming.
        if (breakDialog.isShowing()) {
            breakDialog.hide();
        }
        timer.cancel();
        timerTask = null;
    }

    /**
     * Called after a break, just before timing restarts.
     */
    protected abstract void restartLesson();

    /**
     * Called first when a break fires, before the timer is stopped or the pause sound plays.
     */
    protected abstract void onStudyBreak();

    /**
     * Gates the count: while this returns false, ticks are ignored and no break can fire.
     */
    protected abstract boolean isPlaying();

    /**
     * Supplies the lesson id that onPause sends, both in the request and in a saved failure.
     */
    protected abstract Course.Lesson getLesson();

    protected abstract java.lang.String getLessonCode();
}
