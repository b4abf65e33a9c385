/*
 * Declares the callbacks an audio player event listener implements: position and duration as ints,
 * and start, pause, stop, completion, buffering and error notices.
 */
package com.bratalio.audio.streamer;

/**
 * 
 * Callbacks for audio player events
 *
 */
public interface OnAudioStreamInterface {
	
    public void onAudioPlayerCurrentTime(int currentTime);

    public void onAudioPlayerDuration(int duration);
    
    public void onAudioPlayerStart();
    
    public void onAudioPlayerPause();
    
    public void onAudioPlayerStop();

    public void onAudioPlayerCompletion();
    
    public void onAudioPlayerBuffering();
    
    public void onAudioPlayerError();
}
