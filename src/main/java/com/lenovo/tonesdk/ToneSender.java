/*
 * Plays a token as tones through a TonePlayer while holding music-stream audio focus. configure
 * sets the tone and gap durations used by later start calls; start requests focus, creates the
 * player on first use and restarts playback if it is already playing; stop discards the player and
 * gives focus back. isRunning reports whether a player exists, not whether sound is still playing.
 */
package com.lenovo.tonesdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.PlayerListener;
import com.lenovo.anyshare.sdk.internal.TonePlayer;

public final class ToneSender implements IToneSender {

	private TonePlayer player = null;
	private Context context = null;
	
	private int toneDuration = 1000;
	private int gapDuration = 1000;
	
	/**
	 * The same listener instance is passed to requestAudioFocus and abandonAudioFocus, which is
	 * how AudioManager matches the release to the request.
	 */
	private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	public ToneSender(Context ctx) {
		context = ctx;
	}
	
	@Override
	public void configure(int tone_duration, int gap_duration) {
		// Clamps non-positive input: a tone duration of 0 becomes 1 and a gap of -5 becomes 0.
		toneDuration = tone_duration > 0 ? tone_duration : 1;
		gapDuration  = gap_duration > 0 ? gap_duration : 0;
	}
	
	@Override
	public boolean isRunning() {
		if (player != null) return true;
		return false;
	}
 
	@Override
	public void start(String token) {
		Checks.checkNotNull(token);
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// The player is reused across starts, so repeated start calls replace the current token
		// rather than creating parallel players.
		if (player == null) {
			player = new TonePlayer(context, new PlayerListener(){
				@Override
				public void onPlayerCompletion() {
				}
			});
		}
		
		if (player.isPlaying()) {
			player.stop();
		}
		
		player.play(token, toneDuration, gapDuration);
	}

	@Override
	public void stop() {
		if (player != null) {
			player.stop();
			player = null;
		}
		
		// Focus is abandoned even when no player exists, so stop is also safe to call before
		// start.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(focusListener);
	}

}
