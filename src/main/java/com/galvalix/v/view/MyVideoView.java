/*
 * Wraps a VideoView with a loading spinner and a custom media controller, and plays either a
 * single path or a playlist of VideoItems treated as one continuous timeline. The mode is chosen
 * from state: a non-null currentPath means single-file mode and takes precedence, and otherwise a
 * non-null playlist drives playback through playIndex. Each new source shows the spinner, and the
 * prepared listener hides it and starts playback. The completion listener advances playIndex and
 * loads the next item's url. The error listener moves playIndex to the last item. Playlist
 * positions are read and set as millisecond offsets from the start of the first item.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;

import java.util.List;

public class MyVideoView extends LinearLayout {

	public static final class VideoItem {
		public String url;
		public float duration; // in milliseconds
	}
	
	public interface PlaybackListener {
		public void onPlaylistFinished();
		public void onItemChanged(int playIndex);
	}
	
	private RelativeLayout container;
	private VideoView videoView;
	private ProgressBar loadingBar;
	private MyMediaControllerView mediaController;
	
	/**
	 * totalDuration is an int built from float durations. Because a compound add truncates, each
	 * addition is cut down: items of 1500.7 and 1500.7 give 1500 after the first add and 3000
	 * after the second.
	 */
	private int startPosition = -1, playIndex, totalDuration;
	private String currentPath;
	private List<VideoItem> playlist;
	private PlaybackListener playbackListener;
	
	
	public MyVideoView(Context context) {
		super(context);
		initViews();
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	
	private void initViews() {
		preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer vp) {
				loadingBar.setVisibility(View.GONE);
				
				// no video size reported: load the same source again
				if (vp.getVideoWidth() == 0) {
					// The reload is posted so that it runs after this prepared callback returns.
					// Single-file mode is retried first, and the current playlist item is retried
					// only when no path is set.
					new Handler().post(new Runnable() { @Override public void run() {
						if (currentPath != null) {
							play(currentPath);
						} else if (playlist != null) {
							playItem(playIndex);
						}
					}});
				} else {
					videoView.start();
					
					if (playbackListener != null) {}
				}
			}
		};
		
		completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer vp) {
				loadingBar.setVisibility(View.GONE);
				
				if (currentPath != null) {
					if (playbackListener != null) { playbackListener.onPlaylistFinished(); }
				} else if (playlist != null) {
					// playIndex is advanced before the bounds check. For example, with 3 items,
					// finishing item 2 sets playIndex to 3, which fires onPlaylistFinished.
					playIndex++;
					if (playIndex >= playlist.size()) {
						if (playbackListener != null) { playbackListener.onPlaylistFinished(); }
					} else {
						Log.e("myvideoview", "playIndex=" + playIndex + "[" + playlist.get(playIndex).url + "]");
						// Only the source is set here, and the prepared listener starts playback
						// once the item is ready.
						videoView.setVideoPath(playlist.get(playIndex).url);
						loadingBar.setVisibility(View.VISIBLE);
						
						if (playbackListener != null) { playbackListener.onItemChanged(playIndex); }
					}
				}
			}
		};
		
		errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer vp, int what, int extra) {
				loadingBar.setVisibility(View.GONE);
				
				if (currentPath != null) {
					if (playbackListener != null) {}
				} else if (playlist != null) {
					// After an error the playlist jumps to its last item, so a later completion
					// pushes playIndex past the end and reports the playlist finished instead of
					// loading another item.
					playIndex = playlist.size() - 1;
					if (playbackListener != null) {}
				}
				
				return false;
			}
		};
		
		LayoutInflater inflater = ActivityHelper.getLayoutInflater(this.getContext());
		// With a null parent the root has no layout params from inflation, so they are set by hand
		// before adding it.
		container = (RelativeLayout) inflater.inflate(AppResources.Layout.my_video_view, null);
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		videoView = (VideoView) container.findViewById(AppResources.Id.video_view);
		videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		
		loadingBar = (ProgressBar) container.findViewById(AppResources.Id.video_progress);
		
		mediaController = (MyMediaControllerView) container.findViewById(AppResources.Id.video_controller);
		mediaController.setPlayers(this, videoView);
		
		this.addView(container);
		setBackgroundColor(Color.BLACK);
	}
	
	public final void setVideoHeight(int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
		// This mutates the existing params object and requests no layout, so the new height is
		// applied when a layout pass next runs.
		lp.height = height;
	}
	
	public final void play(String filepath) {
		// A non-null path puts the view into single-file mode. From then on, seekTo and
		// getCurrentPosition ignore any playlist.
		this.currentPath = filepath;
		videoView.setVideoPath(currentPath);
		loadingBar.setVisibility(View.VISIBLE);
		
		mediaController.reset();
	}
	
	public final void start() {
		videoView.start();
	}
	
	public final void pause() {
		videoView.pause();
	}
	
	public final boolean isPlaying() {
		return videoView.isPlaying();
	}
	
	public final void seekTo(int msec) {
		if (currentPath != null) {
			videoView.start();
			videoView.seekTo(msec);
		} else if (playlist != null) {
			seekInPlaylist(msec);
		}
	}
	
	/**
	 * In playlist mode the result is the durations of the earlier items plus the position within
	 * the current item. For example, durations 10000 and 20000 with playIndex 1 and 3000 ms into
	 * item 1 give 13000. It returns 0 when neither mode is set.
	 */
	public final int getCurrentPosition() {
		if (currentPath != null) {
			return videoView.getCurrentPosition();
		} else if (playlist != null) {
			int duration = 0;
			for (int i=0; i<playIndex; i++) {
				duration += playlist.get(i).duration;
			}
			duration += videoView.getCurrentPosition();
			return duration;
		}
		return 0;
	}
	
	public final MyMediaControllerView getMediaController() {
		return mediaController;
	}
	
	public final void setPlaybackListener(PlaybackListener listener) {
		this.playbackListener = listener;
	}
	
	/**
	 * The playlist must be non-null. This rebuilds totalDuration and rewinds to the first item
	 * without loading anything, and startPlaylistAt or playItem does the loading.
	 */
	public final void setPlaylist(List<VideoItem> playlist) {
		this.playlist = playlist;
		totalDuration = 0;
		for (int i=0; i<playlist.size(); i++) {
			totalDuration += playlist.get(i).duration;
		}
		playIndex = 0;
	}
	
	public final void startPlaylistAt(int msec) {
		// The controller is set to span the whole playlist. A start of 0 loads item 0 directly,
		// and any other offset goes through seekInPlaylist.
		mediaController.setDuration(totalDuration);
		mediaController.setPosition(0);
		if (msec == 0) {
			playIndex = 0;
			videoView.setVideoPath(playlist.get(0).url);
			loadingBar.setVisibility(View.VISIBLE);
			
			if (playbackListener != null) { playbackListener.onItemChanged(playIndex); }
		} else {
			seekInPlaylist(msec);
		}
	}
	
	public final void playItem(int index) {
		// Out-of-range indexes are clamped: with 3 items, -2 becomes 0 and 7 becomes 2. An empty
		// playlist yields -1, and the get below throws.
		playIndex = index;
		if (playIndex < 0) {
			playIndex = 0;
		} else if (playIndex >= playlist.size()) {
			playIndex = playlist.size() - 1;
		}
		Log.e("myvideoview", "playIndex=" + playIndex);
		videoView.setVideoPath(playlist.get(playIndex).url);
		loadingBar.setVisibility(View.VISIBLE);
		
		if (playbackListener != null) { playbackListener.onItemChanged(playIndex); }
	}
	
	private void seekInPlaylist(int msec) {
		// Targets past the end are pulled back to one millisecond before it. Walk: with durations
		// 10000 and 20000 and msec 25000, item 0 fails (25000 < 10000 is false, now becomes
		// 10000), then item 1 matches (25000 < 30000), so playIndex=1 and seek=15000. If no item's
		// range contains msec, playIndex keeps its previous value and seek stays 0.
		if (msec > totalDuration) {
			msec = totalDuration - 1;
		}
		float pos = msec;
		int now = 0;
		int seek = 0;
		for (int i=0; i<playlist.size(); i++) {
			if (pos < playlist.get(i).duration + now) {
				playIndex = i;
				seek = (int) (msec - now);
				break;
			}
			now += playlist.get(i).duration;
		}
		Log.e("myvideoview", "playIndex=" + playIndex + ", seek=" + seek);
		videoView.setVideoPath(playlist.get(playIndex).url);
		videoView.seekTo((int) (seek - 5000)); // start five seconds before the target position
		loadingBar.setVisibility(View.VISIBLE);
		
		if (playbackListener != null) { playbackListener.onItemChanged(playIndex); }
	}

}
