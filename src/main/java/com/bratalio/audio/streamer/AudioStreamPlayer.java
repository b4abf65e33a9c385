/*
 * Wraps one MediaPlayer per play() call and turns its asynchronous callbacks into DelegateHandler
 * events. Three flags carry the state: started runs from play() until release(), prepared from
 * onPrepared until release(), and paused marks a pause the caller asked for, even one asked for
 * during buffering. progressTask reports the position once a second and stops reposting itself
 * once the stream is paused or released. Every way a stream ends goes through release():
 * completion, error, interrupt or a new play. release() resets the flags and frees the player.
 */
package com.bratalio.audio.streamer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Streams one audio address with the platform media player and reports its events through a
 * DelegateHandler: buffering while it prepares, then duration and start, the current time each
 * second while playing, pause, stop, completion and error.
 */
public class AudioStreamPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final Context context;
	/**
	 * Replaced by setOnAudioStreamInterface; until then it is built with a null listener.
	 */
	private DelegateHandler delegateHandler = new DelegateHandler(null);
	private MediaPlayer mediaPlayer;
	private String urlString;
	private boolean prepared;
	private boolean started;
	private boolean paused;

	/**
	 * Reposts itself every 1000 ms only while started and not paused, so pausing or releasing ends
	 * the loop at its next run.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && started && !paused) {
				delegateHandler.onAudioPlayerCurrentTime(mediaPlayer.getCurrentPosition());
				delegateHandler.postDelayed(this, 1000);
			}
		}
	};

	public AudioStreamPlayer(Context context) {
		this.context = context;
	}

	public void setOnAudioStreamInterface(OnAudioStreamInterface listener) {
		delegateHandler = new DelegateHandler(listener);
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	/** Starts streaming from the beginning; a stream already playing is stopped first. */
	public void play() {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		// Set before preparing so that pause() and resume() already act during buffering.
		started = true;
		paused = false;
		try {
			mediaPlayer.setDataSource(context, android.net.Uri.parse(urlString));
		} catch (IOException | RuntimeException e) {
			fail();
			return;
		}
		delegateHandler.onAudioPlayerBuffering();
		mediaPlayer.prepareAsync();
	}

	public void pause() {
		if (mediaPlayer != null && started && !paused) {
			paused = true;
			// While buffering the player is not playing yet, so only the flag is set and
			// onPrepared then holds the stream.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			delegateHandler.onAudioPlayerPause();
		}
	}

	public void resume() {
		if (mediaPlayer != null && started && paused) {
			paused = false;
			// Still buffering: onPrepared starts it.
			if (!prepared) {
				return;
			}
			mediaPlayer.start();
			delegateHandler.onAudioPlayerStart();
			delegateHandler.post(progressTask);
		}
	}

	/** Stops the stream for good and frees the player. */
	public void interrupt() {
		// After completion or an error the player is already null, so no stop event follows those.
		if (mediaPlayer != null) {
			release();
			delegateHandler.onAudioPlayerStop();
		}
	}

	public boolean isStart() {
		return started;
	}

	public boolean isPause() {
		return paused;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		delegateHandler.onAudioPlayerDuration(mp.getDuration());
		// A pause asked for while buffering holds the stream until resume.
		if (!paused) {
			mp.start();
			delegateHandler.onAudioPlayerStart();
			delegateHandler.post(progressTask);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		delegateHandler.onAudioPlayerCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so the platform does not go on to call
		// onCompletion.
		return true;
	}

	private void fail() {
		release();
		delegateHandler.onAudioPlayerError();
	}

	private void release() {
		// Removing the pending tick first keeps a position report from running after the player is
		// freed.
		delegateHandler.removeCallbacks(progressTask);
		prepared = false;
		started = false;
		paused = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
