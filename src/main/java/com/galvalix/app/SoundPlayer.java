/*
 * Plays one raw sound resource at a time through a single static MediaPlayer shared by all
 * callers.
 */
package com.galvalix.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 声音播放器
 */
public final class SoundPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	private static MediaPlayer player;
	private PlaybackCallback listener;

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// Starts playback as soon as a player with this listener attached finishes preparing.
		mp.start();
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (listener != null) {
			PlaybackCallback callback = listener;
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			PlaybackCallback callback = listener;
		}
	}

	/**
	 * Stops the current sound if it is playing and releases the old player before creating a new
	 * one, so at most one player is held. Playback uses the music stream.
	 */
	public static void play(Context context, int resId) {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, resId);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
	}

	public interface PlaybackCallback {
	}
}
