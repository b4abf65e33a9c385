/*
 * Plays a registered fake stream through Robolectric's shadow media player and records each
 * callback by name. Tests then check the order and count of events as the main looper's clock
 * advances.
 */
package com.bratalio.audio.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamPlayerTest {
	private static final String URL = "http://localhost:18080/audio_guide.wav";
	/**
	 * Callback names in the order they arrived.
	 */
	private final List<String> events = new ArrayList<>();

	private AudioStreamPlayer player() {
		// Registers the URL with a 3000 ms duration and a 100 ms preparation delay, so advancing
		// 200 ms gets past preparation.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL)),
				new ShadowMediaPlayer.MediaInfo(3000, 100));
		AudioStreamPlayer player = new AudioStreamPlayer(RuntimeEnvironment.getApplication());
		player.setOnAudioStreamInterface(new OnAudioStreamInterface() {
			public void onAudioPlayerCurrentTime(int currentTime) { events.add("time"); }
			public void onAudioPlayerDuration(int duration) { events.add("duration " + duration); }
			public void onAudioPlayerStart() { events.add("start"); }
			public void onAudioPlayerPause() { events.add("pause"); }
			public void onAudioPlayerStop() { events.add("stop"); }
			public void onAudioPlayerCompletion() { events.add("completion"); }
			public void onAudioPlayerBuffering() { events.add("buffering"); }
			public void onAudioPlayerError() { events.add("error"); }
		});
		player.setUrlString(URL);
		return player;
	}

	private void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playPauseResumeAndCompletion() {
		AudioStreamPlayer player = player();
		player.play();
		assertTrue(player.isStart());
		advance(200);
		// Buffering comes first, then the duration, then start and a first time update.
		assertEquals(List.of("buffering", "duration 3000", "start", "time"), events);
		player.pause();
		assertTrue(player.isPause());
		// A second pause is ignored, as the count below shows a single pause event.
		player.pause();
		// Staying paused for 5000 ms, longer than the 3000 ms stream, does not complete it.
		advance(5000);
		assertFalse(events.contains("completion"));
		player.resume();
		assertFalse(player.isPause());
		advance(5000);
		assertEquals("completion", events.get(events.size() - 1));
		assertTrue(events.containsAll(List.of("pause", "start")));
		assertEquals(1, events.stream().filter("pause"::equals).count());
		// After completion the player no longer reports itself as started.
		assertFalse(player.isStart());
	}

	@Test
	public void interruptStopsForGood() {
		AudioStreamPlayer player = player();
		player.play();
		advance(200);
		player.interrupt();
		assertFalse(player.isStart());
		advance(5000);
		assertEquals("stop", events.get(events.size() - 1));
		// After interrupt, a resume and a second interrupt add nothing, so exactly one stop is
		// recorded.
		player.resume();
		player.interrupt();
		assertEquals(1, events.stream().filter("stop"::equals).count());
	}
}
