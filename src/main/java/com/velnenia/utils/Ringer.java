package com.velnenia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a sound once, e.g. the tone of an incoming chat message.
 */
public class Ringer {
	private final Context context;
	private MediaPlayer player;

	public Ringer(Context context) {
		this.context = context;
	}

	/**
	 * Plays the sound at ringtoneUri once on the notification stream. remoteContact is the party
	 * the sound is for; it does not change the sound.
	 */
	public synchronized void ring(String remoteContact, String ringtoneUri) {
		stopRing();
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.setDataSource(context, Uri.parse(ringtoneUri));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer done) {
					stopRing();
				}
			});
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			if (mp != null) {
				mp.release();
			}
			Utils.e("Ringer", "cannot play " + ringtoneUri + ": " + e.getMessage());
		}
	}

	/**
	 * True from ring() until the sound has ended or stopRing() is called.
	 */
	public synchronized boolean isRinging() {
		return player != null;
	}

	public synchronized void stopRing() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
