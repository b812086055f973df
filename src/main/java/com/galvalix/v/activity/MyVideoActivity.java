/*
 * Plays a video from the path or URL in the Result extra inside a VideoView with standard media
 * controls, showing a non-cancelable spinner until the player is prepared. An optional "position"
 * extra gives a start offset in milliseconds. The same field later holds the position saved in
 * onPause, so playback resumes there, and the activity finishes itself when playback completes.
 */
package com.galvalix.v.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvalix.AppResources;
import com.galvalix.net.ResultFactory;

public class MyVideoActivity extends BaseActivity {
    public static final String TAG = MyVideoActivity.class.getSimpleName();

    private VideoView videoView;
    private MediaController mediaController;
    private ProgressDialog progressDialog;
    private ResultFactory.Result result;
    /**
     * -1 means no seek was requested, and 0 is treated the same way because onResume seeks only
     * for positive values.
     */
    private int seekPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        result = (ResultFactory.Result) extras.getSerializable("ExtrasBase");
        if (extras.containsKey("position")) {
            seekPosition = extras.getInt("position");
        }

        // 外观布局
        setContentView(AppResources.Layout.videoLayout);

        videoView = (VideoView) findViewById(AppResources.Id.videoView);
        // An alpha of 0 makes the background fully transparent, so the green channel has no
        // visible effect.
        videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);

        videoView.setVideoPath(result.getData());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting to 0 after the seek stops a later resume from jumping back, unless onPause has
        // stored a newer position.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
            seekPosition = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position is read before stopPlayback so that the next onResume can seek back to it.
        seekPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissProgressDialog();
    }

    /**
     * The field is set to null after dismissing, so the repeated calls from prepare, completion,
     * error and destroy do nothing after the first one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null){
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }
    }


    // ******************** Listeners
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Preparation means loading is done, so the spinner is removed and playback starts
            // without user action.
            dismissProgressDialog();
            videoView.start();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            dismissProgressDialog();
            MyVideoActivity.this.finish();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            dismissProgressDialog();
            // Returning false reports the error as unhandled, which leaves VideoView's own error
            // handling to run once the spinner is gone.
            return false;
        }
    };
}
