/*
 * Relays audio player events to a single listener given at construction. Each on... method checks
 * that listener for null and, if it is set, calls the callback of the same name, passing any int
 * argument through unchanged. Although it is an Android Handler, its handleMessage ignores every
 * message, so events arrive only through direct calls and run on the caller's thread.
 */
package com.bratalio.audio.streamer;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards audio player events to an OnAudioStreamInterface listener
 */
public class DelegateHandler extends Handler {

	/**
	 * Set only by the constructor and may be null, in which case every forwarding method does
	 * nothing.
	 */
	private OnAudioStreamInterface mListener;

    /**
     * 
     * Constructs a new DelegateHandler with the given
     * listener
     * 
     * @param listener
     *            the listener receiving the audio player events
     */
    public DelegateHandler(OnAudioStreamInterface listener) {
        this.mListener = listener;
    }

	/**
	 * Messages sent to this handler are dropped; none of them reach the listener.
	 */
	@Override
	public void handleMessage(Message msg) {
	}
	
    /**
     * AudioPlayer currentTime 
     */
    public void onAudioPlayerCurrentTime(int currentTime) {
        // Each forwarding method repeats this check because the constructor accepts a null
        // listener.
        if (mListener != null) {
            mListener.onAudioPlayerCurrentTime(currentTime);
        }		
    }	
	
    /** 
     * AudioPlayer duration
     */
    public void onAudioPlayerDuration(int duration) {
        if (mListener != null) {
            mListener.onAudioPlayerDuration(duration);
        }		
    }	
    
    /**
     * AudioPlayer start
     */
    public void onAudioPlayerStart() {
        if (mListener != null) {
            mListener.onAudioPlayerStart();
        }		
    }    

    /**
     * AudioPlayer pause
     */
    public void onAudioPlayerPause() {
        if (mListener != null) {
            mListener.onAudioPlayerPause();
        }		
    }        
    
    /**
     * AudioPlayer stop
     */
    public void onAudioPlayerStop() {
        if (mListener != null) {
            mListener.onAudioPlayerStop();
        }		
    }    
    
    /**
     * AudioPlayer complete
     */    
    public void onAudioPlayerCompletion() {
        if (mListener != null) {
            mListener.onAudioPlayerCompletion();
        }		
    }
    
    public void onAudioPlayerBuffering() {
        if (mListener != null) {
            mListener.onAudioPlayerBuffering();
        }		
    }	    
    
    public void onAudioPlayerError() {
        if (mListener != null) {
            mListener.onAudioPlayerError();
        }		
    }	    
}
