package com.velnenia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the DTMF tone of a dial pad key. The tone generator exists between resume() and pause().
 */
public class DialingFeedback {
	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_VOLUME = 80;

	private final boolean inCall;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Context context, boolean inCall) {
		this.inCall = inCall;
	}

	public void resume() {
		if (toneGenerator == null) {
			try {
				// In a call the tones go to the call's stream, otherwise to the DTMF stream.
				toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL
						: AudioManager.STREAM_DTMF, TONE_VOLUME);
			} catch (RuntimeException e) {
				// No audio output for tones: keys stay silent.
				toneGenerator = null;
			}
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/**
	 * dialTone is a ToneGenerator tone such as ToneGenerator.TONE_DTMF_5.
	 */
	public void giveFeedback(int dialTone) {
		if (toneGenerator != null) {
			toneGenerator.startTone(dialTone, TONE_LENGTH_MS);
		}
	}
}
