/*
 * Fragment-activity version of the study timer. It accumulates seconds in which the subclass
 * reports playback, interrupts with a break once a random target is passed, and uploads the total.
 * onResume starts a once-per-second Timer whose ticks reach a main-thread Handler made in
 * onCreate, and it first resends any record that failed earlier for the same user. onPause cancels
 * the Timer, sends the accumulated seconds with the lesson id and code, and zeroes the counters. A
 * failed upload is kept in Preferences until a later resume.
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

public abstract class BasePlayFragmentActivity extends BaseFragmentActivity {
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    Dialog breakDialog;
    /**
     * Seconds of playback accumulated since the last onPause reset. Breaks leave it unchanged, so
     * their earlier time is still reported.
     */
    int secondNow = 0;
    /**
     * Threshold for the next break. It is recomputed from secondNow on every startTiming call.
     */
    int secondTarget = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate, the UI thread. Timer ticks therefore
        // run here and can safely show dialogs and call the subclass.
        handler = new Handler() {
            @Override public final void handleMessage(Message msg) {
                UrlRouter router = MainNavConfig.appHelper;
                Logger.logError("play=>secondNow:" + secondNow + ",secondTarget:" + secondTarget);
                if (isPlaying()) {
                    // Compares the count before incrementing. If secondTarget is 1210, the break
                    // fires when secondNow reads 1211, after which it holds 1212. Ticks while
                    // paused leave it untouched.
                    if (secondNow++ > secondTarget) {
                        onStudyBreak();
                        stopTiming();
                        SoundPlayer.play(BasePlayFragmentActivity.this, R.raw.pause);
                        // When getTest() is 1, no dialog is shown: the lesson restarts and a new
                        // target is measured from the current count.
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

        // Confirming closes the dialog, restarts the lesson and starts a new Timer. The
        // accumulated secondNow carries over.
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

        // Resends the stored failed record only if it was saved for the current user. record_uid
        // is zeroed before sending so that the record is not sent twice. If the request fails
        // again, all four keys are restored for the next resume.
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
        // Sends only when at least one playing second was counted. The final copy keeps the value
        // for the callback after the fields are reset below.
        if (secondNow > 0) {
            final int second = secondNow;
            AppConfig.DataLoader loader = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("study_record"));
            loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("study_record", MainNavConfig.session.getSessionId(), getLesson().getId(), second, getLessonCode()));
            loader.loadAsync(
                    new AppConfig.DataLoader.Callback() {
                        @Override
                        public final void onResult(Models.Result result) {
                            MainNavConfig.ApiUrlHolder apiResult = new MainNavConfig.ApiUrlHolder(result);
                            // Only a failed submission overwrites the stored record. A success
                            // leaves nothing stored.
                            if (apiResult.isSuccess()) {
                            } else {
                                // The lesson id and code are taken at callback time from the
                                // subclass. A newer failure overwrites whatever record was already
                                // stored.
                                Preferences.getInstance().putInt("record_uid", MainNavConfig.session.getUserId());
                                Preferences.getInstance().putInt("record_lessonid", getLesson().getId());
                                Preferences.getInstance().putInt("record_second", second);
                                Preferences.getInstance().putString("record_code", getLessonCode());
                            }
                        }
                    }
            );
            // The reset happens as soon as the request is queued, without waiting for its result.
            // The next submission therefore counts from zero.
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
        // Example: secondNow 0 and a random value of 1290 give a target of 1290, so the first
        // break comes after roughly 1291 playing seconds.
        secondTarget = secondNow + RandomUtil.nextInt(1200, 1300);
        timerTask = new TimerTask() {
            @Override public final void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        // Ticks start after one second and repeat every second. Each call makes a fresh Timer,
        // since a cancelled one cannot take new tasks.
        timer.schedule(timerTask, 1000L, 1000L);

    }

    protected final void stopTiming() {
        // The dialog is hidden, not dismissed, so the same instance can reappear. startTiming must
        // have run first for the timer to exist.
        if (breakDialog.isShowing()) {
            breakDialog.hide();
        }
        timer.cancel();
        timerTask = null;
    }

    /**
     * Called after a break, right before timing resumes.
     */
    protected abstract void restartLesson();

    /**
     * Runs first when the break threshold is passed, before timing stops.
     */
    protected abstract void onStudyBreak();

    /**
     * Only ticks during which this returns true are counted toward the break and the upload.
     */
    protected abstract boolean isPlaying();

    /**
     * Supplies the lesson id that onPause uploads or saves after a failure.
     */
    protected abstract Course.Lesson getLesson();

    protected abstract java.lang.String getLessonCode();
}
