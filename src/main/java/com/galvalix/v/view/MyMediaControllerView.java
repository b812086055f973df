/*
 * Shows a playback bar over a video and keeps it in step with the player; the bar holds a
 * play/pause button, elapsed and total time, and a seek bar. setPlayers must be called first: it
 * stores the two player views, hooks touches on the video view, and starts a Timer. The Timer's
 * one-second ticks go to a Handler on the view's thread, which refreshes progress while the player
 * plays. Touches toggle the bar, and each showing posts a five-second hide Runnable on a second
 * Handler, which user actions cancel and repost. The playing flag and button icon change through
 * play and pause, apart from the player calls made next to them.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tools.util.Strings;
import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MyMediaControllerView extends LinearLayout {
    private ControllerListener controllerListener;

    public interface ControllerListener {
    }

    private LinearLayout controlLayout;
    private ImageView playButton;
    private ImageView fullscreenButton;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;

    /**
     * Toggled by the fullscreen button, which init hides; here it only selects the button icon.
     */
    private boolean fullscreen;
    private boolean playing;
    /**
     * Total length in ms; zero or less means unknown, which makes updateProgress take it from the
     * video view.
     */
    private int duration;
    private int position;

    /**
     * Counts ticks seen while the player plays. Zero means the bar has not been auto-shown since
     * the last hideImmediately, and showControls makes the bar visible only once this is above
     * zero.
     */
    private int tickCount = 0;

    /**
     * Runs on the Timer's own thread, so it only posts a message; the widget work happens in
     * tickHandler.
     */
    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            tickHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Built with the looper of the thread that creates the view, so handleMessage runs there and
     * may touch the widgets. Ticks while the player is stopped do nothing.
     */
    private Handler tickHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (playerView.isPlaying()) {
                updateProgress();

                // show controls if needed
                if (tickCount++ == 0) {
                    // Post-increment: the first playing tick after a reset sees 0 and calls
                    // showControls with tickCount already 1, so the bar becomes visible; later
                    // ticks skip this.
                    showControls();
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener;

    private OnClickListener clickListener;
    /**
     * Created in setPlayers and cancelled on detach; it drives tickTask, not the hide delay.
     */
    private Timer hideTimer;
    /**
     * The hide delay runs here; each path that reposts hideRunnable removes it first, so at most
     * one hide is pending.
     */
    private Handler hideHandler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };
    private MyVideoView playerView;
    private VideoView videoView;
    private OnTouchListener touchListener;

    public MyMediaControllerView(Context context) {
        super(context);
        init();
    }

    public MyMediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isShowing()) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }

                // Returning false leaves the event unconsumed, so the video view still handles it
                // after the bar toggles.
                return false;
            }
        };
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == playButton) {
                    // The flag is read before play or pause change it; the icon is switched first,
                    // then the player is started or paused and the hide delay restarted.
                    boolean playing = isPlaying();
                    if (!playing) {
                        play();
                        if (playerView != null) {
                            playerView.start();
                            showControls();
                        }

                        if (controllerListener != null) {
                        }
                    } else {
                        pause();
                        if (playerView != null) {
                            playerView.pause();
                            showControls();
                        }

                        if (controllerListener != null) {
                        }
                    }
                }

                if (v == fullscreenButton) {
                    fullscreen = !fullscreen;

                    if (fullscreen) {
                        fullscreenButton.setImageResource(AppResources.DrawableIds.fullscreenExitIcon);
                    } else {
                        fullscreenButton.setImageResource(AppResources.DrawableIds.fullscreenEnterIcon);
                    }

                    if (controllerListener != null) {
                    }
                }
            }
        };
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act here; setPosition on each tick also moves progress but with
                // fromUser false. During a drag only the time label follows the thumb, and the
                // player seeks once, on release.
                if (fromUser) {
                    if (playerView != null) {
                        updateTimeText(progress);

                        // reset the hide timer event
                        setVisibility(View.VISIBLE);
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, 5000);
                    }

                    if (controllerListener != null) {
                    }
                }
            }

            // Both tracking callbacks use playerView directly, so setPlayers must run before the
            // user can drag. Touch pauses the player and release only seeks; it does not restart
            // playback.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerView.seekTo(seekBar.getProgress());
            }
        };

        // The inflated controls become this layout's single child, full width and wrapped height.
        controlLayout = (LinearLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(AppResources.Layout.mediaController, null);
        controlLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        playButton = (ImageView) controlLayout.findViewById(AppResources.Id.playButton);
        playButton.setOnClickListener(clickListener);

        fullscreenButton = (ImageView) controlLayout.findViewById(AppResources.Id.fullscreenButton);
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setVisibility(View.GONE);

        currentTimeText = (TextView) controlLayout.findViewById(AppResources.Id.currentTimeText);
        durationText = (TextView) controlLayout.findViewById(AppResources.Id.durationText);
        seekBar = (SeekBar) controlLayout.findViewById(AppResources.Id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        addView(controlLayout);

        this.setBackgroundResource(AppResources.DrawableIds.controllerBackground);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // An empty click listener makes the bar clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // INVISIBLE rather than GONE keeps the bar's layout space while hidden.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the one-second ticks so no further messages reach tickHandler once the view is
        // gone.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            tickTask = null;
        }
    }

    private boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) {
            return;
        }

        playing = true;
        playButton.setImageResource(AppResources.DrawableIds.pauseIcon);
    }

    public void pause() {
        if (!playing) {
            return;
        }

        playing = false;
        playButton.setImageResource(AppResources.DrawableIds.playIcon);
    }

    /**
     * The seek bar range becomes the duration in ms, so progress values are positions in ms. For
     * 125000 ms, 125000/1000/60 gives 2 minutes and 125000/1000%60 gives 5 seconds. Each part goes
     * through Strings.padToTwoDigits before being joined with a colon.
     */
    public void setDuration(int value) {
        duration = value;
        seekBar.setMax(duration);
        String min = Strings.padToTwoDigits(duration / 1000L / 60L);
        String sec = Strings.padToTwoDigits(duration / 1000L % 60L);
        durationText.setText(min + ":" + sec);
    }

    /**
     * Moves the thumb and the elapsed label together; each playing tick calls this with the player
     * position.
     */
    public void setPosition(int value) {
        position = value;
        seekBar.setProgress(position);
        updateTimeText(position);
    }

    private void updateTimeText(int value) {
        String min = Strings.padToTwoDigits(value / 1000L / 60L);
        String sec = Strings.padToTwoDigits(value / 1000L % 60L);
        currentTimeText.setText(min + ":" + sec);
    }

    /**
     * Stores both views, lets taps on the video view toggle the bar, and starts ticking after one
     * second, then every second.
     */
    public void setPlayers(MyVideoView playerView, VideoView videoView) {
        this.playerView = playerView;
        this.videoView = videoView;
        this.videoView.setOnTouchListener(touchListener);

        hideTimer = new Timer();
        hideTimer.schedule(tickTask, 1000, 1000);
    }

    /**
     * Clears both times and hides at once; hideImmediately also zeroes tickCount, so the next
     * playing tick shows the bar again.
     */
    public void reset() {
        setDuration(0);
        setPosition(0);
        hideImmediately();
    }

    public void hideImmediately() {
        tickCount = 0;
        if (tickCount == 0) {
            hideControls();
        }
    }

    /**
     * Brings the button icon in line with the player's real state before refreshing times, so it
     * also follows playback started or stopped elsewhere.
     */
    private void updateProgress() {
        if (playerView.isPlaying()) {
            play();
        } else {
            pause();
        }

        if (duration <= 0) {
            // if video duration is not set in controller, set it from video
            setDuration(videoView.getDuration());
        }

        setPosition(playerView.getCurrentPosition());
        // The buffered mark is the player position minus the video view position, plus the
        // buffered share of the video view's duration. The long cast keeps duration times percent
        // from overflowing int. For example, duration 200000 at 25% gives 50000, and positions
        // 30000 and 10000 then give a mark of 70000.
        int buffered = playerView.getCurrentPosition() - videoView.getCurrentPosition() + (int) ((long) videoView.getDuration() * videoView.getBufferPercentage() / 100);
        seekBar.setSecondaryProgress(buffered);

        if (controllerListener != null) {
            playerView.getCurrentPosition();
        }
    }

    /**
     * Refreshes progress first so the bar never appears with stale values, then rearms the
     * five-second hide. With tickCount at 0 the bar stays hidden, though the hide is still
     * rearmed.
     */
    public void showControls() {
        updateProgress();
        if (!isShowing() && tickCount > 0) {
            setVisibility(View.VISIBLE);
        }

        // reset the hide timer event
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Also cancels the pending hide, since the bar is already hidden.
     */
    private void hideControls() {
        if (isShowing()) {
            setVisibility(View.INVISIBLE);
            hideHandler.removeCallbacks(hideRunnable);
        }
    }
}
